/*
 * Blends a blurred copy of the image back with the original, using an intensity, a threshold and a
 * YIQ matrix. process copies in into out, blurs out with cache slot 0 as the blur's second
 * allocation, then blends out with in. The blur child sits one stage index past this filter, and
 * getPassCount adds one for that slot.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Matrix4f;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.SoftSkinBlendScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.ConvolveBlur;

public class YiqFilter extends AllocationCache
{
	private SoftSkinBlendScript softSkin;
	private ConvolveBlur blur;
	private Matrix4f yiqMatrix = new Matrix4f();
	
	public YiqFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		softSkin = new SoftSkinBlendScript(renderScript);
		blur = new ConvolveBlur(renderScript, stageCount+1);
	}
	
	@Override
	public boolean setSize(int width, int height)
	{
		blur.setSize(width, height);
		return super.setSize(width, height);
	}
	
	
	public void setParameters(float... params)
	{
		// params[0] is the blend intensity and params[1] its threshold.
		softSkin.setIntensity(params[0]);
		softSkin.setThreshold(params[1]);
		
		// Entries whose second index is 0 hold 0.299, 0.587 and 0.114, the Y weights of the
		// standard RGB to YIQ transform. Entry 3,3 is 1 and the rest of index 3 is 0, so the
		// fourth component maps to itself.
		yiqMatrix.set(0, 0, 0.299f);
		yiqMatrix.set(0, 1, 0.596f);
		yiqMatrix.set(0, 2, 0.212f);
		yiqMatrix.set(0, 3, 0.0f);

		yiqMatrix.set(1, 0, 0.587f);
		yiqMatrix.set(1, 1, -0.275f);
		yiqMatrix.set(1, 2, -0.523f);
		yiqMatrix.set(1, 3, 0.0f);

		yiqMatrix.set(2, 0, 0.114f);
		yiqMatrix.set(2, 1, -0.321f);
		yiqMatrix.set(2, 2, 0.311f);
		yiqMatrix.set(2, 3, 0.0f);

		yiqMatrix.set(3, 0, 0.0f);
		yiqMatrix.set(3, 1, 0.0f);
		yiqMatrix.set(3, 2, 0.0f);
		yiqMatrix.set(3, 3, 1.0f);		
		
		softSkin.setYiqMatrix(yiqMatrix);
	}

	
	public void process(Allocation in, Allocation out)
	{
		Allocation matrix = getAllocation(0);	
		// The blur works on out, so in still holds the original when the blend runs.
		out.copyFrom(in);
		blur.apply(out, matrix);
		softSkin.softSkinBlend(out, in);
	}


	@Override
	public int getPassCount()
	{
		return blur.getPassCount() + 1;
	}
}
