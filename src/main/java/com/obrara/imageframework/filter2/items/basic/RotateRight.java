package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Turns the image 90 degrees to the right; no parameters.
 */
public class RotateRight extends Effect {
	public RotateRight() {
		super("Rotate right");
	}
}
