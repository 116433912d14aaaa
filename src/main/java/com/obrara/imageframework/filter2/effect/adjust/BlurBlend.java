package com.obrara.imageframework.filter2.effect.adjust;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Blend of a blurred copy over the image, with an "Opacity" parameter.
 */
public class BlurBlend extends Effect {
	public BlurBlend() {
		super("Blur blend", opacity(0.3f));
	}
}
