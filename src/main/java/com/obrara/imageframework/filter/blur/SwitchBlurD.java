/*
 * Picks one of five RGB erosion stages with an integer mode taken from the radius, and runs it as
 * a vertical step and then a horizontal step, all through runKernel. No cached allocation is used.
 * The vertical step goes from input to output and the horizontal step from output back to input.
 * Mode 0 behaves like 1, and any value outside 0 to 5 falls back to the radius-four stage.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.RgbErosionRadiusFive;
import com.obrara.imageframework.RgbErosionRadiusFour;
import com.obrara.imageframework.RgbErosionRadiusOne;
import com.obrara.imageframework.RgbErosionRadiusThree;
import com.obrara.imageframework.RgbErosionRadiusTwo;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class SwitchBlurD extends AllocationCache {
	
	/**
	 * Holds the selector for the switch in apply. It is 0 until setRadius runs, and 0 selects the
	 * radius-one stage.
	 */
	private int mode;
	private RgbErosionRadiusOne radiusOneStage;
	private RgbErosionRadiusFour radiusFourStage;
	private RgbErosionRadiusThree radiusThreeStage;
	private RgbErosionRadiusTwo radiusTwoStage;
	private RgbErosionRadiusFive radiusFiveStage;
	
	public SwitchBlurD(RenderScript rs, int passBase) {
		super(rs, passBase);
		
		// All five stages are built up front, so changing the mode later needs no new scripts and
		// no resize.
		radiusOneStage = new RgbErosionRadiusOne(rs);
		radiusTwoStage = new RgbErosionRadiusTwo(rs);
		radiusThreeStage = new RgbErosionRadiusThree(rs);
		radiusFourStage = new RgbErosionRadiusFour(rs);
		radiusFiveStage = new RgbErosionRadiusFive(rs);
	}
	
	@Override
	public boolean setSize(int width, int height) {
		if(super.setSize(width, height)) {
			// Every stage is sized, not just the current one, so switching modes after setSize
			// works. Each gets the size minus one on each axis, and only when the base class
			// accepts the size.
			radiusOneStage.setWidth(width-1);
			radiusOneStage.setHeight(height-1);
			
			radiusTwoStage.setWidth(width-1);
			radiusTwoStage.setHeight(height-1);
			
			radiusThreeStage.setWidth(width-1);
			radiusThreeStage.setHeight(height-1);
			
			radiusFourStage.setWidth(width-1);
			radiusFourStage.setHeight(height-1);
			
			radiusFiveStage.setWidth(width-1);
			radiusFiveStage.setHeight(height-1);
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void setRadius(float... radius){	
		// radius[0] is truncated toward zero: 4.99 gives mode 4, and -3 falls to the default
		// radius-four stage.
		mode = (int) radius[0];
	}
	
	@Override
	public void apply(Allocation input, Allocation output) {
		switch(mode){
		case 0:
		case 1:
			// The vertical step writes output from input, and the horizontal step overwrites input
			// from output. Output therefore ends up holding the intermediate and input the result.
			radiusOneStage.setInAllocation(input);
			radiusOneStage.setVertical(true);
			radiusOneStage.runKernel(output);
			
			radiusOneStage.setInAllocation(output);
			radiusOneStage.setVertical(false);
			radiusOneStage.runKernel(input);
			break;
		case 2:
			radiusTwoStage.setInAllocation(input);
			radiusTwoStage.setVertical(true);
			radiusTwoStage.runKernel(output);
			
			radiusTwoStage.setInAllocation(output);
			radiusTwoStage.setVertical(false);
			radiusTwoStage.runKernel(input);
			break;
		case 3:
			radiusThreeStage.setInAllocation(input);
			radiusThreeStage.setVertical(true);
			radiusThreeStage.runKernel(output);
			
			radiusThreeStage.setInAllocation(output);
			radiusThreeStage.setVertical(false);
			radiusThreeStage.runKernel(input);
			break;
		case 4:			
			radiusFourStage.setInAllocation(input);
			radiusFourStage.setVertical(true);
			radiusFourStage.runKernel(output);
			
			radiusFourStage.setInAllocation(output);
			radiusFourStage.setVertical(false);
			radiusFourStage.runKernel(input);
			break;
		case 5:
			radiusFiveStage.setInAllocation(input);
			radiusFiveStage.setVertical(true);
			radiusFiveStage.runKernel(output);
			
			radiusFiveStage.setInAllocation(output);
			radiusFiveStage.setVertical(false);
			radiusFiveStage.runKernel(input);
			break;
		default:			
			// Out-of-range modes reuse the radius-four stage, so case 4 and the default must stay
			// identical if either one changes.
			radiusFourStage.setInAllocation(input);
			radiusFourStage.setVertical(true);
			radiusFourStage.runKernel(output);
			
			radiusFourStage.setInAllocation(output);
			radiusFourStage.setVertical(false);
			radiusFourStage.runKernel(input);
			break;
		}
	}
}
