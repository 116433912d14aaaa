package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Snow texture over the image, with an "Opacity" parameter.
 */
public class SnowTexture extends Effect {
	public SnowTexture() {
		super("Snow texture", opacity(0.5f));
	}
}
