package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Rain color effect, with an "Opacity" parameter.
 */
public class RainEffect extends Effect {
	public RainEffect() {
		super("Rain", opacity(1f));
	}
}
