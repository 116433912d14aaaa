/*
 * Picks one of five dilation stages with an integer mode taken from the radius, and runs it as a
 * vertical step and then a horizontal step. Each apply copies input into a cached allocation. The
 * vertical step reads output and targets that copy, and the horizontal step reads the copy and
 * targets input. Mode 0 behaves like 1, and any value outside 0 to 5 falls back to the radius-four
 * stage.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.DilationRadiusFiveScript;
import com.obrara.imageframework.DilationRadiusFourScript;
import com.obrara.imageframework.DilationRadiusOneScript;
import com.obrara.imageframework.DilationRadiusThreeScript;
import com.obrara.imageframework.DilationRadiusTwoScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class SwitchBlurA extends AllocationCache {

	private DilationRadiusOneScript radiusOneStage;
	private DilationRadiusTwoScript radiusTwoStage;
	private DilationRadiusThreeScript radiusThreeStage;
	private DilationRadiusFourScript radiusFourStage;
	private DilationRadiusFiveScript radiusFiveStage;
	
	/**
	 * Holds the selector for the switch in apply. It is 0 until setRadius runs, and 0 selects the
	 * radius-one stage.
	 */
	private int mode;
	
	public SwitchBlurA(RenderScript rs, int passBase) {
		super(rs, passBase);
		
		// All five stages are built up front, so changing the mode later needs no new scripts and
		// no resize.
		radiusOneStage = new DilationRadiusOneScript(rs);
		radiusTwoStage = new DilationRadiusTwoScript(rs);
		radiusThreeStage = new DilationRadiusThreeScript(rs);
		radiusFourStage = new DilationRadiusFourScript(rs);
		radiusFiveStage = new DilationRadiusFiveScript(rs);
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
		// radius[0] is truncated toward zero: 2.9 gives mode 2, -0.5 gives mode 0 (radius one),
		// and 7 falls to the default radius-four stage.
		mode = (int) radius[0];
	}
	
	@Override
	public void apply(Allocation input, Allocation output) {
		Allocation temp = getAllocation(0);
		// temp gets a full copy of input before the vertical step targets it.
		temp.copy2DRangeFrom(0, 0, input.getType().getX(), input.getType().getY(), input, 0, 0);
		
		switch(mode){
		case 0:
		case 1:
			// The vertical step takes its source from output, not input, and writes temp. The
			// horizontal step then reads temp and writes input, so the result always ends in
			// input.
			radiusOneStage.setInAllocation(output);
			radiusOneStage.setVertical(true);
			radiusOneStage.dilate(temp);
			
			radiusOneStage.setInAllocation(temp);
			radiusOneStage.setVertical(false);
			radiusOneStage.dilate(input);
			break;
		case 2:
			// Same two-step pattern with the radius-two stage. Each case differs only in which
			// stage it uses.
			radiusTwoStage.setInAllocation(output);
			radiusTwoStage.setVertical(true);
			radiusTwoStage.dilate(temp);
			
			radiusTwoStage.setInAllocation(temp);
			radiusTwoStage.setVertical(false);
			radiusTwoStage.dilate(input);
			break;
		case 3:
			radiusThreeStage.setInAllocation(output);
			radiusThreeStage.setVertical(true);
			radiusThreeStage.dilate(temp);
			
			radiusThreeStage.setInAllocation(temp);
			radiusThreeStage.setVertical(false);
			radiusThreeStage.dilate(input);
			break;
		case 4:			
			radiusFourStage.setInAllocation(output);
			radiusFourStage.setVertical(true);
			radiusFourStage.dilate(temp);
			
			radiusFourStage.setInAllocation(temp);
			radiusFourStage.setVertical(false);
			radiusFourStage.dilate(input);
			break;
		case 5:
			radiusFiveStage.setInAllocation(output);
			radiusFiveStage.setVertical(true);
			radiusFiveStage.dilate(temp);
			
			radiusFiveStage.setInAllocation(temp);
			radiusFiveStage.setVertical(false);
			radiusFiveStage.dilate(input);
			break;
		// Out-of-range modes reuse the radius-four stage, so case 4 and the default must stay
		// identical if either one changes.
		default:
			radiusFourStage.setInAllocation(output);
			radiusFourStage.setVertical(true);
			radiusFourStage.dilate(temp);
			
			radiusFourStage.setInAllocation(temp);
			radiusFourStage.setVertical(false);
			radiusFourStage.dilate(input);
			break;
		}
	}
	@Override
	public int getPassCount() {
		// One pass, for the single cached allocation used by apply.
		return 1;
	}
}
