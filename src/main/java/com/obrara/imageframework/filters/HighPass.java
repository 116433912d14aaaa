/*
 * Describes a high-pass preset that owns its own GaussianBlur, Levels, Contrast and Sharpen
 * instances, created with each HighPass object. getDescriptor builds a FilterPack with two
 * segments, "Strength" then "Blur size", on the first call and returns that same instance on later
 * calls.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Preset;
import com.obrara.imageframework.filter2.filter.detail.Sharpen;
import com.obrara.imageframework.filter2.filter.tone.Contrast;
import com.obrara.imageframework.filter2.filter.tone.Levels;

import java.util.ArrayList;

public class HighPass extends Preset {
	private GaussianBlur gaussianBlur = new GaussianBlur();

	private Levels levels = new Levels();
	private Contrast contrast = new Contrast();
	private Sharpen sharpen = new Sharpen();

	private FilterPack cachedDescriptor;

	@Override
	public FilterPack getDescriptor() {
		if (cachedDescriptor == null) {
			final ArrayList<Segment> parameters = new ArrayList<Segment>(2);
			parameters.add(new Segment(1f, 0f, 0.5f, 100f, "Strength"));
			// Same arguments as GaussianBlur's own "Blur size" segment. It is added second, so it
			// sits at index 1, after Strength.
			parameters.add(new Segment(6.0f, 1f, 2f, 10f, "Blur size", true));

			cachedDescriptor = new FilterPack("High pass", parameters);
		}

		return cachedDescriptor;
	}

}
