/*
 * Produces a sketch look from a bilateral blur and three sketch stages. The blur shares this
 * filter's tag and alone decides getPassCount; setSize resizes it before the base. apply hands
 * aoutput and ainput to the blur, then runs the three stages in a fixed order, pairing the first
 * cached allocation or aoutput with the target each one is given.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.SketchA;
import com.obrara.imageframework.SketchB;
import com.obrara.imageframework.SketchC;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.adjust.BilateralBlurFilter;

public class SketchStackFilter extends AllocationCache {
	private SketchA sketchA;
	private SketchB sketchB;
	private SketchC sketchC;
	private BilateralBlurFilter sketchKernel;

	public SketchStackFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);

		sketchA = new SketchA(rs);
		sketchB = new SketchB(rs);
		sketchC = new SketchC(rs);
		sketchKernel = new BilateralBlurFilter(rs, alloc_tag);
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		sketchKernel.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * Needs at least two values, yet only values[1] is read, as sketchB's amount. The blur radius
	 * and the other two amounts are fixed.
	 */
	public void setSketch(float... values) {
		sketchB.setAmount(values[1]);
		sketchKernel.setRadius(1.f);
		sketchA.setAmount(0.2f);
		sketchC.setAmount(0.5f);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		sketchKernel.process(aoutput, ainput);
		sketchA.apply(allocations[0], aoutput);
		// sketchB follows sketchA because it takes aoutput, which sketchA was just given as its
		// target.
		sketchB.apply(aoutput, ainput);
		sketchC.apply(allocations[0], ainput);
	}

	@Override
	public int getPassCount() {
		return sketchKernel.getPassCount();
	}
}
