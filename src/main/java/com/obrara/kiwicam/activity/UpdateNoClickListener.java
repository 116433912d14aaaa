/*
 * Handles the No button of the splash upgrade dialog. It logs an Update/NO analytics event, then
 * closes the app when a forced upgrade URL is set. When only an optional upgrade URL is set, it
 * hides the dialog and resumes the flow at the notice step.
 */
package com.obrara.kiwicam.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obrara.kiwicam.KiwiCameraApplication;

class UpdateNoClickListener implements View.OnClickListener {
	final SplashActivity activity;

	UpdateNoClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		KiwiCameraApplication app;

		app = ((KiwiCameraApplication) activity.getApplication());
		app.getTracker().send(
				new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Update").setAction("NO").build());

		// With neither URL set, the click only records the event.
		if (!TextUtils.isEmpty(activity.forcedUpgradeUrl)) {
			activity.finish();
			activity.dialogLayout.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(activity.noticeUrl)) {
			activity.dialogLayout.setVisibility(View.GONE);
			Message dialogMessage = activity.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("message", "SHOW_NOTICE_ACT");
			dialogMessage.setData(bundle);
			activity.handler.sendMessageDelayed(dialogMessage, 20);
		}
	}

}
