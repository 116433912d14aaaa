/*
 * Adds a glow by blurring, brightening and mixing layers back into the input. The blur takes the
 * tag after this filter's own one, which is why getPassCount adds 1 to the blur's count. setSize
 * resizes the blur before the base.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.GlowBright;
import com.obrara.imageframework.GlowMix;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.ConvolveBlur;

public class GlowFilter extends AllocationCache {
	private GlowBright glowBright;
	private GlowMix glowMix;
	private ConvolveBlur glowBlur;

	public GlowFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);
		glowBright = new GlowBright(rs);
		glowMix = new GlowMix(rs);
		glowBlur = new ConvolveBlur(rs, alloc_tag + 1);
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		glowBlur.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * Needs two values. values[0] is scaled by 0.125 before reaching glowBright, so 4 becomes 0.5,
	 * while values[1] goes to glowMix unchanged.
	 */
	public void setGlow(float... values) {
		glowBright.setAmount(values[0] * 0.125f);
		glowMix.setAmount(values[1]);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		Allocation an1 = getAllocation(0);

		glowBlur.apply(aoutput, an1);
		// an1 was the blur's second argument and is overwritten with the input copy before
		// glowBright receives it.
		an1.copy2DRangeFrom(0, 0, ainput.getType().getX(), ainput.getType().getY(), ainput, 0, 0);
		glowBright.apply(aoutput, an1);
		glowMix.apply(an1, ainput);
	}

	@Override
	public int getPassCount() {
		return glowBlur.getPassCount() + 1;
	}

}
