package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Muscat color effect, with an "Opacity" parameter.
 */
public class MuscatEffect extends Effect {
	public MuscatEffect() {
		super("Muscat", opacity(1f));
	}
}
