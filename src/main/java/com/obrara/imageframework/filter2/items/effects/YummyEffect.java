package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Yummy color effect, with an "Opacity" parameter.
 */
public class YummyEffect extends Effect {
	public YummyEffect() {
		super("Yummy", opacity(1f));
	}
}
