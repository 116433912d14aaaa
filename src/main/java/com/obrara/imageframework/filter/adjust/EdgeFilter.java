/*
 * Runs a single toon kernel that takes the second allocation as its input and is run over the
 * first. The kernel bounds are set from the size accepted by the base cache.
 */
package com.obrara.imageframework.filter.adjust;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.ToonScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class EdgeFilter extends AllocationCache 
{	
	private ToonScript toon;
	
	public EdgeFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		toon = new ToonScript(renderScript);
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		if (super.setSize(width, height))
		{
			toon.setWidth(width-1);
			toon.setHeight(height-1);
			return true;
		}
		return false;
	}


	/**
	 * params[0] is the threshold, params[1] the quantization levels and params[2] the texel step
	 * for both axes, ceiled so 1.2 becomes 2.
	 */
	public void setParameters(float... params)
	{
		toon.setThreshold(params[0]);
		toon.setQuantizationLevels(params[1]);
		toon.setTexelWidth((long) Math.ceil(params[2]));
		toon.setTexelHeight((long) Math.ceil(params[2]));
	}	
		
	
	public void process(Allocation in, Allocation out)
	{
		// The input binding must come before run.
		toon.setInAllocation(out);
		toon.run(in);
	}

}
