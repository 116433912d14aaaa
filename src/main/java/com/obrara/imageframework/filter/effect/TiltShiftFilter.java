/*
 * Blurs with a color blur, copies the input into the output, then runs a tilt-shift kernel over
 * the input with that copy bound as the kernel's input. The focus center is the image midpoint and
 * the radius is fixed at 10, both set in setParameters, so setSize must come first for the center
 * to match the image.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Float2;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.TiltShiftScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.ColorBlurFilter;

public class TiltShiftFilter extends AllocationCache
{
	private TiltShiftScript tiltShift;
	private ColorBlurFilter colorBlur;
	
	public TiltShiftFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		tiltShift = new TiltShiftScript(renderScript);
		colorBlur = new ColorBlurFilter(renderScript, stageCount);
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		// Sized regardless of the base result.
		colorBlur.setSize(width, height);
		
		if (super.setSize(width, height))
		{
			// This kernel receives the full width and height, not the largest coordinates.
			tiltShift.setWidth(width);
			tiltShift.setHeight(height);
			return true;
		}
		return false;
	}
	
	public void setParameters(float... params)
	{
		tiltShift.setIntensity(params[0]);
		colorBlur.setParams(new float[] { params[1]});
		// Width 1080 and height 1920 give a center of (540, 960); float division keeps half pixels
		// for odd sizes.
		tiltShift.setCenter(new Float2(width/2f, height/2f));
		tiltShift.setRadius(10.0f);
	}

	
	public void process(Allocation in, Allocation out)
	{
		colorBlur.process(in, out);

		out.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);
				
		tiltShift.setInAllocation(out);
		tiltShift.run(in);
	}


	@Override
	public int getPassCount()
	{
		// Only the color blur's passes are counted; the color blur shares this filter's stage
		// index.
		return colorBlur.getPassCount();
	}
}
