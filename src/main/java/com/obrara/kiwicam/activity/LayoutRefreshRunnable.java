/*
 * Refreshes the camera controls after a layout change. When timerLayoutXMissing is set, it records
 * timerLayout's original X once, then shows or hides the flash button and shifts timerLayout to
 * match. It then enables the orientation listener and posts three follow-up runnables, each to its
 * own view: one resets the panels and loads the gallery, one hides flashLayout and one hides
 * timerLayout.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class LayoutRefreshRunnable implements Runnable {
	final CameraFragment activity;

	LayoutRefreshRunnable(CameraFragment activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		// Reposition timerLayout depending on whether the flash button is shown
		if (activity.timerLayoutXMissing) {
			// timerLayoutOriginX 업데이트
			activity.timerLayoutXMissing = false;
			// The origin is captured only while it is still zero or less, so later refreshes keep
			// the first positive X.
			if (activity.timerLayoutOriginX <= 0)
				activity.timerLayoutOriginX = activity.timerLayout.getX();

			// Flash is offered only when camera param 5 exists and cameraId is not 1.
			if (activity.cameraController.getCameraParam(5) != null
					&& activity.cameraId != 1) {
				activity.flashImageView.setVisibility(View.VISIBLE);
				activity.flashImageView.setEnabled(true);
				activity.flashImageView.setTag("enable");
				activity.flashImageView.setAlpha(1.0f);
				float flashLayoutX = activity.timerLayout.getX();
				// Moves timerLayout back to its origin if an earlier pass without flash shifted it
				// left.
				if (activity.timerLayoutOriginX != flashLayoutX) {
					activity.timerLayout.setX(activity.timerLayoutOriginX);
					activity.timerLayout.requestLayout();
				}
			} else {
				activity.flashImageView.setVisibility(View.GONE);
				activity.flashImageView.setEnabled(false);
				activity.flashImageView.setTag("disable");
				activity.flashImageView.setAlpha(0.0f);
				float timerLayoutX = activity.timerLayout.getX();
				// The shift happens only while timerLayout is still at its origin, so repeated
				// refreshes never move it further; an origin of 300 and a 64 px timer icon move it
				// to 268.
				if (activity.timerLayoutOriginX == timerLayoutX) {
					float xWidth = activity.timeImageView.getWidth() / 2;
					activity.timerLayout.setX(activity.timerLayout.getX()
							- xWidth);
					activity.timerLayout.requestLayout();
				}
			}
		}

		if (activity.orientationListener != null)
			activity.orientationListener.enable();

		activity.cameraSettingLayout.post(new DateTakenLoadRunnable(this));

		activity.flashLayout.post(new HideTopViewRunnable(this));

		activity.timerLayout.post(new HideBottomViewRunnable(this));
	}
	
}
