package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Raindrop texture over the image, with an "Opacity" parameter.
 */
public class RaindropTexture extends Effect {
	public RaindropTexture() {
		super("Raindrop texture", opacity(0.5f));
	}
}
