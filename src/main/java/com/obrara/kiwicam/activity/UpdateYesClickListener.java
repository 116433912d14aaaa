/*
 * Handles the Yes button of the splash upgrade dialog: it logs an Update/YES event, opens the
 * forced upgrade URL (or else the optional one) in a viewing app, and finishes the splash.
 */
package com.obrara.kiwicam.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.obrara.kiwicam.KiwiCameraApplication;

class UpdateYesClickListener implements View.OnClickListener {
	final SplashActivity activity;

	UpdateYesClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		KiwiCameraApplication app;

		app = ((KiwiCameraApplication) activity.getApplication());
		app.getTracker().send(
				new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Update").setAction("YES").build());

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The forced URL takes priority when both are set.
			if (!TextUtils.isEmpty(activity.forcedUpgradeUrl)) {
				intent.setData(Uri.parse(activity.forcedUpgradeUrl));
			} else if (!TextUtils.isEmpty(activity.noticeUrl)) {
				intent.setData(Uri.parse(activity.noticeUrl));
			}

			// If no app can handle the intent, the exception is swallowed before finish runs, so
			// the splash and its dialog stay on screen.
			activity.startActivity(intent);
			activity.finish();
			activity.dialogLayout.setVisibility(View.GONE);
		} catch (ActivityNotFoundException e) {
		}
	}
}
