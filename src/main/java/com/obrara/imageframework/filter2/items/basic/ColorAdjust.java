/*
 * Declares one descriptor with Brightness defaulting to 0, Contrast defaulting to 1, and the
 * shared Saturation segment also defaulting to 1.
 */
package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Brightness, contrast and saturation.
 */
public class ColorAdjust extends Effect {
	public ColorAdjust() {
		super("Color adjust", new Segment(1f, -1f, 0f, 50f, "Brightness"), new Segment(2f, 0f, 1f, 50f, "Contrast"),
				saturation(1f));
	}
}
