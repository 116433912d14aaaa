/*
 * Extends SobelEdgeDetection with a descriptor that holds "Threshold" and "Line width" segments.
 * Unlike the other filters here, it builds a new FilterPack on every call instead of caching one.
 */
package com.obrara.imageframework.filters;

import com.obrara.imageframework.filter2.FilterPack;
import com.obrara.imageframework.filter2.Segment;

import java.util.ArrayList;

public class ThresholdEdgeDetection extends SobelEdgeDetection {
	@Override
	public FilterPack getDescriptor() {
		ArrayList<Segment> parameters = new ArrayList<Segment>();
		parameters.add(new Segment(1f, 0.3f, 0.33f, 100f, "Threshold"));
		parameters.add(new Segment(3.4f, 0.6f, 1.8f, 50.0f, "Line width", true));

		return new FilterPack("Threshold edge detection", parameters);
	}
}
