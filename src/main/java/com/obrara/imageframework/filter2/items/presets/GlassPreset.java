package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Glass texture over a blurred image.
 */
public class GlassPreset extends Preset {
	public GlassPreset() {
		super("Glass", opacity(0.5f), blurSize());
	}
}
