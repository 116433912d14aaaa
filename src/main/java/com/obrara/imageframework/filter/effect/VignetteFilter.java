/*
 * Builds a vignette from a bilateral blur, a level adjustment and four blend stages. The blur
 * takes the tag after this filter's first slot and the level filter follows it, and getPassCount
 * adds the same pieces. apply saves the input and blurs it. It then runs the level script on
 * ainput and finishes with four stages, each given ainput as its target.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.ToneStage;
import com.obrara.imageframework.VignetteA;
import com.obrara.imageframework.VignetteB;
import com.obrara.imageframework.VignetteD;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.adjust.BilateralBlurFilter;
import com.obrara.imageframework.filter.renderscript.color.LevelRangeFilter;

public class VignetteFilter extends AllocationCache {
	private VignetteA vignetteA;
	private VignetteB vignetteB;
	private ToneStage vignetteC;
	private VignetteD vignetteD;
	private BilateralBlurFilter vignetteBlur;
	private LevelRangeFilter vignetteTone;

	public VignetteFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);

		vignetteA = new VignetteA(rs);
		vignetteB = new VignetteB(rs);
		vignetteC = new ToneStage(rs);
		vignetteD = new VignetteD(rs);
		vignetteBlur = new BilateralBlurFilter(rs, alloc_tag + 1);
		vignetteTone = new LevelRangeFilter(rs, alloc_tag + 1 + vignetteBlur.getPassCount());
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		vignetteBlur.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * Only values[0] is read. It becomes the low end of the level range, with gamma 1 and high end
	 * 1, so 0.2 gives a scale of 1 / 0.8 = 1.25 in LevelRangeFilter. A value of 1 leaves a span of
	 * 0 and an infinite scale.
	 */
	public void setVignette(float... values) {
		vignetteBlur.setParameters(0.5f);
		vignetteTone.setRange(values[0], 1, 1);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		Allocation an1 = getAllocation(0);
		// an1 keeps the input from before the blur and level steps, and vignetteA receives it
		// below.
		an1.copy2DRangeFrom(0, 0, ainput.getType().getX(), ainput.getType().getY(), ainput, 0, 0);
		vignetteBlur.process(ainput, aoutput);

		// LevelRangeFilter.apply only uses its first argument, so the null output is never touched
		// and the script works on ainput alone.
		vignetteTone.apply(ainput, null);

		vignetteA.apply(an1, ainput);
		vignetteB.apply(allocations[0], ainput);
		vignetteC.apply(allocations[1], ainput);
		vignetteD.apply(allocations[2], ainput);
	}

	@Override
	public int getPassCount() {
		return vignetteBlur.getPassCount() + 1 + vignetteTone.getPassCount();
	}

}
