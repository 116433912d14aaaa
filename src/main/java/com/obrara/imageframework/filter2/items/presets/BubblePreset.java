package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Bubble texture over a blurred image.
 */
public class BubblePreset extends Preset {
	public BubblePreset() {
		super("Bubble", opacity(0.6f), blurSize());
	}
}
