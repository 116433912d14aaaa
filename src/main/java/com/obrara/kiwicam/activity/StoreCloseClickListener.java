/*
 * Closes the store dialog. When the fragment flagged insufficient space the whole store activity
 * finishes; otherwise the dialog is hidden and the fragment may show an interstitial.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class StoreCloseClickListener implements View.OnClickListener {
	final StoreDetailActivity.DetailFragment fragment;

	StoreCloseClickListener(StoreDetailActivity.DetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.insufficientSpace) {
			fragment.getActivity().finish();
		} else {
			fragment.dialogLayout.setVisibility(View.GONE);

			fragment.showInterstitialIfNeeded();	
		}
	}
}
