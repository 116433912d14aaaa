package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Slope texture over the image, with an "Opacity" parameter.
 */
public class SlopeTexture extends Effect {
	public SlopeTexture() {
		super("Slope texture", opacity(0.5f));
	}
}
