package com.obrara.imageframework.filter2.filter.tone;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Contrast, 1 leaving the image as it is.
 */
public class Contrast extends Effect {
	public Contrast() {
		super("Contrast", new Segment(2f, 0f, 1f, 50f, "Contrast"));
	}
}
