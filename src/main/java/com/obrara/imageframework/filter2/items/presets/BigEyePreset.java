/*
 * Uses the same Scale and Radius segments as PinchDistortion, but the Scale default is -0.3
 * instead of -0.2.
 */
package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Bulging pinch distortion.
 */
public class BigEyePreset extends Preset {
	public BigEyePreset() {
		super("Big eye", scale(-0.3f), new Segment(0.5f, 0f, 0.25f, 200f, "Radius"));
	}
}
