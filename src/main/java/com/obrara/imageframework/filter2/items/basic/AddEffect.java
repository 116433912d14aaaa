package com.obrara.imageframework.filter2.items.basic;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Menu item that adds an effect; no parameters.
 */
public class AddEffect extends Effect {
	public AddEffect() {
		super("Add effect");
	}
}
