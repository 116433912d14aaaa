/*
 * Does nothing on click, so a view carrying it takes clicks without any effect.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class PurchaseEmptyClickListener implements View.OnClickListener {
	final PurcharseListActivity.PurchaseListFragment fragment;

	PurchaseEmptyClickListener(PurcharseListActivity.PurchaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	}
}
