/*
 * Drives the splash screen as a chain of string-keyed messages that it posts to itself: wait for
 * push registration, fade in the splash text, contact the server, optionally show an upgrade
 * dialog or notice, then wait for the fade before opening the package picker. Two steps poll by
 * re-posting their own message: GET_GCM_RESPONSE every 20 ms until registrationDone is set, and
 * START_CHECK_FILTER every 100 ms until started is set. Each step reads its action from the
 * bundle's "message" key, and unknown or missing actions are ignored. START_KIWI_CAMERA launches
 * the main screen with the store badge and ad flag, then finishes the splash.
 */
package com.obrara.kiwicam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obrara.kiwicam.NoticeActivity;

class SplashHandler extends Handler {
	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String action = bundle.getString("message");
		String appVer = bundle.getString("appVer");

		if (!TextUtils.isEmpty(action)) {
			if (action.compareTo("GET_GCM_RESPONSE") == 0) {
				if (!activity.registrationDone) {
					Message dialogMessage = activity.handler.obtainMessage();
					Bundle dialogBundle = new Bundle();
					dialogBundle.putString("message", "GET_GCM_RESPONSE");
					dialogMessage.setData(dialogBundle);
					activity.handler.sendMessageDelayed(dialogMessage, 20);
					Log.i("Volley", "try to getting GET_GCM_RESPONSE");
				} else {
					// The 1000 ms fade sets started through AnimationEndListener when it ends.
					Animation textAnimation = new AlphaAnimation(0.0f, 1.0f);
					textAnimation.setDuration(1000);
					textAnimation
					.setAnimationListener(new AnimationEndListener(this));
					activity.splashText.setVisibility(View.VISIBLE);
					activity.splashText.startAnimation(textAnimation);

					Message dialogMessage = activity.handler.obtainMessage();
					Bundle dialogBundle = new Bundle();
					dialogBundle.putString("message", "GET_SERVER_AUTH_RESPONSE");
					dialogMessage.setData(dialogBundle);
					activity.handler.sendMessageDelayed(dialogMessage, 100);
				}
			} else if (action.compareTo("GET_SERVER_AUTH_RESPONSE") == 0) {
				if (activity.isNetworkAvailable()) {
					activity.onClick(activity.emptyView);
				} else {
					Message dialogMessage = activity.handler.obtainMessage();
					Bundle dialogBundle = new Bundle();
					dialogBundle.putString("message", "START_CHECK_FILTER");
					dialogMessage.setData(dialogBundle);
					activity.handler.sendMessageDelayed(dialogMessage,
							30);
				}
			} else if (action.compareTo("ON_AUTH_DATA_PARSE_FINISH") == 0) {
				// The received bundle is reused for the next message, so appVer travels along into
				// the upgrade steps.
				Message dialogMessage = activity.handler.obtainMessage();
				// Dotted numeric comparison: "1.2" versus "1.3" is negative, which leads to the
				// upgrade dialog.
				if (SplashActivity.compareVersions(activity.versionName, appVer) < 0) {
					bundle.putString("message", "SHOW_FORCED_UPGRADE_DLG");
				} else {
					bundle.putString("message", "SHOW_NOTICE_ACT");
				}
				dialogMessage.setData(bundle);
				activity.handler.sendMessageDelayed(dialogMessage, 200);
			} else if (action.compareTo("SHOW_FORCED_UPGRADE_DLG") == 0) {
				// The fallback chain runs forced upgrade, then optional upgrade, then notice, then
				// filter check. Each step passes on when its URL or notice is absent.
				if (!TextUtils.isEmpty(activity.forcedUpgradeUrl)) {
					activity.showForcedUpgradeDlg(activity.forcedUpgradeUrl); // 앱 강제업데이트
																				// 처리
				} else {
					Message dialogMessage = activity.handler.obtainMessage();
					bundle.putString("message", "SHOW_OPTIONAL_UPGRADE_DLG");
					dialogMessage.setData(bundle);
					activity.handler.sendMessageDelayed(dialogMessage, 0);
				}
			} else if (action.compareTo("SHOW_OPTIONAL_UPGRADE_DLG") == 0) {
				if (!TextUtils.isEmpty(activity.noticeUrl)) {
					activity.showOptionalUpgradeDlg(activity.noticeUrl); // 앱
																					// 선택적업데이트
																					// 처리
				} else {
					Message dialogMessage = activity.handler.obtainMessage();
					bundle.putString("message", "SHOW_NOTICE_ACT");
					dialogMessage.setData(bundle);
					activity.handler.sendMessageDelayed(dialogMessage, 0);
				}
			} else if (action.compareTo("SHOW_NOTICE_ACT") == 0) {
				if (activity.hasNotice) {
					Intent intent = new Intent(activity, NoticeActivity.class);
					intent.putExtra("img_android", activity.noticeImageUrl);
					intent.putExtra("file_android", activity.noticeFileUrl);
					intent.putExtra("web_url", activity.noticeWebUrl);
					intent.putExtra("idx", activity.noticeIndex);
					intent.putExtra("show_gb", activity.showMode);
					// Started for a result with request code 1; this branch posts no further
					// message itself.
					activity.startActivityForResult(intent, 1);
				} else {
					Message dialogMessage = activity.handler.obtainMessage();
					bundle.putString("message", "START_CHECK_FILTER");
					dialogMessage.setData(bundle);
					activity.handler.sendMessageDelayed(dialogMessage, 0);
				}
			} else if (action.compareTo("START_CHECK_FILTER") == 0) {
				// Re-posts itself every 100 ms until started is set, which AnimationEndListener
				// does when the splash text fade ends.
				if (!activity.started) {
					Message dialogMessage = activity.handler.obtainMessage();
					bundle.putString("message", "START_CHECK_FILTER");
					dialogMessage.setData(bundle);
					activity.handler.sendMessageDelayed(dialogMessage, 100);
				} else {
					activity.startPackagePicker();
				}
			} else if (action.compareTo("START_KIWI_CAMERA") == 0) {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("server_datetime", activity.storeBadgeKey);
				intent.putExtra("store_new_badge", activity.newBadge);
				intent.putExtra("store_new_end_dt", activity.newEndDate);
				intent.putExtra("store_new_st_dt", activity.newStartDate);
				intent.putExtra("ad_fl", activity.lastAction);
				activity.startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the main screen
				// does not return here.
				activity.finish();
			}
		}
	}

}
