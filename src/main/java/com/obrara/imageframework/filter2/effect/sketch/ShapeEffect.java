package com.obrara.imageframework.filter2.effect.sketch;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Sketch shapes, with a "SubImage" parameter choosing the shape image.
 */
public class ShapeEffect extends Effect {
	public ShapeEffect() {
		super("Shape", new Segment(1f, 0f, 0f, 1f, "SubImage"));
	}
}
