package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Strength of the applied effect.
 */
public class EffectAdjust extends Effect {
	public EffectAdjust() {
		super("Effect adjust", opacity(1f));
	}
}
