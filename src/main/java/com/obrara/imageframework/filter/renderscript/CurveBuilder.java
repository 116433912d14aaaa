/*
 * Turns a list of curve points into a 256-entry integer lookup table through a natural cubic
 * spline. buildLookupTable first solves for the spline's second-derivative terms with
 * computeTangents. It then evaluates interpolateCurve at each integer input from 0 to 255, clamps
 * the result and pins inputs outside the point range to the end values. Points must be sorted by
 * strictly increasing x, since both the search and the divisions rely on it.
 */
package com.obrara.imageframework.filter.renderscript;

import com.obrara.imageframework.filter.CurvesPoint;

import java.util.ArrayList;

// Builds a 256-entry lookup table from curve control points using cubic spline interpolation.
public class CurveBuilder {
	/**
	 * Solves the tridiagonal system of a natural spline. The first loop sweeps forward, keeping
	 * elimination factors in tangents and running right-hand sides in deriv. The last loop
	 * substitutes back, leaving tangents as the second derivative at each point, with both ends
	 * held at zero. Equal neighbouring x values divide by zero in float arithmetic and yield
	 * infinite or NaN terms rather than an exception.
	 */
	private static void computeTangents(final ArrayList<CurvesPoint> points, final float[] tangents) {
		final int count = points.size();

		final float deriv[] = new float[count];

		deriv[0] = (float) 0.0;
		tangents[0] = (short) 0.0;

		for (int i = 0; i < count; i++) {
			deriv[i] = tangents[i] = 0;
		}

		for (int j = 1; j < count - 1; j++) {
			final float w = (float) (points.get(j).x - points.get(j - 1).x) / (points.get(j + 1).x - points.get(j - 1).x);
			final float y = w * tangents[j - 1] + 2;

			tangents[j] = (w - 1) / y;
			deriv[j] = (float) (points.get(j + 1).y - points.get(j).y) / (points.get(j + 1).x - points.get(j).x) - (float) (points.get(j).y - points.get(j - 1).y) / (points.get(j).x - points.get(j - 1).x);

			deriv[j] = 6 * deriv[j] / (points.get(j + 1).x - points.get(j - 1).x) - w * deriv[j - 1];
			deriv[j] /= y;
		}

		tangents[count - 1] = 0;

		for (int j = count - 2; j >= 0; j--) {
			tangents[j] = tangents[j] * tangents[j + 1] + deriv[j];
		}
	}

	/**
	 * Binary search narrows start and end to adjacent points bracketing x. The result blends their
	 * y values linearly and adds the cubic correction from the two second derivatives. For point x
	 * values 0, 128 and 255 and x = 200, the search ends at start 1 and end 2, giving w = 127, t ≈
	 * 0.433 and h ≈ 0.567.
	 */
	private static float interpolateCurve(final ArrayList<CurvesPoint> points, final float[] tangents, float x) {
		int start = 0;
		int end = points.size() - 1;

		while (end - start > 1) {
			final int k = end + start >> 1;

			if (points.get(k).x > x) {
				end = k;
			} else {
				start = k;
			}
		}

		final float w = points.get(end).x - points.get(start).x;
		final float t = (points.get(end).x - x) / w;
		final float h = (x - points.get(start).x) / w;
		float retval = t * points.get(start).y + h * points.get(end).y + ((t * t * t - t) * tangents[start] + (h * h * h - h) * tangents[end]) * (w * w) / 6;

		return retval;
	}

	public static void buildLookupTable(ArrayList<CurvesPoint> curve, final int[] lookup) {
		// With no points the curve becomes the identity from (0,0) to (255,255), whose second
		// derivatives are zero, so lookup[i] ends up equal to i.
		if ((curve == null) || (curve.size() == 0)) {
			curve = new ArrayList<CurvesPoint>();
			curve.add(new CurvesPoint(0, 0));
			curve.add(new CurvesPoint(255, 255));
		}

		final float[] tangents = new float[curve.size()];

		final short xmin = curve.get(0).x;
		final short xmax = curve.get(curve.size() - 1).x;

		computeTangents(curve, tangents);

		// lookup must have room for 256 entries.
		for (short i = 0; i < 256; i++) {
			float index = interpolateCurve(curve, tangents, i);

			if (index > 255) {
				index = 255;
			} else if (index < 0) {
				index = 0;
			}

			// Inputs at or outside the end points take the end y values directly. With a single
			// point, xmin equals xmax, so every entry is that point's y, and the interpolated
			// value, which divides by a zero width, is never used.
			if (i <= xmin) {
				lookup[i] = curve.get(0).y;
			} else if (i >= xmax) {
				lookup[i] = curve.get(curve.size() - 1).y;
			} else {
				// The cast truncates, so 127.9 becomes 127.
				lookup[i] = (int) index;
			}
		}
	}

}
