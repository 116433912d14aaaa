package com.inapp.billing.service.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the in-app billing helper (the IabHelper of Google's billing sample, not served
 * here). It answers unpaid: setup succeeds, nothing is owned, and a purchase never completes (it
 * ends in BILLING_UNAVAILABLE), unless a test marked the item paid with setPaidForTest.
 */
public class BillingHelper {
	/** Billing response codes (IabHelper.BILLING_RESPONSE_RESULT_*). */
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;

	private static final List<String> paidForTest = new ArrayList<String>();

	public interface OnSetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	/** The public key would check purchase signatures; the stand-in signs nothing. */
	public BillingHelper(Context context, String base64PublicKey) {
	}

	/**
	 * Test hook, for tests only (nothing in the app calls it): the given items count as paid, so
	 * they are owned and a purchase of one of them completes. A call with none clears the list.
	 */
	public static synchronized void setPaidForTest(String... skus) {
		paidForTest.clear();
		paidForTest.addAll(Arrays.asList(skus));
	}

	/** The items a test marked paid; the stand-in billing service lists them as owned. */
	public static synchronized List<String> getPaidForTest() {
		return new ArrayList<String>(paidForTest);
	}

	public void startSetup(OnSetupFinishedListener listener) {
		listener.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
	}

	public void queryInventory(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful."),
				new Inventory(getPaidForTest()));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnPurchaseFinishedListener listener, String extraData) {
		if (getPaidForTest().contains(sku)) {
			listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onPurchaseFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Unable to buy item"), null);
		}
	}

	/** No purchase screen is ever started, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Nothing is bound, so there is nothing to release. */
	public void dispose() {
	}
}
