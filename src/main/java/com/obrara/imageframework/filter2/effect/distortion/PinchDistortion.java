/*
 * Declares the pinch distortion's descriptor: a Scale segment defaulting to -0.2 and a Radius
 * segment defaulting to 0.25.
 */
package com.obrara.imageframework.filter2.effect.distortion;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Pinch distortion, with "Scale" and "Radius" parameters.
 */
public class PinchDistortion extends Effect {
	public PinchDistortion() {
		super("Pinch distortion", scale(-0.2f), new Segment(0.5f, 0f, 0.25f, 200f, "Radius"));
	}
}
