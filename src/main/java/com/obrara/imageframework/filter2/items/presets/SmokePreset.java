package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Smoke texture over a blurred image.
 */
public class SmokePreset extends Preset {
	public SmokePreset() {
		super("Smoke", opacity(0.5f), blurSize());
	}
}
