/*
 * Declares three curve points as segments, Shadows, Midtones and Highlights, defaulting to 0, 0.5
 * and 1 in that order.
 */
package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Tone curve with shadow, midtone and highlight points.
 */
public class ToneCurve extends Effect {
	public ToneCurve() {
		super("Tone curve", new Segment(1f, 0f, 0f, 100f, "Shadows"), new Segment(1f, 0f, 0.5f, 100f, "Midtones"),
				new Segment(1f, 0f, 1f, 100f, "Highlights"));
	}
}
