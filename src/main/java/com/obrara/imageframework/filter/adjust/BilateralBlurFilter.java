/*
 * Builds a two-step blur on RenderScript: a luminance pass writes into the second allocation, then
 * a sketch kernel takes that allocation as its input and is run over the first. setSize must
 * succeed before the radius or parameters are set, because both read the width and height kept by
 * the base cache.
 */
package com.obrara.imageframework.filter.adjust;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.Luminance;
import com.obrara.imageframework.SketchLite;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.renderscript.FilterConfig;

public class BilateralBlurFilter extends AllocationCache
{
	private Luminance luminance;
	private SketchLite sketchLite;

	public BilateralBlurFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		luminance = new Luminance(renderScript);
		sketchLite = new SketchLite(renderScript);
	}

	@Override
	public boolean setSize(int width, int height)
	{
		if (super.setSize(width, height))
		{
			// The kernel receives width-1 and height-1, the largest pixel coordinates, and only
			// when the base cache returns true.
			sketchLite.setWidth(width-1);
			sketchLite.setHeight(height-1);
			return true;
		}
		return false;
	}
	
	public void setParameters(float... params)
	{
		// Shrinks the spread on small images: params[0]=10 at width 1000 gives 10*1000/1500≈6.67,
		// ceiled to 7, and any positive value yields at least 1.
		long texelWidth = (long) Math.ceil(params[0] * width / (width+500));
        long texelHeight = (long) Math.ceil(params[0] * height / (height+500));
        
        sketchLite.setTexelWidth(texelWidth);
        sketchLite.setTexelHeight(texelHeight);
	}
	
	
	public void setRadius(float... radius)
	{
		// without a fixed scale the radius is scaled relative to a 720px width
		if(FilterConfig.fixedScale) {
			sketchLite.setTexelWidth((long)radius[0]);
			sketchLite.setTexelHeight((long)radius[0]);
		} else {
			// Both axes scale by width, and the cast truncates: radius 1 at width 360 gives 0.5,
			// stored as 0.
			sketchLite.setTexelWidth((long)(radius[0] * ((float)width / 720)));
			sketchLite.setTexelHeight((long)(radius[0] * ((float)width / 720)));
		}
	}

	public void process(Allocation in, Allocation out)
	{
		// Order matters: out must hold the luminance before it is bound as the kernel's input.
		luminance.luminanceAllocation(out);

		sketchLite.setInAllocation(out);
		sketchLite.runKernel(in);
	}
}
