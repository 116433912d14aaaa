package com.obrara.imageframework.filter2.items.effects;

import com.obrara.imageframework.filter2.filter.Effect;

/**
 * Cocktail color effect, with an "Opacity" parameter.
 */
public class CocktailEffect extends Effect {
	public CocktailEffect() {
		super("Cocktail", opacity(1f));
	}
}
