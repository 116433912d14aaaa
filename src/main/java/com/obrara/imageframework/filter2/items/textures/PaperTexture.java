package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Paper texture over the image, with an "Opacity" parameter.
 */
public class PaperTexture extends Effect {
	public PaperTexture() {
		super("Paper texture", opacity(0.5f));
	}
}
