/*
 * Posted by LayoutRefreshRunnable. When the camera settings panel is open in place of the main
 * one, it puts the panels back to their initial state, then starts a GalleryLoadTask with the
 * argument "datetaken".
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class DateTakenLoadRunnable implements Runnable {
	final LayoutRefreshRunnable owner;

	DateTakenLoadRunnable(LayoutRefreshRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.activity.mainSettingLayout.getVisibility() != View.VISIBLE
				&& owner.activity.cameraSettingLayout
						.getVisibility() == View.VISIBLE) {
			// mainSettingLayout 을  감춘 경우 초기화면으로 돌아가기
			owner.activity.cameraSettingLayout
					.setVisibility(View.INVISIBLE);
			owner.activity.mainSettingLayout.setVisibility(View.VISIBLE);
			owner.activity.flashLayout.setVisibility(View.GONE);
			owner.activity.timerLayout.setVisibility(View.GONE);
		}

		// The gallery load runs every time, whether or not the panels were reset.
		owner.activity.new GalleryLoadTask()
				.execute(new String[] { "datetaken" });
	}
	
}
