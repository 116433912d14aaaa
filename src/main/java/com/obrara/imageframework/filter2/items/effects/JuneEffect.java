package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * June color effect, with an "Opacity" parameter.
 */
public class JuneEffect extends Effect {
	public JuneEffect() {
		super("June", opacity(1f));
	}
}
