/*
 * Volley string request for a store package. When Volley builds the body, it reads the form
 * parameters from the detail fragment: package id and name, the price as currently shown in
 * priceView, the app version, a fixed OS and the device model.
 */
package com.obrara.kiwicam.activity;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

class StoreDetailRequest2 extends com.android.volley.toolbox.StringRequest{
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailRequest2(StoreDetailActivity.DetailFragment fragment, int method, String url,
			com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.fragment = fragment;
	}
	
	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkg_id", fragment.pkgId);
		params.put("pkg_nm", fragment.pkgName);
		params.put("pkg_price", fragment.priceView.getText().toString());
		// Needs the fragment attached, as getActivity() is dereferenced.
		params.put("app_ver", SplashActivity.getVersionName(fragment.getActivity().getApplicationContext()));
		params.put("app_os", "android");
		params.put("device",Build.MODEL );
		
		return params;
	}
}
