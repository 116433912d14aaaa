package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Bubble texture over the image, with an "Opacity" parameter.
 */
public class BubbleTexture extends Effect {
	public BubbleTexture() {
		super("Bubble texture", opacity(0.5f));
	}
}
