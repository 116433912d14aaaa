package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Petal texture over the image, with an "Opacity" parameter.
 */
public class PetalTexture extends Effect {
	public PetalTexture() {
		super("Petal texture", opacity(0.5f));
	}
}
