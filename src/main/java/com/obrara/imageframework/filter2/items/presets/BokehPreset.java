package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Bokeh lights over a blurred image; ItemRegistry widens the blur size (segment 2).
 */
public class BokehPreset extends Preset {
	public BokehPreset() {
		super("Bokeh", opacity(0.8f), intensity(), blurSize());
	}
}
