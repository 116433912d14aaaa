/*
 * Empty click handler; attaching it makes the dialog backdrop catch taps so they don't reach views
 * beneath.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class DialogLayoutClickListener implements View.OnClickListener{
	final StoreFragment fragment;

	DialogLayoutClickListener(StoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
	}
}
