package com.obrara.kiwicam.activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Store detail request built from the fragment's package fields.
 */
class StoreDetailRequest extends com.b.c.a.j {
	final StoreDetailActivity.DetailFragment fragment;

	StoreDetailRequest(StoreDetailActivity.DetailFragment fragment, int method, String url,
			com.b.c.p.b<String> listener, com.b.c.p.a errorListener) {
		super(method, url, listener, errorListener);

		this.fragment = fragment;
	}

	@Override
	protected Map<String, String> l() {
		Map<String, String> parameters = new HashMap<String, String>();

		// pkgId and pkgGb are read when the map is built, so they must be set before then.
		parameters.put("pkg_id", fragment.pkgId);
		parameters.put("pkg_gb", fragment.pkgGb);
		parameters.put("app_os", "android");

		return parameters;
	}
}
