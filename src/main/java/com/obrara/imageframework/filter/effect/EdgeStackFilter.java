/*
 * Runs a paired blur from the input into the output, then composites the first cached allocation
 * onto the input. The blur shares this filter's allocation tag, and the pass count reported is the
 * blur's alone.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.Compositor;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.PairedBlur;

public class EdgeStackFilter extends AllocationCache {
	private Compositor edgeMix;
	private PairedBlur edgeKernel;

	public EdgeStackFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);
		edgeMix = new Compositor(rs);
		edgeKernel = new PairedBlur(rs, alloc_tag);
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		edgeKernel.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * The values are ignored; the blur radius is fixed at 1 on both axes.
	 */
	public void setEdge(float... values) {
		edgeKernel.setRadius(1.0f, 1.0f);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		edgeKernel.apply(ainput, aoutput);
		edgeMix.composite(allocations[0], ainput);
	}

	@Override
	public int getPassCount() {
		return edgeKernel.getPassCount();
	}

}
