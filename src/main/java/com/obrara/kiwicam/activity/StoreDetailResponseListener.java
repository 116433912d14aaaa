/*
 * Fills the store detail screen from the server reply. Only the first element of result_list is
 * read, and each string field falls back to an empty string when absent. The title, description
 * and size texts are set, and prices that mean zero show FREE. The package ID, contents URL and
 * contents info are kept as view tags, and then the detail image is loaded into the center image
 * view.
 */
package com.obrara.kiwicam.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StoreDetailResponseListener implements com.android.volley.Response.Listener<String> {
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailResponseListener(StoreDetailActivity.DetailFragment fragment) {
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

				// Without result_list, or with an empty array, the screen is left untouched.
				if (jsonObject.has("result_list")) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("result_list");

					if (jsonArray != null && jsonArray.length() > 0) {
						String pkgDesc;
						String pkgId;
						String pkgName;
						String contentsUrl;
						String contentsInfo;
						String detailImageUrl;
						String pkgPrice;
						String contentsSize;
						String downloadSize;

						if (jsonArray.getJSONObject(0).has("pkg_desc")) {
							pkgDesc = jsonArray.getJSONObject(0)
									.getString("pkg_desc");
						} else {
							pkgDesc = "";
						}
						if (jsonArray.getJSONObject(0).has("pkg_id")) {
							pkgId = jsonArray.getJSONObject(0)
									.getString("pkg_id");
						} else {
							pkgId = "";
						}
						if (jsonArray.getJSONObject(0).has("pkg_nm")) {
							pkgName = jsonArray.getJSONObject(0).getString(
									"pkg_nm");
						} else {
							pkgName = "";
						}
						if (jsonArray.getJSONObject(0).has("contents_url")) {
							contentsUrl = jsonArray.getJSONObject(0).getString(
									"contents_url");
						} else {
							contentsUrl = "";
						}
						if (jsonArray.getJSONObject(0).has("contents_info")) {
							contentsInfo = jsonArray.getJSONObject(0)
									.getString("contents_info");
						} else {
							contentsInfo = "";
						}
						if (jsonArray.getJSONObject(0).has("detail_img_url")) {
							detailImageUrl = jsonArray.getJSONObject(0)
									.getString("detail_img_url");
						} else {
							detailImageUrl = "";
						}

						if (jsonArray.getJSONObject(0).has("pkg_price")) {
							pkgPrice = jsonArray.getJSONObject(0).getString(
									"pkg_price");
						} else {
							pkgPrice = "";
						}

						if (jsonArray.getJSONObject(0).has("sale_fl")) {
							jsonArray.getJSONObject(0).getString(
									"sale_fl");
						}

						if (jsonArray.getJSONObject(0).has("contents_size")) {
							contentsSize = jsonArray.getJSONObject(0)
									.getString("contents_size");
						} else {
							contentsSize = "";
						}

						// getInt accepts a number or a numeric string; any other value throws
						// JSONException, and nothing below runs.
						int newFlag = 0;
						if (jsonArray.getJSONObject(0).has("new_fl")) {
							newFlag = jsonArray.getJSONObject(0).getInt(
									"new_fl");
						}

						if (jsonArray.getJSONObject(0).has("download_size")) {
							downloadSize = jsonArray.getJSONObject(0)
									.getString("download_size");
						} else {
							downloadSize = "";
						}

						Log.d("Volley", "response code(" + code + ")pkgPrice("
								+ pkgPrice + ")");

						fragment.downloadSize = downloadSize;
						// Uppercased with the device's default locale, e.g. pkg_nm "Cats" shows as
						// CATS.
						fragment.titleView.setText(pkgName.toUpperCase());
						fragment.desc1View.setText(pkgDesc);
						fragment.desc2View.setText(contentsSize);

						// An empty pkg_price leaves the price view as it was. "0.0", "0", "Free"
						// and "FREE" all show FREE, which PurchaseResponseListener later tests to
						// pick its dialog mode; any other price shows WAIT....
						if (!TextUtils.isEmpty(pkgPrice)) {
							if (pkgPrice.compareTo("0.0") == 0
									|| pkgPrice.compareTo("0") == 0
									|| pkgPrice.compareTo("Free") == 0
									|| pkgPrice.compareTo("FREE") == 0) {
								fragment.priceView.setText("FREE");
								fragment.dollarView.setVisibility(View.GONE);
							} else {
								fragment.priceView.setText("WAIT...");
								fragment.dollarView.setVisibility(View.GONE);
							}
						}

						// Tags keep these values on the views themselves, so code that holds only
						// the view can read them back.
						fragment.priceLayout.setTag(pkgId);
						fragment.priceView.setTag(contentsUrl);
						fragment.titleView.setTag(contentsInfo);

						fragment.imageLoader.displayImage(detailImageUrl,
								fragment.centerImageView,
								fragment.displayOptions,
								fragment.imageLoadingListener);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
