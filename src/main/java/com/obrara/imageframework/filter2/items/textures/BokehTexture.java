package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Bokeh texture over the image, with an "Opacity" parameter.
 */
public class BokehTexture extends Effect {
	public BokehTexture() {
		super("Bokeh texture", opacity(0.5f));
	}
}
