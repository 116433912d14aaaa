package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Water texture over the image, with an "Opacity" parameter.
 */
public class WaterTexture extends Effect {
	public WaterTexture() {
		super("Water texture", opacity(0.5f));
	}
}
