package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Film texture over the image, with an "Opacity" parameter.
 */
public class FilmTexture extends Effect {
	public FilmTexture() {
		super("Film texture", opacity(0.5f));
	}
}
