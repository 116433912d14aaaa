package com.inapp.billing.service.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing helper's Inventory (of Google's billing sample): the items owned.
 */
public class Inventory {
	private final List<String> ownedSkus;

	Inventory(List<String> ownedSkus) {
		this.ownedSkus = new ArrayList<String>(ownedSkus);
	}

	public boolean hasPurchase(String sku) {
		return ownedSkus.contains(sku);
	}
}
