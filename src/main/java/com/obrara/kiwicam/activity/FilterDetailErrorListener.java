package com.obrara.kiwicam.activity;

import android.util.Log;

class FilterDetailErrorListener implements com.b.c.p.a{
	final StoreFilterDetailActivity.StoreFilterDetailFragment fragment;

	FilterDetailErrorListener(StoreFilterDetailActivity.StoreFilterDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(com.b.c.u error) {
		// Only the progress is hidden here; the user sees no error message.
		Log.d("Volley", "onErrorResponse");
		
		fragment.hideProgress();
	}
}
