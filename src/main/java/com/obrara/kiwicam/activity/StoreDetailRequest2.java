package com.obrara.kiwicam.activity;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

class StoreDetailRequest2 extends com.b.c.a.j{
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailRequest2(StoreDetailActivity.DetailFragment fragment, int method, String url,
			com.b.c.p.b listener, com.b.c.p.a errorListener) {
		super(method, url, listener, errorListener);
		this.fragment = fragment;
	}
	
	/**
	 * Form parameters for the request. The price is read from the price view's current text, so
	 * that view must be filled before the request is sent.
	 */
	@Override
	protected Map<String, String> l() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkg_id", fragment.pkgId);
		params.put("pkg_nm", fragment.pkgName);
		params.put("pkg_price", fragment.priceView.getText().toString());
		params.put("app_ver", SplashActivity.getVersionName(fragment.getActivity().getApplicationContext()));
		params.put("app_os", "android");
		params.put("device",Build.MODEL );
		
		return params;
	}
}
