/*
 * Handles a Volley failure on the store detail screen: it hides the progress indicator, records a
 * Network Error event with the application's analytics tracker, and shows a failure dialog in mode
 * 0.
 */
package com.obrara.kiwicam.activity;

import android.util.Log;

import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;

class StoreDetailErrorListener implements com.android.volley.Response.ErrorListener {
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailErrorListener(StoreDetailActivity.DetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		Log.d("Volley", "onErrorResponse");

		fragment.hideProgress();
		String label = fragment.getResources().getString(
				R.string.network_request_fail_title);
		String okButtonText = fragment.getResources().getString(
				R.string.text_confirm);

		KiwiCameraApplication app;

		// The cast requires the app's Application class to be KiwiCameraApplication.
		app = ((KiwiCameraApplication) fragment.getActivity().getApplication());
		app.getTracker().send(
				new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Error").setAction("Network Error").build());

		fragment.showMessageDialog(label, okButtonText, 0);
	}
}
