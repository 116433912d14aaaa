/*
 * Converts the input to gray, runs a directional blur between output and input, and blends the
 * two. The blur shares this filter's tag, sets getPassCount and is the only child resized in
 * setSize.
 */
package com.obrara.imageframework.filter.renderscript.color;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.BlendPass;
import com.obrara.imageframework.GrayScale;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.DirectionalBlur;

public class ColorAdjustFilter extends AllocationCache {
	private GrayScale toneMap;
	private BlendPass blendPass;
	private DirectionalBlur matrixPass;

	public ColorAdjustFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);
		toneMap = new GrayScale(rs);
		blendPass = new BlendPass(rs);
		matrixPass = new DirectionalBlur(rs, alloc_tag);
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		matrixPass.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * All values go to the blur unchanged; their meaning is set by DirectionalBlur.setRadius.
	 */
	public void setAmount(float... values) {
		matrixPass.setRadius(values);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		toneMap.grayScaleAllocation(ainput);
		matrixPass.apply(aoutput, ainput);
		// blendPass gets the same argument pair as the blur, in the same order.
		blendPass.blend(aoutput, ainput);
	}

	@Override
	public int getPassCount() {
		return matrixPass.getPassCount();
	}
}
