package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Hot color effect, with an "Opacity" parameter.
 */
public class HotEffect extends Effect {
	public HotEffect() {
		super("Hot", opacity(1f));
	}
}
