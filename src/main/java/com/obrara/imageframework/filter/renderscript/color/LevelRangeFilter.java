/*
 * Maps pixel levels through a low end, a span and a gamma held in a level script. Each setter path
 * ends in updateKernel, which recomputes the span and its reciprocal and pushes the low end, scale
 * and gamma to the script. apply runs the script on its first argument.
 */
package com.obrara.imageframework.filter.renderscript.color;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.LevelKernel;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class LevelRangeFilter extends AllocationCache {
	private float rangeLow = 0.f;
	private float rangeHigh = 1.f;
	private float rangeSpan;
	private float rangeScale;
	private float gammaValue = 1.f;

	private LevelKernel levelKernel;

	/**
	 * Calls updateKernel so the script starts with low 0, scale 1 and gamma 1.
	 */
	public LevelRangeFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);
		levelKernel = new LevelKernel(rs);
		updateKernel();
	}

	// values: low end, gamma, high end
	public void setRange(float... values) {
		rangeLow = values[0];
		// Stores the reciprocal, so a gamma of 2 is kept as 0.5 and 0 gives infinity.
		gammaValue = 1.f / values[1];
		rangeHigh = values[2];

		updateKernel();
	}

	private void updateKernel() {
		rangeSpan = rangeHigh - rangeLow;
		// Float division, so equal low and high ends give an infinite scale rather than an
		// exception.
		rangeScale = 1.f / rangeSpan;

		levelKernel.setRangeLow(rangeLow);
		levelKernel.setRangeScale(rangeScale);
		levelKernel.setGamma(gammaValue);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		levelKernel.apply(ainput);
	}
}
