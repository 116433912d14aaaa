/*
 * Declares sharpening with the shared Intensity segment, which has the same values IntensityFilter
 * uses.
 */
package com.obrara.imageframework.filter2.filter.detail;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Sharpening, with IntensityFilter's "Intensity" parameter.
 */
public class Sharpen extends Effect {
	public Sharpen() {
		super("Sharpen", intensity());
	}
}
