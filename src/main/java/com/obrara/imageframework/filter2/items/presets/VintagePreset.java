/*
 * Declares the shared Opacity and Saturation segments, defaulting to 0.7 and 0.6, in that order.
 */
package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Vintage texture with faded color.
 */
public class VintagePreset extends Preset {
	public VintagePreset() {
		super("Vintage", opacity(0.7f), saturation(0.6f));
	}
}
