/*
 * Blends a caller-supplied bitmap into an image through a blur, mask, mix and sharpen chain.
 * setSize sizes the nested bilateral filter and, once the base cache accepts the size, creates an
 * RGBA bitmap allocation of that size. setBitmap fills it, so setSize must run first. process
 * snapshots the input into cache slot 0, blurs through the nested filter, masks the bitmap into
 * the input, mixes the blurred result in and sharpens the input in place.
 */
package com.obrara.imageframework.filter.effect;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.obrara.imageframework.AlphaStage;
import com.obrara.imageframework.MaskScript;
import com.obrara.imageframework.MixScript;
import com.obrara.imageframework.SharpenScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.renderscript.MipmapConstants;
import com.obrara.imageframework.filter.adjust.BilateralBlurFilter;

public class BitmapInputFilter extends AllocationCache
{
	private SharpenScript sharpenStage;
	private BilateralBlurFilter bilateral;
	private MixScript mixStage;
	
	private AlphaStage alpha;
	private MaskScript maskStage;
	private Allocation bitmapAllocation;
	
	public BitmapInputFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		sharpenStage = new SharpenScript(renderScript);
		mixStage = new MixScript(renderScript);
		
		alpha = new AlphaStage(renderScript);
		maskStage = new MaskScript(renderScript);
		
		// The nested filter takes the stage index after this one, and getPassCount adds one for
		// this filter's own slot.
		bilateral = new BilateralBlurFilter(renderScript, stageCount+1);
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		// Sized before the base check, so the child follows every size given.
		bilateral.setSize(width, height);
		
		if (super.setSize(width, height))
		{
			Type.Builder builder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));

			builder.setX(width);
			builder.setY(height);
			
			Type buffer = builder.create();

			// Full mipmaps plus texture and script usage let the allocation be both sampled as a
			// texture and passed to kernels.
			bitmapAllocation = Allocation.createTyped(renderScript, buffer, MipmapConstants.MIPMAPCONTROL_FULL, Allocation.USAGE_GRAPHICS_TEXTURE | Allocation.USAGE_SCRIPT);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Reads params[1] as sharpness and params[2] as alpha; the bilateral radius is fixed at 1 and
	 * then scaled by setRadius.
	 */
	public void setParameters(float... params)
	{
		sharpenStage.setSharpness(params[1]);
		
		bilateral.setRadius(new float[] { 1 });
		
		alpha.setAlpha(params[2]);
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		// bitmapAllocation is null until setSize succeeds, and the bitmap is expected to match
		// that width and height.
		bitmapAllocation.copyFrom(bitmap);
	}
		
	public void process(Allocation in, Allocation out)
	{
		Allocation matrix = getAllocation(0);
		// The copy must happen before in is modified; the nested filter then writes luminance into
		// this snapshot and runs its kernel over out.
		matrix.copy2DRangeFrom(0, 0, in.getType().getX(), in.getType().getY(), in, 0, 0);
		bilateral.process(out, matrix);

		// Alpha is applied to the bitmap before it is masked into in.
		alpha.applyAlpha(bitmapAllocation);
		maskStage.applyMask(bitmapAllocation, in);
		mixStage.mix(out, in);
		sharpenStage.sharpen(in, in);
	}


	@Override
	public int getPassCount()
	{
		return bilateral.getPassCount() + 1;
	}
}
