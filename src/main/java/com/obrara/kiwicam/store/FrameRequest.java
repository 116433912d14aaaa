/*
 * Builds the POST form for one page of frame packages, starting at the number of items the list's
 * adapter already holds and asking for five more.
 */
package com.obrara.kiwicam.store;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obrara.kiwicam.AppConfig;

import java.util.HashMap;
import java.util.Map;

class FrameRequest extends StringRequest {

    final StoreListListener fragment;

    FrameRequest(final StoreListListener fragment, int method, java.lang.String url, Response.Listener<java.lang.String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley reads the params when it builds the body, so the index is the adapter count at
        // send time: with 10 items shown it sends start_index 10 for items 10 to 14. The adapter
        // must be a StoreListAdapter, or the cast throws.
        int nIndex = ((StoreListAdapter) fragment.listView.getAdapter()).getCount();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkg_gb", "frame");
        params.put("app_os", "android");
        params.put("start_index", String.valueOf(nIndex));
        params.put("pkg_count", String.valueOf(5));
        params.put("pkg_ver", AppConfig.stickerVersion);
        params.put("vendor", AppConfig.defaultMarket);
        Log.d("Volley", "request :: start_index(" + String.valueOf(nIndex) + ")pkg_count(" + String.valueOf(5) + ")");
        return params;
    }
}
