package com.obrara.imageframework.util;

/**
 * Geometry helpers for sticker and collage items. Angles are in degrees.
 */
public class MathUtil {

	/**
	 * Length of the vector (x, y), e.g. the diagonal of a width x height box.
	 */
	public static float distance(float x, float y) {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * X of the point (x, y) rotated about the origin by degrees.
	 */
	public static float rotatePointX(float x, float y, float degrees) {
		double rad = Math.toRadians(degrees);
		return (float) (x * Math.cos(rad) - y * Math.sin(rad));
	}

	/**
	 * Y of the point (x, y) rotated about the origin by degrees.
	 */
	public static float rotatePointY(float x, float y, float degrees) {
		double rad = Math.toRadians(degrees);
		return (float) (x * Math.sin(rad) + y * Math.cos(rad));
	}
}
