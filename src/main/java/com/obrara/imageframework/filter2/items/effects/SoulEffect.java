package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Soul color effect, with an "Opacity" parameter.
 */
public class SoulEffect extends Effect {
	public SoulEffect() {
		super("Soul", opacity(1f));
	}
}
