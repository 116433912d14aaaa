package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Narcissus color effect, with an "Opacity" parameter.
 */
public class NarcissusEffect extends Effect {
	public NarcissusEffect() {
		super("Narcissus", opacity(1f));
	}
}
