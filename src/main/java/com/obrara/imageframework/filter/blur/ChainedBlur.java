/*
 * Combines a SwitchBlurB step and a SwitchBlurA step over one image, giving each child its own
 * range of pass indices after this object's own slot at passBase. setSize and setRadius pass
 * straight through to both children. apply first copies the input into this object's cached
 * allocation and then runs B and A on different buffer pairs.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class ChainedBlur extends AllocationCache {

	private SwitchBlurA switchBlurA;
	private SwitchBlurB switchBlurB;
		
	public ChainedBlur(RenderScript rs, int passBase) {
		super(rs, passBase);
		
        // Pass indices are laid out as passBase for this object, B from passBase+1, then A after
        // B's count. With B reporting 1, A starts at passBase+2. getPassCount must follow the same
        // layout.
        switchBlurB = new SwitchBlurB(rs, passBase+1);
        switchBlurA = new SwitchBlurA(rs, passBase+1+switchBlurB.getPassCount());
	}
	
	@Override
	public boolean setSize(int width, int height) {
		switchBlurB.setSize(width, height);
		switchBlurA.setSize(width, height);
		return super.setSize(width, height);
	}
	
	@Override
	public void setRadius(float... radius) {
        switchBlurB.setRadius(radius);
        switchBlurA.setRadius(radius);
	}

	@Override
	public void apply(Allocation input, Allocation output) {
		// temp gets a copy of the whole input (getX by getY) before either child runs, so B reads
		// a snapshot and not an input that has already changed.
		Allocation temp = getAllocation(0);
		temp.copy2DRangeFrom(0, 0, input.getType().getX(), input.getType().getY(), input, 0, 0);
		
        // Order matters here: B reads the snapshot and writes into output, and only then does A
        // take input and temp. Swapping the two calls changes which buffers each child sees.
        switchBlurB.apply(temp, output);
        switchBlurA.apply(input, temp);
	}

	@Override
	public int getPassCount() {
		// The +1 covers this object's own cached slot. With both children at one pass the total is
		// 3.
		return switchBlurB.getPassCount() + 1 + switchBlurA.getPassCount();
	}
}
