package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Juice color effect, with an "Opacity" parameter.
 */
public class JuiceEffect extends Effect {
	public JuiceEffect() {
		super("Juice", opacity(1f));
	}
}
