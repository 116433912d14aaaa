/*
 * Describes a noise mask built on MaskBase; its FilterPack is created once with an empty parameter
 * list, because no segment is ever added, and then reused.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.filter.MaskBase;

import java.util.ArrayList;
import com.obrara.imageframework.filter2.Segment;

public class Noise extends MaskBase {
	private FilterPack cachedDescriptor;

	@Override
	public FilterPack getDescriptor() {
		if (cachedDescriptor == null) {
			ArrayList<Segment> parameters = new ArrayList<Segment>(1);
			cachedDescriptor = new FilterPack("Noise", parameters);
		}

		return cachedDescriptor;
	}
}
