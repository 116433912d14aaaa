/*
 * Describes a Gaussian blur effect: getDescriptor builds a FilterPack with one "Blur size" segment
 * on first use and then keeps returning that cached instance.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

import java.util.ArrayList;

public class GaussianBlur extends Effect {
	private FilterPack cachedDescriptor;

	@Override
	public FilterPack getDescriptor() {
		if (cachedDescriptor == null) {
			final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
			// HighPass and both tilt-shift presets declare a "Blur size" segment with exactly
			// these arguments.
			parameters.add(new Segment(6.0f, 1f, 2f, 10f, "Blur size", true));

			cachedDescriptor = new FilterPack("Gaussian blur", parameters);
		}

		return cachedDescriptor;
	}

}
