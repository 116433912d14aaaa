package com.obrara.imageframework.filter2.filter;

import com.obrara.imageframework.filter2.Segment;

/**
 * Mask of the blurred area of a tilt shift, with the tilt shift's "Smooth" parameter.
 */
public class BlurMask extends MaskBase {
	public BlurMask() {
		super("Blur mask", new Segment(0.5f, 0f, 0.2f, 200f, "Smooth", false));
	}
}
