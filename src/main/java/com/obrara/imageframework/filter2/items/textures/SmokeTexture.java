package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Smoke texture over the image, with an "Opacity" parameter.
 */
public class SmokeTexture extends Effect {
	public SmokeTexture() {
		super("Smoke texture", opacity(0.5f));
	}
}
