package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Roast color effect, with an "Opacity" parameter.
 */
public class RoastEffect extends Effect {
	public RoastEffect() {
		super("Roast", opacity(1f));
	}
}
