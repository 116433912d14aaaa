/*
 * Chains a threshold blur, a zoom blur and a color stage. This filter's own slot is stageCount,
 * the threshold blur starts at stageCount+1 and the zoom blur starts right after the threshold
 * blur's passes. That layout is why getPassCount adds one to the two children's counts.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.ColorStageScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.adjust.GaussianBlurFilter;
import com.obrara.imageframework.filter.adjust.ZoomBlurFilter;

public class TripleStageFilter extends AllocationCache
{
	private ColorStageScript colorStage;
	private GaussianBlurFilter gaussianBlur;
	private ZoomBlurFilter zoomBlur;
	
	public TripleStageFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		colorStage = new ColorStageScript(renderScript);
		gaussianBlur = new GaussianBlurFilter(renderScript, stageCount+1);
		zoomBlur = new ZoomBlurFilter(renderScript, stageCount+1 + gaussianBlur.getPassCount());
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		gaussianBlur.setSize(width, height);
		zoomBlur.setSize(width, height);
		
		return super.setSize(width, height);
	}	
	
	public void setParameters(float... params)
	{
		// The threshold blur reads params[0] and params[1] from the full array and the zoom blur
		// gets params[2], so three values are needed.
		gaussianBlur.setParameters(params);
		zoomBlur.setParameters(new float[] { params[2] });
	}	

	public void process(Allocation in, Allocation out)
	{
		Allocation matrix = getAllocation(0);
		// The threshold blur writes luminance into out and runs its kernel over in.
		gaussianBlur.process(in, out);
		
		// The snapshot is taken after the first stage, so slot 0 holds in as it stands then; the
		// zoom kernel reads it as input and runs over in.
		matrix.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);
		zoomBlur.process(in, matrix);
		colorStage.apply(allocations[0], in);
	}


	@Override
	public int getPassCount()
	{
		return gaussianBlur.getPassCount() + 1 + zoomBlur.getPassCount();
	}
}
