/*
 * Volley error callback for the filter detail request; it only logs and hides the fragment's
 * progress, and shows the user no message.
 */
package com.obrara.kiwicam.activity;

import android.util.Log;

class FilterDetailErrorListener implements com.android.volley.Response.ErrorListener{
	final StoreFilterDetailActivity.StoreFilterDetailFragment fragment;

	FilterDetailErrorListener(StoreFilterDetailActivity.StoreFilterDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		Log.d("Volley", "onErrorResponse");
		
		fragment.hideProgress();
	}
}
