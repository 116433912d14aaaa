package com.obrara.imageframework.filter2.effect.adjust;

import com.obrara.imageframework.filter2.Segment;
import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Skin smoothing, with the "Intensity" and "Threshold" of SoftSkinPreset.
 */
public class SkinSmoothing extends Effect {
	public SkinSmoothing() {
		super("Skin smoothing", new Segment(1f, 0f, 0.75f, 100f, "Intensity"), new Segment(1f, 0f, 0.08f, 100f, "Threshold"));
	}
}
