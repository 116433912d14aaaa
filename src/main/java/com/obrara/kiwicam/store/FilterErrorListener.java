/*
 * On a failed filter-list request, shows the error, hides progress and sets requestedCount to -1
 * so the same count can be requested again.
 */
package com.obrara.kiwicam.store;

import android.util.Log;

class FilterErrorListener implements com.android.volley.Response.ErrorListener {
	final FilterStoreListListener owner;
	FilterErrorListener(FilterStoreListListener owner) {
	    this.owner = owner;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		Log.d("Volley","onErrorResponse");
		owner.host.showError(error);
		owner.host.hideProgress();
		owner.requestedCount = -1;
	}
};
