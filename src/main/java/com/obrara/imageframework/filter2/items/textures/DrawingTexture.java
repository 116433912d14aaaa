package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Drawing texture over the image, with an "Opacity" parameter.
 */
public class DrawingTexture extends Effect {
	public DrawingTexture() {
		super("Drawing texture", opacity(0.5f));
	}
}
