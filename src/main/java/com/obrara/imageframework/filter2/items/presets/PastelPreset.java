package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Pale pastel color over the image.
 */
public class PastelPreset extends Preset {
	public PastelPreset() {
		super("Pastel", saturation(0.5f), opacity(0.4f));
	}
}
