/*
 * Publishes a two-setting preset named after an unsharp mask with pinch distortion, building its
 * FilterPack on the first getDescriptor call and reusing it afterwards; a PinchDistortion and an
 * IntensityFilter helper come with each instance.
 */
package com.obrara.imageframework.effect.preset;

import com.obrara.imageframework.filter2.filter.Preset;
import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filters.IntensityFilter;

import java.util.ArrayList;

public class UnsharpMaskPinchDistortionPreset extends Preset {

	private FilterPack preset;

	@Override
	public FilterPack getDescriptor() {
		if (preset == null) {
			ArrayList<Segment> list = new ArrayList<Segment>(2);

	        // Scale is the only entry here with a negative range: its third value, -0.2, lies
	        // between -1 and 1.
	        list.add(new Segment(1.0f, -1.0f, -0.2f, 10, "Scale"));
	        list.add(new Segment(7, 0, 1, 10, "Intensity"));

			preset = new FilterPack("UnsharpMaskPinchDistortionFilter", list, null, "olleh_UnsharpMaskPinchDistortionFilter", "item_UnsharpMaskPinchDistortionFilter");
		}
		return preset;
	}

	private com.obrara.imageframework.filter2.effect.distortion.PinchDistortion distortionHelper = new com.obrara.imageframework.filter2.effect.distortion.PinchDistortion();
	private IntensityFilter sharpenHelper = new IntensityFilter();
}
