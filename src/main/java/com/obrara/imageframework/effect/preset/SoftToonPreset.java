/*
 * Defines the "Soft toon2" preset: getDescriptor assembles four Segment entries into a FilterPack
 * once and returns that cached object on later calls. Colour, line, edge, shape and tone helpers
 * plus a renderer are built with each preset instance.
 */
package com.obrara.imageframework.effect.preset;

import com.obrara.imageframework.filter2.filter.Preset;
import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;

import java.util.ArrayList;

public class SoftToonPreset extends Preset {

	private FilterPack preset;

	@Override
	public FilterPack getDescriptor() {
		if (preset == null) {
			// The list starts with room for two entries but grows to hold all four, kept in the
			// order added.
			ArrayList<Segment> list = new ArrayList<Segment>(2);
			// Only Line width passes true as the extra flag; each entry's third value lies between
			// its second and first, e.g. 1.5 within 0.2 to 2.2.
			list.add(new Segment(2.2f, 0.2f, 1.5f, 50, "Line width", true)); // linewidth
			list.add(new Segment(2.0f, 0.0f, 0.7f, 50, "Saturation")); // saturation

			list.add(new Segment(1.0f, 0.0f, 1.0f, 100, "Opacity"));
			list.add(new Segment(1.0f, 0.0f, 0.0f, 1, "SubImage")); 

			preset = new FilterPack("Soft toon2", list, "YOUR_OLLEH_PRODUCT_ID", "olleh_soft_toon", "item_soft_toon");
		}
		return preset;
	}

	private com.obrara.imageframework.filter2.effect.distortion.ColorEffect colorHelper = new com.obrara.imageframework.filter2.effect.distortion.ColorEffect();
	private com.obrara.imageframework.filter2.effect.sketch.LineEffect lineHelper = new com.obrara.imageframework.filter2.effect.sketch.LineEffect();
	private com.obrara.imageframework.filter2.filter.EdgeEffect edgeHelper = new com.obrara.imageframework.filter2.filter.EdgeEffect();
	private com.obrara.imageframework.filter2.effect.sketch.ShapeEffect shapeHelper = new com.obrara.imageframework.filter2.effect.sketch.ShapeEffect();
	private com.obrara.imageframework.filter2.effect.adjust.ToneEffect toneHelper = new com.obrara.imageframework.filter2.effect.adjust.ToneEffect();
	private com.obrara.imageframework.filter2.render.Renderer renderer = new com.obrara.imageframework.filter2.render.Renderer();
}
