/*
 * Handles the store purchase reply: once the JSON code and message parse, it hides the progress
 * indicator and shows the download-complete dialog. The dialog mode comes from the price text that
 * StoreDetailResponseListener put on the price view.
 */
package com.obrara.kiwicam.activity;

import android.text.TextUtils;
import android.util.Log;

import com.obrara.kiwicam.R;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseResponseListener implements com.android.volley.Response.Listener<String> {
	final StoreDetailActivity.DetailFragment fragment;

	PurchaseResponseListener(StoreDetailActivity.DetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				int code = jsonObject.getInt("code");
				String message = jsonObject.getString("message");

				Log.d("Volley", "response code(" + code + ")message("
						+ message + ")");

				fragment.hideProgress();

				String label = fragment.getActivity().getString(
						R.string.download_complete);
				String okButtonText = fragment.getActivity().getString(
						R.string.popup_ok);

				// Mode 1 for exactly "FREE", 2 for any other price text such as "WAIT...", and 0
				// when the view is empty.
				String pkgPrice = (String) fragment.priceView.getText();
				if (!TextUtils.isEmpty(pkgPrice)) {
					if (pkgPrice.compareTo("FREE") == 0) {
						fragment.showMessageDialog(label, okButtonText, 1);
					} else {
						fragment.showMessageDialog(label, okButtonText, 2);
					}
				} else {
					fragment.showMessageDialog(label, okButtonText, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
