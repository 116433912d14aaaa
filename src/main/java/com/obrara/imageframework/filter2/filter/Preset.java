package com.obrara.imageframework.filter2.filter;

import com.obrara.imageframework.filter2.Segment;

/**
 * Base of a node that combines several filters under one descriptor.
 */
public abstract class Preset extends Effect {
	protected Preset() {
	}

	protected Preset(String packId, Segment... segments) {
		super(packId, segments);
	}
}
