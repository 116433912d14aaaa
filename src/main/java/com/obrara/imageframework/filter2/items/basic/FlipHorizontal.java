package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Mirrors the image left to right; no parameters.
 */
public class FlipHorizontal extends Effect {
	public FlipHorizontal() {
		super("Flip horizontal");
	}
}
