package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Flip and rotate menu item; no parameters.
 */
public class FlipRotate extends Effect {
	public FlipRotate() {
		super("Flip rotate");
	}
}
