package com.obrara.imageframework.filter2.filter.detail;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Smoothing blur, with a "Blur size" parameter.
 */
public class Smoothing extends Effect {
	public Smoothing() {
		super("Smoothing", blurSize());
	}
}
