/*
 * Declares the shared Saturation and Opacity segments, defaulting to 0.4 and 0.6.
 */
package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Dark, faded color.
 */
public class GloomyPreset extends Preset {
	public GloomyPreset() {
		super("Gloomy", saturation(0.4f), opacity(0.6f));
	}
}
