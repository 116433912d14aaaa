/*
 * Provides the cached FilterPack for a "Soft Skin" preset with two settings, built on the first
 * request; skin-smoothing and Gaussian blur helpers are constructed with each instance.
 */
package com.obrara.imageframework.effect.preset;

import com.obrara.imageframework.filter2.filter.Preset;
import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filters.GaussianBlur;

import java.util.ArrayList;

public class SoftSkinPreset extends Preset {

	private FilterPack preset;

	@Override
	public FilterPack getDescriptor() {
		if (preset == null) {
			ArrayList<Segment> list = new ArrayList<Segment>(2);
			list.add(new Segment(1,0,0.75f, 100, "Intensity"));
			list.add(new Segment(1,0,0.08f, 100, "Threshold"));
			// Empty strings, not null, fill the three trailing arguments, so those references are
			// never null.
			preset = new FilterPack("Soft Skin", list, "", "", "");
		}
		return preset;
	}

	private com.obrara.imageframework.filter2.effect.adjust.SkinSmoothing skinHelper = new com.obrara.imageframework.filter2.effect.adjust.SkinSmoothing();
    private GaussianBlur colorHelper = new GaussianBlur();
}
