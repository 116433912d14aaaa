/*
 * Describes a circular tilt-shift preset that owns a GaussianBlur and a BlurMask, the latter held
 * through its MaskBase type. getDescriptor builds a FilterPack on the first call with five
 * segments in fixed order (blur size, radius, CenterX, CenterY, smooth) and returns the cached
 * instance afterwards.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.BlurMask;
import com.obrara.imageframework.filter2.filter.MaskBase;
import com.obrara.imageframework.filter2.filter.Preset;

import java.util.ArrayList;

public class TiltShiftCircle extends Preset {
	private GaussianBlur gaussianBlur = new GaussianBlur();
	private MaskBase blurMask = new BlurMask();

	private FilterPack cachedDescriptor;

	@Override
	public FilterPack getDescriptor() {
		if (cachedDescriptor == null) {
			final ArrayList<Segment> parameters = new ArrayList<Segment>(5);
			// Same arguments as GaussianBlur's own "Blur size" segment.
			parameters.add(new Segment(6.0f, 1f, 2f, 10f, "Blur size", true));
			parameters.add(new Segment(0.5f, 0f, 0.25f, 200f, "Radius", false));
			parameters.add(new Segment(1f, 0f, 0.5f, 100f, "CenterX", false));
			parameters.add(new Segment(1f, 0f, 0.5f, 100f, "CenterY", false));
			parameters.add(new Segment(0.5f, 0f, 0.2f, 200f, "Smooth", false));

			// Uses the five-argument FilterPack constructor and passes three empty strings after
			// the parameter list.
			cachedDescriptor = new FilterPack("Tilt shift(circle)", parameters, "", "", "");
		}

		return cachedDescriptor;
	}

}
