/*
 * Volley POST request for the filter store list. getParams runs when the body is built and sets
 * start_index to the adapter's current item count, so with 15 rows loaded it asks the server for 5
 * more starting at index 15.
 */
package com.obrara.kiwicam.store;

import android.util.Log;

import com.obrara.kiwicam.AppConfig;

import java.util.HashMap;
import java.util.Map;

class FilterRequest extends com.android.volley.toolbox.StringRequest {
	final FilterStoreListListener owner;
	FilterRequest(FilterStoreListListener owner, int method, String url,  com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.owner = owner;
	}

	// request parameters
	@Override
	protected Map<String, String> getParams() {
		int currentItemCount = ((StoreListAdapter)owner.listView.getAdapter()).getCount();
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("pkg_gb", "filter");
		params.put("app_os", "android");
		params.put("start_index", String.valueOf(currentItemCount));
		params.put("pkg_count", String.valueOf(5));
		// Filter requests send templateVersion as pkg_ver, unlike featured ones.
		params.put("pkg_ver", AppConfig.templateVersion);
		
		params.put("vendor", AppConfig.defaultMarket); 
		
		Log.d("Volley", "request :: start_index("+String.valueOf(currentItemCount)+")pkg_count("+String.valueOf(5)+")");
		
		return params;
	}	    
};
