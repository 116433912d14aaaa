package com.obrara.imageframework.filter2.effect.sketch;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Sketch lines, with a "Line width" parameter.
 */
public class LineEffect extends Effect {
	public LineEffect() {
		super("Line", lineWidth(1.5f));
	}
}
