/*
 * Softens the image by blurring it twice and combining the blur with the input through an
 * unsharp-mask, screen and overlay script. softBlurKernel takes the tag after this filter's first
 * slot, softBlurMix follows it, and getPassCount adds the same pieces. One blur radius is computed
 * from the width and height fields when setSoftness runs, not when apply runs, so it keeps the
 * size that was current at that call.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.UnsharpMaskScreenOverlayScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.ConvolveBlur;
import com.obrara.imageframework.filter.blur.PairedBlur;
import com.obrara.imageframework.filter2.ItemRegistry;

public class SoftFocusFilter extends AllocationCache {
	private UnsharpMaskScreenOverlayScript softMix;
	private PairedBlur softBlurKernel;
	private ConvolveBlur softBlurMix;

	public SoftFocusFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);

		softMix = new UnsharpMaskScreenOverlayScript(rs);
		softBlurKernel = new PairedBlur(rs, alloc_tag + 1);
		// softBlurMix's tag follows this filter's base tag and softBlurKernel's passes.
		softBlurMix = new ConvolveBlur(rs, alloc_tag + softBlurKernel.getPassCount() + 1);
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		softBlurKernel.setSize(newWidth, newHeight);
		softBlurMix.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * Only values[0] is read, as the overlay alpha. Intensity 5 and screen alpha 0.5 are fixed,
	 * and softBlurKernel uses radius 2 on both axes.
	 */
	public void setSoftness(float... values) {
		softBlurMix.setRadius(ItemRegistry.averageScale(width, height, 1.f));
		softBlurKernel.setRadius(2.0f, 2.0f);

		softMix.setIntensity(5.f);
		softMix.setScreenAlpha(0.5f);

		softMix.setOverlayAlpha(values[0]);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		softBlurKernel.apply(ainput, aoutput);

		Allocation an1 = getAllocation(0);
		// The softBlurKernel result in aoutput is replaced here by a copy of the input, which
		// softBlurMix then receives together with an1.
		aoutput.copy2DRangeFrom(0, 0, ainput.getType().getX(), ainput.getType().getY(), ainput, 0, 0);

		softBlurMix.apply(aoutput, an1);

		// The blur allocation is set on every apply, so softMix always gets this call's aoutput.
		softMix.setBlurAllocation(aoutput);
		softMix.run(allocations[0], ainput);
	}

	@Override
	public int getPassCount() {
		return softBlurKernel.getPassCount() + softBlurMix.getPassCount() + 1;
	}
}
