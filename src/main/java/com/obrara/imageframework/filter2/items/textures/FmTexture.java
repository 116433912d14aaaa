package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Fm texture over the image, with an "Opacity" parameter.
 */
public class FmTexture extends Effect {
	public FmTexture() {
		super("Fm texture", opacity(0.5f));
	}
}
