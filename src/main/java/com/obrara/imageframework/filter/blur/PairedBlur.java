/*
 * Runs SwitchBlurD and then SwitchBlurC over the same input and output pair. Each child picks its
 * kernel from its own radius: radius[0] for D and radius[1] for C. Pass indices start at passBase
 * for D and continue right after D's count for C, and the reported count is the sum of the two.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class PairedBlur extends AllocationCache {

	private SwitchBlurC switchBlurC;
	private SwitchBlurD switchBlurD;
		
	public PairedBlur(RenderScript rs, int passBase) {
		super(rs, passBase);
		
        // No slot is kept for this object itself. D starts at passBase and C directly after D's
        // pass count, so C's range depends on D being built first.
        switchBlurD = new SwitchBlurD(rs, passBase);
        switchBlurC = new SwitchBlurC(rs, passBase+switchBlurD.getPassCount());
	}
	
	@Override
	public boolean setSize(int width, int height) {
		switchBlurD.setSize(width, height);
		switchBlurC.setSize(width, height);
		return super.setSize(width, height);
	}
	
	@Override
	public void setRadius(float... radius) {
        // At least two radii are required. A one-element array throws once D has already been
        // updated.
        switchBlurD.setRadius(radius[0]);
        switchBlurC.setRadius(radius[1]);
	}

	@Override
	public void apply(Allocation input, Allocation output) {		
        // D runs before C. D's second step writes into input, and C's first step reads input, so C
        // starts from D's result.
        switchBlurD.apply(input, output);        
        switchBlurC.apply(input, output);
	}

	@Override
	public int getPassCount() {
		return switchBlurD.getPassCount() + switchBlurC.getPassCount();
	}
}
