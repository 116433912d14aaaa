package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Paint texture over the image, with an "Opacity" parameter.
 */
public class PaintTexture extends Effect {
	public PaintTexture() {
		super("Paint texture", opacity(0.5f));
	}
}
