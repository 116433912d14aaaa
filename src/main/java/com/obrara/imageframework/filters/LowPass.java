/*
 * Describes a low-pass preset that owns a Smoothing and an EdgeMask instance; it builds a
 * FilterPack with a single "Strength" segment once and returns that same object on every later
 * call.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.EdgeMask;
import com.obrara.imageframework.filter2.filter.Preset;
import com.obrara.imageframework.filter2.filter.detail.Smoothing;

import java.util.ArrayList;

public class LowPass extends Preset {
	private Smoothing smoothing = new Smoothing();
	/**
	 * Unlike the other fields this one is package-private, so other classes in this package can
	 * reach it directly.
	 */
	EdgeMask edgeMask = new EdgeMask();

	private FilterPack cachedDescriptor;

	@Override
	public FilterPack getDescriptor() {
		if (cachedDescriptor == null) {
			final ArrayList<Segment> parameters = new ArrayList<Segment>(1);
			parameters.add(new Segment(1f, 0f, 0.5f, 10f, "Strength"));

			cachedDescriptor = new FilterPack("Low pass", parameters);
		}

		return cachedDescriptor;
	}

}
