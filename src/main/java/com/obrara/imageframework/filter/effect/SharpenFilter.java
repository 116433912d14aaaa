/*
 * Sharpens an image after mixing in a bilateral-blurred copy. process snapshots the input into
 * cache slot 0, lets the nested filter write luminance there and run its kernel over out, mixes
 * out into the input and sharpens the input in place.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.MixScript;
import com.obrara.imageframework.SharpenScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.adjust.BilateralBlurFilter;

public class SharpenFilter extends AllocationCache
{
	private SharpenScript sharpenStage;
	private BilateralBlurFilter bilateral;
	private MixScript mixStage;
	
	public SharpenFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		sharpenStage = new SharpenScript(renderScript);
		mixStage = new MixScript(renderScript);
		// One stage index past this filter; getPassCount adds one for the snapshot slot.
		bilateral = new BilateralBlurFilter(renderScript, stageCount+1);
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		// The child is sized before the base check, whatever it returns.
		bilateral.setSize(width, height);
		return super.setSize(width, height);
	}
	
	public void setParameters(float... params)
	{
		// Only params[1] is read; the radius is fixed at 1 and then scaled by setRadius.
		sharpenStage.setSharpness(params[1]);
		
		bilateral.setRadius(new float[] { 1 });
	}

	
	public void process(Allocation in, Allocation out)
	{
		Allocation matrix = getAllocation(0);
		// The snapshot must be taken before in is changed by the mix and sharpen steps.
		matrix.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);
		bilateral.process(out, matrix);
		mixStage.mix(out, in);
		sharpenStage.sharpen(in, in);
	}


	@Override
	public int getPassCount()
	{
		return bilateral.getPassCount() + 1;
	}
}
