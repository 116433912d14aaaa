/*
 * Runs a color blur, then a sampler blur, on the same pair of allocations, copying the input into
 * the output between them so out holds a copy of in when the sampler stage runs. The sampler
 * child's stage index follows the color child's passes, and getPassCount is the sum of both.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.ColorBlurFilter;
import com.obrara.imageframework.filter.blur.SamplerBlurFilter;

public class ColorSamplerBlurFilter extends AllocationCache
{
	private ColorBlurFilter colorBlur;
	private SamplerBlurFilter samplerBlur;
	
	public ColorSamplerBlurFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		colorBlur = new ColorBlurFilter(renderScript, stageCount);
		samplerBlur = new SamplerBlurFilter(renderScript, stageCount + colorBlur.getPassCount());
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		// Both children are sized before the base check, whatever it returns.
		samplerBlur.setSize(width, height);
		colorBlur.setSize(width, height);
		return super.setSize(width, height);
	}
	
	public void setParameters(float... params)
	{
		// The whole array goes to the sampler blur and params[4] to the color blur, so at least
		// five values are needed.
		samplerBlur.setParams(params);
		colorBlur.setParams(new float[] { params[4] });
	}

	
	public void process(Allocation in, Allocation out)
	{
		colorBlur.process(in, out);

		// Overwrites out with in's current contents before the second stage.
		out.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);
				
		samplerBlur.process(in, out);
		
	}


	@Override
	public int getPassCount()
	{
		return colorBlur.getPassCount() + samplerBlur.getPassCount();
	}
}
