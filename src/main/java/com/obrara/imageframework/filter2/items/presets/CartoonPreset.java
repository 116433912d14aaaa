package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Cartoon lines and color, like SoftToonPreset.
 */
public class CartoonPreset extends Preset {
	public CartoonPreset() {
		super("Cartoon", lineWidth(1.5f), saturation(1f), opacity(1f));
	}
}
