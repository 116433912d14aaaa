/*
 * Splits the image into three hue-rotated channel passes and folds two of them back into the
 * input. setSplit must run before apply, because it loads each pass with the shared YIQ matrices,
 * a center, an angle and a weight. apply copies the input into a cached allocation. It then runs
 * the three passes against allocations[0], each with a different target, and finishes with two
 * merges into ainput.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.ChannelMerge;
import com.obrara.imageframework.ChannelPass;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.renderscript.color.HueRotateFilter;

public class ChromaticSplitFilter extends AllocationCache {
	private ChannelPass[] channelPasses;
	private ChannelMerge mergeA;
	private ChannelMerge mergeB;

	public ChromaticSplitFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);

		channelPasses = new ChannelPass[] { new ChannelPass(rs), new ChannelPass(rs), new ChannelPass(rs) };
		mergeA = new ChannelMerge(rs);
		mergeB = new ChannelMerge(rs);
	}

	@Override
	public boolean setSize(int newWidth, int newHeight) {
		return super.setSize(newWidth, newHeight);
	}

	/**
	 * Needs at least two values. values[0] shifts all three centers by values[0] - 0.4, so 0.5
	 * gives centers 0.57, 0.47 and 0.30. values[1] is in degrees, taken modulo 360 and turned into
	 * radians, so 450 gives 90 degrees, about 1.571. All three passes share that angle and differ
	 * only in center and weight.
	 */
	public void setSplit(float... values) {
		final float scurve = values[0] - 0.4f;

		channelPasses[0].setRgbToYiq(HueRotateFilter.mMatrixRGBToYIQ);
		channelPasses[0].setYiqToRgb(HueRotateFilter.mMatrixYIQToRGB);
		channelPasses[0].setCenter(0.47f + scurve);
		channelPasses[0].setAngle((float) (((values[1] % 360.f) * Math.PI) / 180.0));
		channelPasses[0].setWeight(0.2f);

		channelPasses[1].setRgbToYiq(HueRotateFilter.mMatrixRGBToYIQ);
		channelPasses[1].setYiqToRgb(HueRotateFilter.mMatrixYIQToRGB);
		channelPasses[1].setCenter(0.37f + scurve);
		channelPasses[1].setAngle((float) (((values[1] % 360.f) * Math.PI) / 180.0));
		channelPasses[1].setWeight(0.6f);

		channelPasses[2].setRgbToYiq(HueRotateFilter.mMatrixRGBToYIQ);
		channelPasses[2].setYiqToRgb(HueRotateFilter.mMatrixYIQToRGB);
		channelPasses[2].setCenter(0.20f + scurve);
		channelPasses[2].setAngle((float) (((values[1] % 360.f) * Math.PI) / 180.0));
		channelPasses[2].setWeight(0.9f);
	}

	public void apply(Allocation ainput, Allocation aoutput) {
		Allocation an1 = getAllocation(0);
		// The copy is taken before channelPasses[0] is handed ainput, so an1 holds the input as it
		// came in.
		an1.copy2DRangeFrom(0, 0, ainput.getType().getX(), ainput.getType().getY(), ainput, 0, 0);

		channelPasses[0].apply(allocations[0], ainput);
		channelPasses[1].apply(allocations[0], an1);
		channelPasses[2].apply(allocations[0], aoutput);

		mergeA.apply(an1, ainput);
		mergeB.apply(aoutput, ainput);
	}

	/**
	 * Fixed at 2 whatever the settings are.
	 */
	@Override
	public int getPassCount() {
		return 2;
	}

}
