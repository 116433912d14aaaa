/*
 * Runs a color blur, then a mix blur, on the same pair of allocations. Between them the input is
 * copied into the output, so out holds a copy of in when the mix stage runs. The mix child's stage
 * index follows the color child's passes, and getPassCount is the sum of both.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.ColorBlurFilter;
import com.obrara.imageframework.filter.blur.MixBlurFilter;

public class ColorMixBlurFilter extends AllocationCache
{
	private ColorBlurFilter colorBlur;
	private MixBlurFilter mixBlur;
	
	public ColorMixBlurFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		colorBlur = new ColorBlurFilter(renderScript, stageCount);
		mixBlur = new MixBlurFilter(renderScript, stageCount + colorBlur.getPassCount());
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		// Both children are sized before the base check, whatever it returns.
		mixBlur.setSize(width, height);
		colorBlur.setSize(width, height);
		return super.setSize(width, height);
	}
	
	public void setParameters(float... params)
	{
		// The whole array goes to the mix blur and params[5] to the color blur, so at least six
		// values are needed.
		mixBlur.setParams(params);
		colorBlur.setParams(new float[] { params[5] });
	}

	
	public void process(Allocation in, Allocation out)
	{
		colorBlur.process(in, out);

		// Overwrites out with in's current contents before the second stage.
		out.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);
				
		mixBlur.process(in, out);
		
	}


	@Override
	public int getPassCount()
	{
		return colorBlur.getPassCount() + mixBlur.getPassCount();
	}
}
