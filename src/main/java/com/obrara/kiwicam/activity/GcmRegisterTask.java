/*
 * Registers the device for cloud messaging off the main thread, creating the messaging client on
 * first use. It then caches and persists the returned registration ID on the activity. Whether
 * registration succeeds or throws, it sets registrationDone, which the splash handler polls.
 */
package com.obrara.kiwicam.activity;

import android.os.AsyncTask;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask<Void, String, String> {
	final SplashActivity activity;

	GcmRegisterTask(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		return registerInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onRegistrationResult(result);
	}

	protected String registerInBackground(Void... params) {
		String msg = "";
		try {
			if (activity.gcm == null) {
				activity.gcm = com.google.android.gms.gcm.GoogleCloudMessaging
						.getInstance(activity.appContext);
			}
			activity.registrationId = activity.gcm.register(activity.gcmSenderId);
			msg = "Device registered, registration ID=" + activity.registrationId;

			activity.cacheRegistrationId();

			// Persist the registration ID
			activity.storeRegistrationId(activity.appContext,
					activity.registrationId);
		} catch (IOException ex) {
			// On an IOException registrationId keeps its old value and nothing is cached or
			// stored.
			msg = "Error :" + ex.getMessage();
		}
		// Lets the splash handler move on from GET_GCM_RESPONSE
		activity.registrationDone = true;

		return msg;
	}

	protected void onRegistrationResult(String result) {
		
	}
}
