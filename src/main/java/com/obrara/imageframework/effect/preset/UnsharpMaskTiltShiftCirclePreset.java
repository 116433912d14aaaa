/*
 * Caches the descriptor of a circular tilt-shift preset with sharpening, listing six Segment
 * settings in a fixed order; TiltShiftCircle and IntensityFilter helpers are created with each
 * instance.
 */
package com.obrara.imageframework.effect.preset;

import com.obrara.imageframework.filter2.filter.Preset;
import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filters.IntensityFilter;
import com.obrara.imageframework.filters.TiltShiftCircle;

import java.util.ArrayList;

public class UnsharpMaskTiltShiftCirclePreset extends Preset {
	private FilterPack preset;

	@Override
	public FilterPack getDescriptor() {
		if (preset == null) {
			ArrayList<Segment> list = new ArrayList<Segment>(6);
	        list.add(new Segment(6.0f, 1.0f, 2f, 10, "Blur size", true));

	        // These circle settings pass false explicitly. CenterX and CenterY set 0.5, midway
	        // between 0 and 1, while Radius and Smooth span 0 to 0.5 with 200 as the integer
	        // argument.
	        list.add(new Segment(0.5f, 0.f, 0.25f, 200, "Radius", false));
	        list.add(new Segment(1.f, 0.f, 0.5f, 100, "CenterX", false));
	        list.add(new Segment(1.f, 0.f, 0.5f, 100, "CenterY", false));
	        list.add(new Segment(0.5f, 0.f, 0.2f, 200, "Smooth", false));
	        list.add(new Segment(7, 0, 1, 10, "Intensity")); 

			preset = new FilterPack("UnsharpMaskTiltShiftCircleFilter", list, null, "", "");
		}
		return preset;
	}

	private TiltShiftCircle tiltShiftHelper = new TiltShiftCircle();
	private IntensityFilter sharpenHelper = new IntensityFilter();
}
