/*
 * Parses the splash auth reply and hands its fields to the activity: the ad flag, the market URL,
 * notice and store badge data, and the upgrade check. It then posts ON_AUTH_DATA_PARSE_FINISH with
 * the server app version, so SplashHandler can choose between the upgrade dialog and the notice
 * screen. An empty or unparsable reply jumps to START_CHECK_FILTER instead. Every path ends by
 * clearing the activity's pending state.
 */
package com.obrara.kiwicam.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class AuthResponseListener implements com.android.volley.Response.Listener<String> {
	final SplashActivity activity;

	AuthResponseListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// A missing code, message, app_ver, server_datetime, update_gb or market_url
				// throws here, and the catch below skips to the filter check.
				int code = jsonObject.getInt("code");
				String message = jsonObject.getString("message");

				String appVer = jsonObject.getString("app_ver");
				String serverDateTime = jsonObject.getString("server_datetime");
				String updateGb = jsonObject.getString("update_gb");
				String marketUrl = jsonObject.getString("market_url");

				// add_fl is optional; when the key is missing the flag defaults to "0".
				String addFl = null;
				try {
					addFl = jsonObject.getString("add_fl");
				} catch (JSONException e) {
					addFl = "0";
				}

				// lastAction is reset first and takes add_fl only when it is exactly one
				// character: "1" is kept, while "10" or "" leave "0".
				activity.lastAction = "0";

				if (!TextUtils.isEmpty(addFl) && addFl.length() == 1) {
					activity.lastAction = addFl;
				}

				// An empty market_url keeps whatever updateUrl already held.
				if (!TextUtils.isEmpty(marketUrl)) {
					activity.updateUrl = marketUrl;
				}

				Log.d("Volley", "response code(" + code + ")message(" + message
						+ ") app_ver(" + appVer);

				activity.parseNoticeResult(jsonObject);
				activity.parseStoreBadge(jsonObject, serverDateTime);
				activity.checkUpgradeVersion(updateGb, appVer);

				Message dialogMessage = activity.handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("message", "ON_AUTH_DATA_PARSE_FINISH");
				// appVer travels in the bundle so the handler can compare it with the installed
				// version.
				bundle.putString("appVer", appVer);
				dialogMessage.setData(bundle);
				activity.handler.sendMessageDelayed(dialogMessage, 100);
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply skips the upgrade and notice steps, as an auth failure does.
				Message dialogMessage = activity.handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("message", "START_CHECK_FILTER");
				dialogMessage.setData(bundle);
				activity.handler.sendMessageDelayed(dialogMessage, 20);
			}
		} else {
			Message dialogMessage = activity.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("message", "START_CHECK_FILTER");
			dialogMessage.setData(bundle);
			activity.handler.sendMessageDelayed(dialogMessage, 20);
		}
		activity.clearPending();
	}
}
