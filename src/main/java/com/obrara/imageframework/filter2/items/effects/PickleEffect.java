package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Pickle color effect, with an "Opacity" parameter.
 */
public class PickleEffect extends Effect {
	public PickleEffect() {
		super("Pickle", opacity(1f));
	}
}
