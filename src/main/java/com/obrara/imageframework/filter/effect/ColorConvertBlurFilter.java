/*
 * Blurs a snapshot of the input and color-converts it back into the input. The blur child sits one
 * stage index past this filter, and getPassCount adds one for the snapshot slot.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.ColorConvertScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.LongOffsetBlur;

public class ColorConvertBlurFilter extends AllocationCache
{
	private ColorConvertScript colorConverter;
	private LongOffsetBlur blurStage;
	
	public ColorConvertBlurFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		colorConverter = new ColorConvertScript(renderScript);
		blurStage = new LongOffsetBlur(renderScript, stageCount + 1);
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		// The child is resized before the base check, so it follows every size even when the base
		// returns false.
		blurStage.setSize(width, height);
		return super.setSize(width, height);
	}
	
	public void setParameters(float... params)
	{
		// params[0] is the conversion intensity and params[1] the blur radius.
		blurStage.setRadius(new float[] { params[1] });
		colorConverter.setIntensity(params[0]);
	}

	
	public void process(Allocation in, Allocation out)
	{
		Allocation matrix = getAllocation(0);
		// Copying first keeps in intact until convert writes from the blurred snapshot back into
		// it; out is passed as the blur's second allocation.
		matrix.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);
		blurStage.apply(matrix, out);
		colorConverter.convert(matrix, in);
	}

	@Override
	public int getPassCount()
	{
		return blurStage.getPassCount() + 1;
	}
}
