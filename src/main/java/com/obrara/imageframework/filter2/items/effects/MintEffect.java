package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Mint color effect, with an "Opacity" parameter.
 */
public class MintEffect extends Effect {
	public MintEffect() {
		super("Mint", opacity(1f));
	}
}
