/*
 * Click listener bound to a store detail fragment; its onClick takes no action.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class StoreDetailClickListener implements View.OnClickListener {
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailClickListener(StoreDetailActivity.DetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	}
}
