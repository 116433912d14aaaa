package com.obrara.imageframework.filter2.effect.distortion;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Color change, with a "Saturation" parameter.
 */
public class ColorEffect extends Effect {
	public ColorEffect() {
		super("Color", saturation(0.7f));
	}
}
