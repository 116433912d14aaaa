package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Vintage texture over the image, with an "Opacity" parameter.
 */
public class VintageTexture extends Effect {
	public VintageTexture() {
		super("Vintage texture", opacity(0.5f));
	}
}
