package com.obrara.imageframework.filter2.filter;

import com.obrara.imageframework.filter2.Segment;

/**
 * Base of the filters that make a mask.
 */
public abstract class MaskBase extends Effect {
	protected MaskBase() {
	}

	protected MaskBase(String packId, Segment... segments) {
		super(packId, segments);
	}
}
