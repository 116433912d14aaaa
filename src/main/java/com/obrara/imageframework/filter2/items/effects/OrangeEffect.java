package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Orange color effect, with an "Opacity" parameter.
 */
public class OrangeEffect extends Effect {
	public OrangeEffect() {
		super("Orange", opacity(1f));
	}
}
