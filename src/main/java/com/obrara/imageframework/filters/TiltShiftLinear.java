/*
 * Describes a linear tilt-shift preset that owns a GaussianBlur and a BlurMask. getDescriptor
 * builds a FilterPack once with four segments in order (blur size, Top, Bottom, Smooth) and reuses
 * it afterwards.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.BlurMask;
import com.obrara.imageframework.filter2.filter.MaskBase;
import com.obrara.imageframework.filter2.filter.Preset;

import java.util.ArrayList;

public class TiltShiftLinear extends Preset {
	private GaussianBlur gaussianBlur = new GaussianBlur();
	private MaskBase blurMask = new BlurMask();

	private FilterPack cachedDescriptor;

	@Override
	public FilterPack getDescriptor() {
		if (cachedDescriptor == null) {
			// No capacity is given, so the default-sized list grows as needed to hold the four
			// segments.
			final ArrayList<Segment> parameters = new ArrayList<Segment>();
			parameters.add(new Segment(6.0f, 1f, 2f, 10f, "Blur size", true));
			// Top and Bottom share every argument except the third, which is 0.4 for Top and 0.6
			// for Bottom.
			parameters.add(new Segment(1f, 0f, 0.4f, 100f, "Top", false));
			parameters.add(new Segment(1f, 0f, 0.6f, 100f, "Bottom", false));
			parameters.add(new Segment(0.5f, 0f, 0.2f, 200f, "Smooth", false));

			cachedDescriptor = new FilterPack("Tilt shift", parameters, "", "", "");
		}

		return cachedDescriptor;
	}

}
