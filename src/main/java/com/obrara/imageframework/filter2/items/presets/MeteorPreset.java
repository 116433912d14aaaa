package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Meteor texture over a blurred image.
 */
public class MeteorPreset extends Preset {
	public MeteorPreset() {
		super("Meteor", opacity(0.7f), blurSize());
	}
}
