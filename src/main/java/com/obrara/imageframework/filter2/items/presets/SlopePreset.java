package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Slope texture with a color change.
 */
public class SlopePreset extends Preset {
	public SlopePreset() {
		super("Slope", opacity(0.6f), saturation(1f));
	}
}
