package com.obrara.kiwicam.activity;

import android.util.Log;

import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;

/**
 * Handles a failed store detail request by hiding progress and showing a network error dialog.
 */
class StoreDetailErrorListener implements com.b.c.p.a {
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailErrorListener(StoreDetailActivity.DetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(com.b.c.u error) {
		Log.d("Volley", "onErrorResponse");

		// Progress is hidden first so the error dialog is not shown over the spinner.
		fragment.hideProgress();
		String label = fragment.getResources().getString(
				R.string.network_request_fail_title);
		String okButtonText = fragment.getResources().getString(
				R.string.text_confirm);

		KiwiCameraApplication app;

		app = ((KiwiCameraApplication) fragment.getActivity().getApplication());
		app.getTracker().a(
				new com.google.android.gms.analytics.d.b().a("Error").b("Network Error").a());

		// Dialog mode 0 is also used by PurchaseResponseListener when the price is empty.
		fragment.showMessageDialog(label, okButtonText, 0);
	}
}
