/*
 * Applies a hue script to an allocation, which is given RGB-to-YIQ and YIQ-to-RGB matrices plus
 * the cosine and sine of an angle. The two matrices are static, filled once in the static block
 * and shared with other filters such as ChromaticSplitFilter. The constructor hands both matrices
 * to the script, setHueAngle loads the cosine and sine, and apply runs the script on its first
 * argument only.
 */
package com.obrara.imageframework.filter.renderscript.color;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Matrix3f;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.HueLite;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class HueRotateFilter extends AllocationCache {
	public final static Matrix3f mMatrixYIQToRGB = new Matrix3f();
	public final static Matrix3f mMatrixRGBToYIQ = new Matrix3f();

	private HueLite hueMatrix;

	static {
		// The entries with second index 0 are 0.299, 0.587 and 0.114, which sum to 1. The groups
		// with second index 1 and 2 sum to 0 and to about 0.0002.
		mMatrixRGBToYIQ.set(0, 0, 0.299f);
		mMatrixRGBToYIQ.set(1, 0, 0.587f);
		mMatrixRGBToYIQ.set(2, 0, 0.114f);
		mMatrixRGBToYIQ.set(0, 1, 0.595716f);
		mMatrixRGBToYIQ.set(1, 1, -0.274453f);
		mMatrixRGBToYIQ.set(2, 1, -0.321263f);
		mMatrixRGBToYIQ.set(0, 2, 0.211456f);
		mMatrixRGBToYIQ.set(1, 2, -0.522591f);
		mMatrixRGBToYIQ.set(2, 2, 0.311350f);

		mMatrixYIQToRGB.set(0, 0, 1.0f);
		mMatrixYIQToRGB.set(1, 0, 0.9563f);
		mMatrixYIQToRGB.set(2, 0, 0.6210f);
		mMatrixYIQToRGB.set(0, 1, 1.0f);
		mMatrixYIQToRGB.set(1, 1, -0.2721f);
		mMatrixYIQToRGB.set(2, 1, -0.6474f);
		mMatrixYIQToRGB.set(0, 2, 1.0f);
		mMatrixYIQToRGB.set(1, 2, -1.1070f);
		mMatrixYIQToRGB.set(2, 2, 1.7046f);
	}

	public HueRotateFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);
		hueMatrix = new HueLite(rs);
		hueMatrix.setRgbToYiq(mMatrixRGBToYIQ);
		hueMatrix.setYiqToRgb(mMatrixYIQToRGB);
	}

	public void setHueAngle(float... values) {
		// The angle is negated before cos and sin, so 90 degrees gives cosine 0 and sine -1.
		// Values beyond 360 wrap, so 450 acts as 90.
		final float radian = (float) (((values[0] % 360.f) * Math.PI) / 180.0);
		hueMatrix.setCosHue((float) Math.cos(-radian));
		hueMatrix.setSinHue((float) Math.sin(-radian));
	}

	/**
	 * aoutput is ignored, so callers may pass null.
	 */
	public void apply(Allocation ainput, Allocation aoutput) {
		hueMatrix.hueAllocation(ainput);
	}
}
