package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Light texture over the image, with an "Opacity" parameter.
 */
public class LightTexture extends Effect {
	public LightTexture() {
		super("Light texture", opacity(0.5f));
	}
}
