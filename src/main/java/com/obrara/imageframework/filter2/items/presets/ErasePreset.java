/*
 * Declares a Threshold segment defaulting to 0.3, followed by the shared Opacity segment with its
 * full default of 1.
 */
package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Erases the color below a threshold.
 */
public class ErasePreset extends Preset {
	public ErasePreset() {
		super("Erase", new Segment(1f, 0f, 0.3f, 100f, "Threshold"), opacity(1f));
	}
}
