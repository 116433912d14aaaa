/*
 * Declares the shared Opacity segment defaulting to 0.6, followed by the shared Intensity segment.
 */
package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Light texture with sharpening.
 */
public class LightingPreset extends Preset {
	public LightingPreset() {
		super("Lighting", opacity(0.6f), intensity());
	}
}
