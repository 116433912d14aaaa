package com.inapp.billing.service.util;

/**
 * Stand-in for the billing helper's Purchase (of Google's billing sample): a completed purchase of
 * one item.
 */
public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
