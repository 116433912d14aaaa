/*
 * Builds a layered detail effect from three blur filters and a chain of alpha, blend, composite
 * and tone stages that all end on the input allocation. The child filters take consecutive
 * allocation tags after two slots kept for this filter. getPassCount reports the same total, so a
 * parent can place its own children after this range. setSize resizes each child before the base,
 * setDetail sets the stage parameters, and apply runs the fixed sequence.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.AlphaStage;
import com.obrara.imageframework.Compositor;
import com.obrara.imageframework.DetailBlend;
import com.obrara.imageframework.ToneStage;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.blur.ColorBlurFilter;
import com.obrara.imageframework.filter.blur.PairedBlur;
import com.obrara.imageframework.filter.blur.SwitchBlurC;

public class DetailStackFilter extends AllocationCache {
	private Compositor detailMix;
	private AlphaStage detailScale;
	private DetailBlend detailBlend;
	private Compositor detailMix2;
	private AlphaStage detailScale2;
	private ToneStage detailTone;

	private PairedBlur blurKernelA;
	private SwitchBlurC blurKernelB;
	private ColorBlurFilter blurKernelC;

	public DetailStackFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);

		detailMix = new Compositor(rs);
		detailScale = new AlphaStage(rs);
		detailBlend = new DetailBlend(rs);
		detailMix2 = new Compositor(rs);
		detailScale2 = new AlphaStage(rs);
		detailTone = new ToneStage(rs);
		// Tags are laid out back to back. With alloc_tag 10 and a blurKernelA count of 2,
		// blurKernelA starts at 12 and blurKernelB at 14; if blurKernelB reports 1, blurKernelC
		// starts at 15.
		blurKernelA = new PairedBlur(rs, alloc_tag + 2);
		blurKernelB = new SwitchBlurC(rs, alloc_tag + 2 + blurKernelA.getPassCount());
		blurKernelC = new ColorBlurFilter(rs, alloc_tag + 2 + blurKernelA.getPassCount() + blurKernelB.getPassCount());
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		blurKernelB.setSize(newWidth, newHeight);
		blurKernelC.setSize(newWidth, newHeight);
		blurKernelA.setSize(newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * Only values[0] is read, as the alpha of detailScale2; every blur radius and the alpha of
	 * detailScale are fixed.
	 */
	public void setDetail(float... values) {
		detailScale2.setAlpha(values[0]);
		blurKernelB.setRadius(3.0f);
		blurKernelC.setParams(7.0f);
		blurKernelA.setRadius(5.0f, 5.0f);
		detailScale.setAlpha(0.7f);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		Allocation an1 = getAllocation(0);
		an1.copy2DRangeFrom(0, 0, ainput.getType().getX(), ainput.getType().getY(), ainput, 0, 0);

		Allocation an2 = getAllocation(1);

		detailScale2.applyAlpha(allocations[1]);
		blurKernelA.apply(an1, an2);
		detailScale.applyAlpha(an1);

		// an2 was just given to blurKernelA, so it is refilled with the input before blurKernelC
		// receives it.
		an2.copy2DRangeFrom(0, 0, ainput.getType().getX(), ainput.getType().getY(), ainput, 0, 0);

		blurKernelB.apply(ainput, aoutput);
		blurKernelC.process(ainput, an2);

		// The closing four stages all take ainput as their last argument, each paired with a
		// different cached allocation or with an1, and they run in this fixed order.
		detailMix.composite(allocations[0], ainput);
		detailBlend.apply(an1, ainput);

		detailMix2.composite(allocations[1], ainput);
		detailTone.apply(allocations[2], ainput);
	}

	@Override
	public int getPassCount() {
		// Matches the tag layout in the constructor: two slots of its own plus the counts of all
		// three blurs.
		return blurKernelA.getPassCount() + 2 + blurKernelB.getPassCount() + blurKernelC.getPassCount();
	}
}
