/*
 * Volley string request for device registration. Its body parameters come from the activity's
 * cached push token, the installed version name and device identifiers. getParams runs when Volley
 * encodes the body, so it reads cachedRegistrationId at send time, not at construction.
 */
package com.obrara.kiwicam.activity;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class DeviceRegisterRequest extends com.android.volley.toolbox.StringRequest {
	final SplashActivity activity;

	DeviceRegisterRequest(SplashActivity activity, int method, String url,
			com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> parameters = new HashMap<String, String>();
		String cachedGcmKey = activity.cachedRegistrationId;
		String versionName = SplashActivity.getVersionName(activity.getApplicationContext());
		String model = Build.MODEL;
		String serial = Build.SERIAL;
		String androidId = Settings.Secure.getString(
				activity.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null or empty; the placeholder keeps the parameter present.
		if (TextUtils.isEmpty(androidId)) {
			androidId = "not present";
		}
		Log.d("Android", "Android ID(" + androidId + ")serial(" + serial
				+ ")model(" + model + ")model_serial(" + model + "_" + serial
				+ ")");
		parameters.put("device_token", cachedGcmKey);
		parameters.put("language", "0");
		parameters.put("app_ver", versionName);
		parameters.put("app_os", "android");
		parameters.put("alram_fl", "0");
		parameters.put("model", model);
		parameters.put("serial", serial);
		// Model and serial joined by an underscore, e.g. model M1 and serial S9 give M1_S9.
		parameters.put("model_serial", model + "_" + serial);
		parameters.put("android_id", androidId);
		return parameters;
	}
}
