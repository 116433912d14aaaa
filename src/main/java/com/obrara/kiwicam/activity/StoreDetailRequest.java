/*
 * Volley string request that posts the store detail fragment's package ID and package group, plus
 * the app OS. getParams reads pkgId and pkgGb when Volley builds the body, so they must be set on
 * the fragment before the request is sent.
 */
package com.obrara.kiwicam.activity;

import java.util.HashMap;
import java.util.Map;

class StoreDetailRequest extends com.android.volley.toolbox.StringRequest {
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailRequest(StoreDetailActivity.DetailFragment fragment, int method, String url,
			com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);

		this.fragment = fragment;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("pkg_id", fragment.pkgId);
		parameters.put("pkg_gb", fragment.pkgGb);
		parameters.put("app_os", "android");

		return parameters;
	}
}
