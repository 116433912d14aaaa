/*
 * Pinch-style descriptor like BigEyePreset, but with a positive Scale default of 0.5; Radius still
 * defaults to 0.25.
 */
package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Squeezing pinch distortion.
 */
public class SquishyPreset extends Preset {
	public SquishyPreset() {
		super("Squishy", scale(0.5f), new Segment(0.5f, 0f, 0.25f, 200f, "Radius"));
	}
}
