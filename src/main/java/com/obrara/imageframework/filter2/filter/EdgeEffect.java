package com.obrara.imageframework.filter2.filter;

/**
 * Edge lines of an image, with a single "Line width" parameter.
 */
public class EdgeEffect extends Effect {
	public EdgeEffect() {
		super("Edge", lineWidth(0.8f));
	}
}
