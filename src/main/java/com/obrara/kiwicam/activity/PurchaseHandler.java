/*
 * Handler that asks the purchase list fragment to request owned items on every message, whatever
 * the message contains.
 */
package com.obrara.kiwicam.activity;

import android.os.Handler;
import android.os.Message;

class PurchaseHandler extends Handler {
	final PurcharseListActivity.PurchaseListFragment fragment;

	PurchaseHandler(PurcharseListActivity.PurchaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void handleMessage(Message msg) {
		fragment.requestOwnedItems();
	}
}
