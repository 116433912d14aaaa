/*
 * Sharpens in two stages: a color curve on the input, then an edge filter from the input into the
 * output. The first filter shares this filter's tag and the second starts after its passes, so
 * getPassCount is their sum.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.adjust.ColorCurveFilter;
import com.obrara.imageframework.filter.adjust.EdgeFilter;

public class SharpenStackFilter extends AllocationCache {
	private ColorCurveFilter sharpenFirst;
	private EdgeFilter sharpenSecond;

	public SharpenStackFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);
		sharpenFirst = new ColorCurveFilter(rs, alloc_tag);
		sharpenSecond = new EdgeFilter(rs, alloc_tag + sharpenFirst.getPassCount());
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		sharpenSecond.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * Needs three values. values[0] is the curve strength, values[2] its intensity and values[1]
	 * the last edge parameter; the curve shape and the first two edge parameters are fixed.
	 */
	public void setSharpen(float... values) {
		sharpenFirst.setStrength(values[0]);
		sharpenSecond.setParameters(1.02f, 24.f, values[1]);
		sharpenFirst.setIntensity(values[2]);
		sharpenFirst.setCurve(0.1f, 1.f, 0.85f);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		// The curve stage runs with null as its output argument, and only ainput is then passed on
		// to the edge stage.
		sharpenFirst.process(ainput, null);
		sharpenSecond.process(ainput, aoutput);
	}

	@Override
	public int getPassCount() {
		return sharpenFirst.getPassCount() + sharpenSecond.getPassCount();
	}

}
