package com.obrara.imageframework.filter2.items.textures;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Meteor texture over the image, with an "Opacity" parameter.
 */
public class MeteorTexture extends Effect {
	public MeteorTexture() {
		super("Meteor texture", opacity(0.5f));
	}
}
