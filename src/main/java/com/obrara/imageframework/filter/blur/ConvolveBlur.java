/*
 * Smooths an image in two steps that ping-pong between input and output, leaving the result back
 * in input. When FilterConfig.useScript is set it runs the 5x5 convolution intrinsic twice.
 * Otherwise it runs the GaussianVertical stage and then the GaussianHorizontal stage. The radius
 * is ignored, and the kernel weights are fixed when the object is built.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicConvolve5x5;

import com.obrara.imageframework.GaussianHorizontal;
import com.obrara.imageframework.GaussianVertical;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.renderscript.FilterConfig;

public class ConvolveBlur extends AllocationCache {

	private ScriptIntrinsicConvolve5x5 convolver;
	/**
	 * horizontalPass holds a GaussianVertical and is only given a height. verticalPass holds a
	 * GaussianHorizontal and is only given a width.
	 */
	private GaussianVertical horizontalPass;
	private GaussianHorizontal verticalPass;
	
	public ConvolveBlur(RenderScript rs, int passBase) {
		super(rs, passBase);
		
		horizontalPass = new GaussianVertical(rs);
		verticalPass = new GaussianHorizontal(rs);
		
		// The intrinsic is created for RGBA_8888 elements. Its 25 coefficients are set once here,
		// row by row, and every later apply reuses them.
		convolver = ScriptIntrinsicConvolve5x5.create(renderScript, Element.RGBA_8888(renderScript));
		convolver.setCoefficients(new float[]{0.036130454f, 0.038944446f, 0.03993033f, 0.038944446f, 0.036130454f,
				0.038944446f, 0.0419776f, 0.043040268f, 0.0419776f, 0.038944446f,
				0.03993033f, 0.043040268f, 0.044129837f, 0.043040268f, 0.03993033f,
				0.038944446f, 0.0419776f, 0.043040268f, 0.0419776f, 0.038944446f,
				0.036130454f, 0.038944446f, 0.03993033f, 0.038944446f, 0.036130454f});
	}
	
	@Override
	public boolean setSize(int width, int height) {
		// The stages are only updated when the base class accepts the size, and each one gets the
		// size minus one. For example, 720x1280 sets a height of 1279 on horizontalPass and a
		// width of 719 on verticalPass.
		if(super.setSize(width, height)) {
			horizontalPass.setHeight(height-1);
			verticalPass.setWidth(width-1);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Empty on purpose: the strength comes from the fixed coefficients, so any radius values
	 * passed in are ignored.
	 */
	@Override
	public void setRadius(float... radius) {
	}
	

	@Override
	public void apply(Allocation input, Allocation output) {
		if(FilterConfig.useScript) {
			// The first convolution reads input and writes output. The second reads that output
			// and writes back into input, so input holds the result and output holds the
			// intermediate.
			convolver.setInput(input);
			convolver.forEach(output);
			
			convolver.setInput(output);
			convolver.forEach(input);
		} else {
			// Same ping-pong as the script path: input to output through the first stage, then
			// output back to input through the second.
			horizontalPass.setInAllocation(input);
			horizontalPass.blurAllocation(output);
			
			verticalPass.setInAllocation(output);
			verticalPass.blurAllocation(input);
		}
	}
}
