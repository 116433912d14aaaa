/*
 * Builds its effect from a long-offset blur on a copy of the input, an inversion of that copy, an
 * alpha stage on the input, a composite of the copy with the input, and a final opacity-removal
 * step on the input. Output is only given to LongOffsetBlur as its second allocation. The last
 * three steps are all called on input. Two radii drive it: radius[0] goes to the alpha stage and
 * radius[1] to the long-offset blur.
 */
package com.obrara.imageframework.filter.blur;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.AlphaStage;
import com.obrara.imageframework.ColorInvertScript;
import com.obrara.imageframework.Compositor;
import com.obrara.imageframework.RemoveOpacity;
import com.obrara.imageframework.filter.renderscript.AllocationCache;

public class CompositeBlur extends AllocationCache {

	private ColorInvertScript preStage;
	private LongOffsetBlur longOffsetBlur;
	private AlphaStage alphaStage;
	private Compositor compositor;
	private RemoveOpacity colorStage;
	
	
	public CompositeBlur(RenderScript rs, int passBase) {
		super(rs, passBase);
		
		preStage = new ColorInvertScript(rs);
		alphaStage = new AlphaStage(rs);			
		compositor = new Compositor(rs);
		colorStage = new RemoveOpacity(rs);
		
		// LongOffsetBlur starts at passBase+1 because passBase is kept for this object's cached
		// allocation, which is why getPassCount adds one.
		longOffsetBlur = new LongOffsetBlur(rs, passBase + 1);
	}
	
	@Override
	public boolean setSize(int width, int height) {
		longOffsetBlur.setSize(width, height);
		return super.setSize(width, height);
	}
	
	@Override
	public void setRadius(float... radius) {
		// At least two radii are required. With a one-element array, reading radius[1] throws
		// ArrayIndexOutOfBoundsException after the alpha stage has already been updated.
		alphaStage.setRadius(radius[0]);
						
		longOffsetBlur.setRadius(radius[1]);
	}

	@Override
	public void apply(Allocation input, Allocation output) {
		// temp snapshots the full input extent so that the blur and the inversion work on a copy
		// while input is changed by the alpha stage.
		Allocation temp = getAllocation(0);
		temp.copy2DRangeFrom(0, 0, input.getType().getX(), input.getType().getY(), input, 0, 0);
		
        longOffsetBlur.apply(temp, output);
        
		// The inversion runs after the blur has used temp. Moving it earlier would change what
		// both the blur and the compositor read from temp.
		preStage.invert(temp);	
		
		alphaStage.apply(input);
        
        compositor.composite(temp, input);
        // Opacity removal comes last so that it acts on the composited result in input.
        colorStage.forEachRemoveOpacity(input);	
	}

	@Override
	public int getPassCount() {
		return longOffsetBlur.getPassCount() + 1;
	}
}
