package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Mirrors the image top to bottom; no parameters.
 */
public class FlipVertical extends Effect {
	public FlipVertical() {
		super("Flip vertical");
	}
}
