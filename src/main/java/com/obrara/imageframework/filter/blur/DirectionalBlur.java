/*
 * Drives one DirectionalBlurScript with near and far offsets that are scaled from a single radius,
 * first along x and then along y. apply copies input into a cached allocation and then rebinds the
 * script twice. The first binding reads output, uses the horizontal offsets and targets temp. The
 * second reads temp, uses the vertical offsets and targets input. The object reports one pass.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Float2;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.DirectionalBlurScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class DirectionalBlur extends AllocationCache {

	private DirectionalBlurScript pass;
	
	/**
	 * All four offsets stay null until setRadius is called, so setRadius must come before apply.
	 */
	private Float2 horizontalNearOffset;
	private Float2 horizontalFarOffset;	
	private Float2 verticalNearOffset;
	private Float2 verticalFarOffset;
	
	public DirectionalBlur(RenderScript rs, int passBase) {
		super(rs, passBase);
		pass = new DirectionalBlurScript(rs);
	}
	
	@Override
	public boolean setSize(int width, int height) {
		if(super.setSize(width, height)) {
			// The script is only updated when the base class accepts the size, and it gets the
			// size minus one on each axis.
			pass.setWidth(width-1);
			pass.setHeight(height-1);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void setRadius(float... radius){		
		// Only radius[0] is read. The near and far taps sit at 1.5 and 3.5 times it: a radius of 2
		// gives 3 and 7 pixels along x, and the vertical pair uses the same distances along y.
		horizontalNearOffset = new Float2(1.5f * radius[0], 0);
		horizontalFarOffset = new Float2(3.5f * radius[0], 0);
		
		verticalNearOffset = new Float2(0, 1.5f * radius[0]);
		verticalFarOffset = new Float2(0, 3.5f * radius[0]);
	}
		
	@Override
	public void apply(Allocation input, Allocation output) {				
		// temp gets a full copy of input. It is the target of the horizontal binding and the
		// source of the vertical one.
		Allocation temp = getAllocation(0);				
		temp.copy2DRangeFrom(0, 0, input.getType().getX(), input.getType().getY(), input, 0, 0);
		
		pass.setInput(output);		
		pass.setNearOffset(horizontalNearOffset);
		pass.setFarOffset(horizontalFarOffset);
		pass.setOutput(temp);	
		
		// The second binding reads temp and targets input, so it relies on the horizontal setup
		// having been done just before it.
		pass.setInput(temp);
		pass.setNearOffset(verticalNearOffset);
		pass.setFarOffset(verticalFarOffset);
		pass.setOutput(input);
	}

	@Override
	public int getPassCount() {
		return 1;
	}
}
