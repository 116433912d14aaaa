/*
 * Writes luminance into the second allocation, then runs a threshold sketch kernel over the first
 * with that luminance bound as its input. Parameters depend on the width and height held by the
 * base cache, so setSize should come first.
 */
package com.obrara.imageframework.filter.adjust;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.Luminance;
import com.obrara.imageframework.ThresholdSketchScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class GaussianBlurFilter extends AllocationCache
{
	private Luminance luminance;
	private ThresholdSketchScript thresholdSketch;
		
	public GaussianBlurFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		luminance = new Luminance(renderScript);
		thresholdSketch = new ThresholdSketchScript(renderScript);
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		if (super.setSize(width, height))
		{
			// The kernel gets the largest pixel coordinates, set only when the base cache accepts
			// the size.
			thresholdSketch.setWidth(width-1);
			thresholdSketch.setHeight(height-1);
			return true;
		}
		return false;
	}
	
	public void setParameters(float... params)
	{
		// params[1]=5 at width 1000 gives 5*1000/1500≈3.33, ceiled to 4; height scales its own
		// axis the same way.
		thresholdSketch.setTexelWidth((long) Math.ceil(params[1] * width / (width+500)));
		thresholdSketch.setTexelHeight((long) Math.ceil(params[1] * height / (height+500)));
		// params[0] is the threshold, so at least two values are required.
		thresholdSketch.setThreshold(params[0]);
		
	}
		
	public void process(Allocation in, Allocation out)
	{
		luminance.luminanceAllocation(out);
		
		thresholdSketch.setInAllocation(out);
		thresholdSketch.run(in);
	}
}
