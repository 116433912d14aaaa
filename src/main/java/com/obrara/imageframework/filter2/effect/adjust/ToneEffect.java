package com.obrara.imageframework.filter2.effect.adjust;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Tone blend over the image, with an "Opacity" parameter.
 */
public class ToneEffect extends Effect {
	public ToneEffect() {
		super("Tone", opacity(1f));
	}
}
