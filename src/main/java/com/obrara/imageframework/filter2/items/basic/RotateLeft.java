package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Turns the image 90 degrees to the left; no parameters.
 */
public class RotateLeft extends Effect {
	public RotateLeft() {
		super("Rotate left");
	}
}
