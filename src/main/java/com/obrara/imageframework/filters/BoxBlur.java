/*
 * Declares a box blur effect whose only shown behavior is describing itself: getDescriptor builds
 * a FilterPack named "Box blur" with one "Blur size" segment on the first call and returns that
 * same object on every later call.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

import java.util.ArrayList;

public class BoxBlur extends Effect {
	private FilterPack cachedDescriptor;

	@Override
	public FilterPack getDescriptor() {
		if (cachedDescriptor == null) {
			final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
			parameters.add(new Segment(7.0f, 1f, 4f, 1f, "Blur size", true));

			cachedDescriptor = new FilterPack("Box blur", parameters);
		}

		return cachedDescriptor;
	}
}
