/*
 * Volley error handler for the splash auth request: it clears the activity's pending state, stores
 * an empty registration ID when one was cached, and moves the splash flow straight to the filter
 * check.
 */
package com.obrara.kiwicam.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

class AuthErrorListener implements com.android.volley.Response.ErrorListener {
	final SplashActivity activity;

	AuthErrorListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		activity.clearPending();
		if (!TextUtils.isEmpty(activity.cachedRegistrationId)) {
			activity.storeRegistrationId(activity.appContext, "");
		}

		Message dialogMessage = activity.handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("message", "START_CHECK_FILTER");
		dialogMessage.setData(bundle);
		// The 20 ms delay queues the next step on the handler instead of running it inside this
		// callback.
		activity.handler.sendMessageDelayed(dialogMessage, 20);
	}
}
