/*
 * Tints the image by running two tint stages, a composite and an opacity adjustment on the input,
 * with one of the layers hue-rotated ahead of time. setTint fixes the tint amount and rebuilds
 * that layer, and apply then uses it. The hue filter shares this filter's tag and alone sets
 * getPassCount.
 */
package com.obrara.imageframework.filter.effect;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.AdjustOpacity;
import com.obrara.imageframework.Compositor;
import com.obrara.imageframework.TintA;
import com.obrara.imageframework.TintB;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.renderscript.MipmapConstants;
import com.obrara.imageframework.filter.renderscript.color.HueRotateFilter;

public class TintStackFilter extends AllocationCache {
	private TintA tintA;
	private TintB tintB;
	private Compositor tintC;
	private AdjustOpacity tintBase;
	private HueRotateFilter tintHue;
	private Allocation tintLayer;

	public TintStackFilter(RenderScript rs, int alloc_tag) {
		super(rs, alloc_tag);

		tintA = new TintA(rs);
		tintB = new TintB(rs);
		tintC = new Compositor(rs);
		tintBase = new AdjustOpacity(rs);
		tintHue = new HueRotateFilter(rs, alloc_tag);
	}

	/**
	 * The hue rotation runs here rather than in apply, on a fresh copy of allocations[0], so each
	 * setTint call rotates the layer by its own angle. apply reuses that copy.
	 */
	public void setTint(float... values) {
		// values[0] is the tint amount and values[1] the hue angle in degrees.
		tintA.setAmount(values[0]);
		tintHue.setHueAngle(values[1]);
		// The new allocation has the same Type as allocations[0], full mipmaps and both script and
		// graphics-texture usage; each call creates another one.
		tintLayer = Allocation.createTyped(renderScript, allocations[0].getType(),
				MipmapConstants.MIPMAPCONTROL_FULL, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE);
		tintLayer.copyFrom(allocations[0]);
		// HueRotateFilter.apply only uses its first argument, so null is accepted as the output
		// and the rotation is run on tintLayer itself.
		tintHue.apply(tintLayer, null);
	}

	/**
	 * tintLayer is null until setTint has run, so setTint must come before the first apply.
	 */
	public void apply(Allocation ainput, Allocation aoutput) {
		tintA.apply(ainput);
		tintB.apply(tintLayer, ainput);
		tintC.composite(allocations[1], ainput);
		tintBase.forEachAdjustOpacity(ainput);
	}

	@Override
	public int getPassCount() {
		return tintHue.getPassCount();
	}
}
