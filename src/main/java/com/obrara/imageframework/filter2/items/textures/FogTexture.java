package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Fog texture over the image, with an "Opacity" parameter.
 */
public class FogTexture extends Effect {
	public FogTexture() {
		super("Fog texture", opacity(0.5f));
	}
}
