package com.obrara.imageframework.filter2.items.presets;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Preset;

/**
 * Linear tilt shift with bokeh lights; ItemRegistry doubles the blur size (segment 0).
 */
public class BokehTiltShiftPreset extends Preset {
	public BokehTiltShiftPreset() {
		super("Bokeh tilt shift", blurSize(), new Segment(1f, 0f, 0.4f, 100f, "Top", false),
				new Segment(1f, 0f, 0.6f, 100f, "Bottom", false), new Segment(0.5f, 0f, 0.2f, 200f, "Smooth", false), opacity(0.8f));
	}
}
