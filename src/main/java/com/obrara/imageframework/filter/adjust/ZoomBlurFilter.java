/*
 * Drives a zoom kernel whose sampling offsets run from a negative minimum to a positive maximum in
 * proportion to the image size. The kernel takes the second allocation as input and is run over
 * the first.
 */
package com.obrara.imageframework.filter.adjust;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Int2;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.ZoomScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class ZoomBlurFilter extends AllocationCache
{
	private ZoomScript zoomStage;
	
	public ZoomBlurFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		zoomStage = new ZoomScript(renderScript);
	}
	
	@Override
	public boolean setSize(int width, int height) 
	{
		if (super.setSize(width, height))
		{
			// The kernel gets the largest pixel coordinates rather than the size.
			zoomStage.setWidth(width - 1);
			zoomStage.setHeight(height - 1);
			return true;
		}
		return false;
	}

	public void setParameters(float... params)
	{	
		// offsets are scaled from a 768x1024 reference size
		int x = (int) Math.floor((float) width / 768 * -params[0]);
        int y = (int) Math.floor((float) height / 1024 * -params[0]);
		
        int sizeX = (int) Math.floor((float) width / 768 * params[0]);
        int sizeY = (int) Math.floor((float) height / 1024 * params[0]);
        
        zoomStage.setMinOffset(new Int2(x, y));
        zoomStage.setMaxOffset(new Int2(sizeX, sizeY));
	}

	public void process(Allocation in, Allocation out)
	{
		zoomStage.setInAllocation(out);
		zoomStage.run(in);
	}
}
