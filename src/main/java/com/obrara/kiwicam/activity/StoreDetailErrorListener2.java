/*
 * Handles a failed store detail request. It hides progress, sends a Network Error analytics event
 * and shows the generic failure text with a confirm button through the fragment's message dialog.
 */
package com.obrara.kiwicam.activity;

import android.util.Log;

import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;

class StoreDetailErrorListener2  implements com.android.volley.Response.ErrorListener{
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailErrorListener2(StoreDetailActivity.DetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		Log.d("Volley", "onErrorResponse");
		
		fragment.hideProgress();
		
		String errorMessage = fragment.getResources().getString(R.string.network_request_fail_title);
		String confirmText = fragment.getResources().getString(R.string.text_confirm);
		
		// Assumes the fragment is still attached, since getActivity() and getResources() are used
		// here without a check.
		KiwiCameraApplication application = (KiwiCameraApplication) fragment.getActivity().getApplication();
        com.google.android.gms.analytics.Tracker tracker = application.getTracker();
        tracker.send((new com.google.android.gms.analytics.HitBuilders.EventBuilder()).setCategory("Error").setAction("Network Error").build());	
		
		fragment.showMessageDialog(errorMessage, confirmText, 0);
	}
}
