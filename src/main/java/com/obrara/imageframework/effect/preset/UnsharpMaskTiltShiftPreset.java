/*
 * Lazily builds the descriptor of a linear tilt-shift preset with sharpening from five Segment
 * settings; TiltShiftLinear and IntensityFilter helpers are created with each instance.
 */
package com.obrara.imageframework.effect.preset;

import com.obrara.imageframework.filter2.filter.Preset;
import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filters.IntensityFilter;
import com.obrara.imageframework.filters.TiltShiftLinear;

import java.util.ArrayList;

public class UnsharpMaskTiltShiftPreset extends Preset {
	private FilterPack preset;

	@Override
	public FilterPack getDescriptor() {
		if (preset == null) {
			ArrayList<Segment> list = new ArrayList<Segment>(5);
	        list.add(new Segment(6.0f, 1.0f, 2f, 10, "Blur size", true));

	        // Top and Bottom share the 0 to 1 range with third values 0.4 and 0.6, so Top's sits
	        // below Bottom's; Smooth matches the circle preset's 0 to 0.5 range.
	        list.add(new Segment(1.f, 0.f, 0.4f, 100, "Top", false));
	        list.add(new Segment(1.f, 0.f, 0.6f, 100, "Bottom", false));
	        list.add(new Segment(0.5f, 0.f, 0.2f, 200, "Smooth", false));
	        list.add(new Segment(7, 0, 1, 10, "Intensity")); 

	        preset = new FilterPack("UnsharpMaskTiltShiftFilter", list, null, "", "");
		}
		return preset;
	}

	private TiltShiftLinear tiltShiftHelper = new TiltShiftLinear();
	private IntensityFilter sharpenHelper = new IntensityFilter();
}
