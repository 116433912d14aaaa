/*
 * Configures two LongOffsetStage instances with four integer offsets each, at one to four times
 * the radius: the first stage along y and the second along x. apply binds the first stage from
 * input to output and the second from output back to input. Only radius[0] is read, and this class
 * requests no cached allocation in apply.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Long2;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.LongOffsetStage;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class LongOffsetBlur extends AllocationCache {

	/**
	 * stageOne receives the y offsets and stageTwo the x offsets, both set in setRadius.
	 */
	private LongOffsetStage stageOne;
	private LongOffsetStage stageTwo;
	
	
	public LongOffsetBlur(RenderScript rs, int passBase) {
		super(rs, passBase);
		
		stageOne = new LongOffsetStage(rs);
		stageTwo = new LongOffsetStage(rs);
	}
	
	@Override
	public boolean setSize(int width, int height) {
		if(super.setSize(width, height)) {
			// Both stages are only updated when the base class accepts the size, and each gets the
			// size minus one on each axis.
			stageOne.setWidth(width-1);
			stageOne.setHeight(height-1);
			
			stageTwo.setWidth(width-1);
			stageTwo.setHeight(height-1);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void setRadius(float... radius){	
		Long2[] offsetArray = new Long2[4];		
		Long2[] horizontalOffsetArray = new Long2[4];		
		
		// Each multiple is computed in float and then truncated by the long cast. A radius of 2.6
		// gives y offsets 2, 5, 7 and 10, not 2, 4, 6 and 8. A radius below 1 makes the first
		// offset 0.
		offsetArray[0] = new Long2(0, (long) radius[0]);
		offsetArray[1] = new Long2(0, (long) (2*radius[0]));		
		offsetArray[2] = new Long2(0, (long) (3*radius[0]));
		offsetArray[3] = new Long2(0, (long) (4*radius[0]));
		
		// The x offsets use the same truncated multiples as the y offsets, so both stages reach
		// the same distances.
		horizontalOffsetArray[0] = new Long2((long)  radius[0], 0);
		horizontalOffsetArray[1] = new Long2((long) (2*radius[0]), 0);		
		horizontalOffsetArray[2] = new Long2((long) (3*radius[0]), 0);
		horizontalOffsetArray[3] = new Long2((long) (4*radius[0]), 0);
		
		stageOne.setFirstOffset(offsetArray[0]);
		stageOne.setSecondOffset(offsetArray[1]);		
		stageOne.setThirdOffset(offsetArray[2]);
		stageOne.setFourthOffset(offsetArray[3]);
		
		stageTwo.setFirstOffset(horizontalOffsetArray[0]);
		stageTwo.setSecondOffset(horizontalOffsetArray[1]);		
		stageTwo.setThirdOffset(horizontalOffsetArray[2]);
		stageTwo.setFourthOffset(horizontalOffsetArray[3]);
	}
	
	@Override
	public void apply(Allocation input, Allocation output) {
        // stageOne is bound input to output and stageTwo output to input, so the two stages
        // ping-pong and the y stage's target is the x stage's source.
        stageOne.setInput(input);
        stageOne.setOutput(output);

        stageTwo.setInput(output);
        stageTwo.setOutput(input);
	}
}
