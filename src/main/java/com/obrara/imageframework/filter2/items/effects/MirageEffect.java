package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Mirage color effect, with an "Opacity" parameter.
 */
public class MirageEffect extends Effect {
	public MirageEffect() {
		super("Mirage", opacity(1f));
	}
}
