/*
 * Closes the purchase list screen by hiding the fragment's dialog layout, then finishing its host
 * activity.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class PurchaseCloseClickListener implements View.OnClickListener {
	final PurcharseListActivity.PurchaseListFragment fragment;

	PurchaseCloseClickListener(PurcharseListActivity.PurchaseListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View v) {
		fragment.dialogLayout.setVisibility(View.GONE);
		fragment.getActivity().finish();
	}
}
