package com.obrara.imageframework.filter2.filter;

import com.obrara.imageframework.filter2.Segment;

/**
 * Mask of the edges, with ThresholdEdgeDetection's "Threshold" parameter.
 */
public class EdgeMask extends MaskBase {
	public EdgeMask() {
		super("Edge mask", new Segment(1f, 0.3f, 0.33f, 100f, "Threshold"));
	}
}
