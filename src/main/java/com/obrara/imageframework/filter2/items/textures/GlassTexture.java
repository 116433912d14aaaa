package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Glass texture over the image, with an "Opacity" parameter.
 */
public class GlassTexture extends Effect {
	public GlassTexture() {
		super("Glass texture", opacity(0.5f));
	}
}
