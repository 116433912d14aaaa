package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Water texture over a blurred image.
 */
public class WaterPreset extends Preset {
	public WaterPreset() {
		super("Water", opacity(0.5f), blurSize());
	}
}
