package com.obrara.imageframework.filter2.filter.tone;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Levels, with black and white input points.
 */
public class Levels extends Effect {
	public Levels() {
		super("Levels", new Segment(1f, 0f, 0f, 100f, "Black"), new Segment(1f, 0f, 1f, 100f, "White"));
	}
}
