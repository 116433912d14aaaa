/*
 * Layers a bilateral blur over the input and finishes with a composite and an overlay, both given
 * ainput. Two child filters take tags after this filter's first slot, outer first and inner after
 * it. getPassCount sums the same pieces, so the tag range stays consistent. setSize resizes both
 * children along with the base.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.Compositor;
import com.obrara.imageframework.OverlayKernel;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.adjust.BilateralBlurFilter;
import com.obrara.imageframework.filter.adjust.ZoomBlurFilter;

public class LayeredBlurFilter extends AllocationCache {
	private OverlayKernel overlayKernel;
	private Compositor blurKernel;

	private ZoomBlurFilter outerBlur;
	private BilateralBlurFilter innerBlur;

	public LayeredBlurFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);

		overlayKernel = new OverlayKernel(rs);
		blurKernel = new Compositor(rs);
		outerBlur = new ZoomBlurFilter(rs, alloc_tag + 1);
		// With alloc_tag 4 and an outerBlur count of 3, innerBlur starts at tag 8.
		innerBlur = new BilateralBlurFilter(rs, alloc_tag + 1 + outerBlur.getPassCount());
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		outerBlur.setSize(newWidth, newHeight);
		innerBlur.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * Only values[0] is read; the inner radius is fixed at 1.
	 */
	public void setStrength(float... values) {
		overlayKernel.setStrength(values[0]);
		innerBlur.setRadius(1.f);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		Allocation an1 = getAllocation(0);
		// an1 gets the input as it was on entry, before any stage below receives ainput.
		an1.copy2DRangeFrom(0, 0, ainput.getType().getX(), ainput.getType().getY(), ainput, 0, 0);
		innerBlur.process(aoutput, an1);
		blurKernel.composite(aoutput, ainput);
		overlayKernel.apply(ainput, ainput);
	}

	@Override
	public int getPassCount() {
		return outerBlur.getPassCount() + 1 + innerBlur.getPassCount();
	}

}
