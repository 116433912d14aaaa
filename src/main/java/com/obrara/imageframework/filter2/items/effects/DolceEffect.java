package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Dolce color effect, with an "Opacity" parameter.
 */
public class DolceEffect extends Effect {
	public DolceEffect() {
		super("Dolce", opacity(1f));
	}
}
