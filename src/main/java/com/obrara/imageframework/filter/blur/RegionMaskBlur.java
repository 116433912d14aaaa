/*
 * Builds a per-pixel float weight mask that is 0 inside the given rectangles and rises to 1 over
 * radius pixels outside them, then applies a convolution blur and hands the mask to
 * OutFocusVertical. setRegions must run after every accepted setSize, because until it does, apply
 * returns at once. The mask array, the GPU allocation and the feather radius are all rebuilt when
 * the size changes.
 */
package com.obrara.imageframework.filter.blur;

import android.graphics.RectF;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.obrara.imageframework.OutFocusVertical;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.renderscript.MipmapConstants;

import java.util.Arrays;

public class RegionMaskBlur extends AllocationCache {

	private ConvolveBlur convolveStage;
	private OutFocusVertical maskStage;
	
	/**
	 * One F32 value per pixel, rebuilt in setSize and filled from weights in setRegions.
	 */
	private Allocation maskAllocation;
	
	/**
	 * Host copy of the mask, row-major with index y*width + x. weightsReady is true only once it
	 * has been uploaded for the current size.
	 */
	private float[] weights;	
	private boolean weightsReady;
	
	/**
	 * Feather width in pixels. It is 60 at construction and rescaled from the width in setSize.
	 */
	private float radius = 60f;
		
	
	public RegionMaskBlur(RenderScript rs, int passBase) {
		super(rs, passBase);	
		maskStage = new OutFocusVertical(rs);
		// The convolve stage is given the same passBase as this object.
		convolveStage = new ConvolveBlur(rs, passBase);
	}
	
	@Override
	public boolean setSize(int width, int height) {
		
		// The convolve stage is resized before the base-class check, so it is updated even when
		// this object's own setSize returns false.
		convolveStage.setSize(width, height);
		
		if(super.setSize(width, height)) {
			// A new size invalidates the old mask until setRegions is called again.
			weightsReady = false;	
        	// The radius scales with the width: 720 pixels wide gives 60, and 1080 gives 90.
        	radius = 60 * (width/720f);
			// The cast selects the varargs overload with a null array. The override body is empty,
			// so the null is never read.
			setRadius((float[]) null);
			
			Type.Builder builder = new Type.Builder(renderScript, Element.F32(renderScript));
			builder.setX(width);
			builder.setY(height);
			
			maskAllocation = Allocation.createTyped(renderScript, builder.create(), MipmapConstants.MIPMAPCONTROL_FULL, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE);
			
			maskStage.setMixAllocation(maskAllocation);
			
			return true;
		}
		
		return false;
	}
	
	
	@Override
	public void setRadius(float... radius) {
	}
	
	public void setRegions(RectF[] regions) {
		
		// A null or empty array leaves the previous mask and weightsReady unchanged.
		if(regions == null || regions.length == 0) {
			return;
		}

		// The array is reallocated only when the pixel count differs. Otherwise it is reused and
		// reset to 1 just below.
		if(weights == null || weights.length != width * height) {
			weights = new float[width * height];
		}
		
		Arrays.fill(weights, 1.0f);
			
		for (RectF region : regions){
			
			// Each rectangle is grown by radius on every side and clamped to the image. A left
			// edge of 10 with radius 60 starts at x 0. The loops below treat the end values as
			// exclusive.
			int startPixelX =  (int)Math.max(0, region.left - radius);
			int startPixelY =  (int)Math.max(0, region.top - radius);
			int endPixelX = (int)Math.min(width-1, region.right + radius);
			int endPixelY = (int)Math.min(height-1, region.bottom + radius);

			for(int y = startPixelY; y < endPixelY; y++) {
				for(int x = startPixelX; x < endPixelX; x++) {
					
					// Pixels already at 0 stay 0 under multiplication, so they are skipped. Where
					// rectangles overlap, their falloffs multiply and the lowest weight wins.
					if(weights[y*width + x] == 0) {
						continue;
					}
										
					weights[y*width + x] *= computeFalloff(region, x, y);
				}
			}
		}
		
		// Uploads the finished weights and rebinds the mask to the stage before marking them
		// ready.
		maskAllocation.copyFrom(weights);		
		maskStage.setMixAllocation(maskAllocation);
		
		weightsReady = true;
	}
	
	// 0 inside the rect, rising linearly to 1 at radius pixels away from it
	private float computeFalloff(RectF rect, int x, int y) {	
	
		float value = 0f;
		
		if(rect.contains(x, y)) {						
			value = 0;
		} else {
			// Gives the distance outside the rectangle on each axis, which is 0 when the pixel
			// lies within that axis's span. Corners fall off radially: dx 30 and dy 40 give a
			// distance of 50, and with radius 60 the weight is 50/60, about 0.83.
			float distanceX = Math.max(Math.max(rect.left - x, x - rect.right), 0);
			float distanceY = Math.max(Math.max(rect.top - y, y - rect.bottom), 0);
			float distance = (float) (Math.hypot(distanceX, distanceY));
			float radiusPX = radius;
			// Distances of radius or more are clamped, so the weight tops out at exactly 1.
			value = Math.min(distance, radiusPX)/radiusPX;
		}
		
		return value;
	}
	
	@Override
	public void apply(Allocation input, Allocation output) {
		// Nothing runs until a mask exists for the current size.
		if(!weightsReady) {
			return;
		}
		
		Allocation temp = getAllocation(0);		
		
		// ConvolveBlur leaves its result in its first argument, so output becomes the blurred
		// image and temp only serves as scratch.
		convolveStage.apply(output, temp);
		
		// The stage reads the blurred output together with the mask set earlier, and writes into
		// input.
		maskStage.setInAllocation(output);
		maskStage.forEachOutFocus(input);
	}

	@Override
	public int getPassCount() {
		// Reports only the convolve stage's count.
		return convolveStage.getPassCount();
	}
}
