package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Raindrops over a blurred image; ItemRegistry widens the blur size (segment 2).
 */
public class RaindropPreset extends Preset {
	public RaindropPreset() {
		super("Raindrop", opacity(0.8f), intensity(), blurSize());
	}
}
