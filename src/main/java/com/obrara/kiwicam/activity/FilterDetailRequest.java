/*
 * Volley string request for a filter package's detail. Its form parameters are read from the
 * fragment's packageId and packageGb when Volley builds the body, plus a fixed app_os of android.
 */
package com.obrara.kiwicam.activity;

import java.util.HashMap;
import java.util.Map;

class FilterDetailRequest extends com.android.volley.toolbox.StringRequest{
	final StoreFilterDetailActivity.StoreFilterDetailFragment fragment;

	FilterDetailRequest(StoreFilterDetailActivity.StoreFilterDetailFragment fragment, int method, String url,
			com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.fragment = fragment;
	}
	
	@Override
	protected Map<String, String> getParams() {
		// Volley sends these parameters only for methods with a body, such as POST; a GET request
		// leaves them out.
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkg_id", fragment.packageId);
		params.put("pkg_gb", fragment.packageGb);
		params.put("app_os", "android");
		
		return params;
	}
}
