/*
 * Supplies the descriptor of a "Soft" preset, built lazily from two Segment entries; a
 * GaussianBlur and a BlurBlend helper are created with each instance.
 */
package com.obrara.imageframework.effect.preset;

import com.obrara.imageframework.filter2.filter.Preset;
import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filters.GaussianBlur;

import java.util.ArrayList;

public class SoftPreset extends Preset {

	private FilterPack preset;

	@Override
	public FilterPack getDescriptor() {
		if (preset == null) {
			// The initial capacity is only a hint, so the ArrayList grows to hold both entries;
			// null is passed for all three trailing FilterPack arguments.
			ArrayList<Segment> list = new ArrayList<Segment>(1);
			list.add(new Segment(1f, 0f, 0.3f, 100, "Opacity"));
			list.add(new Segment(6f, 0f, 1f, 10, "Blur size", true));
			preset = new FilterPack("Soft", list, null, null, null);
		}
		return preset;
	}

	private GaussianBlur colorHelper = new GaussianBlur();
    private com.obrara.imageframework.filter2.effect.adjust.BlurBlend blurHelper = new com.obrara.imageframework.filter2.effect.adjust.BlurBlend();
}
