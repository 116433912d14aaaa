/*
 * Uses the blur thread's activity to match the shape buttons to the view's tilt type. For type 1
 * the circle button is shown and a click on the hidden rectangle button is simulated; type 2 does
 * the reverse. Any other type changes nothing.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class TiltTypeRunnable implements Runnable{
	final TiltShiftActivity.BlurThread host;

	TiltTypeRunnable(TiltShiftActivity.BlurThread blurThread) {
		this.host = blurThread;
	}

	@Override
	public void run() {
		if (host.activity.tiltView.getTiltType() == 1) {
			host.activity.circleButton.setVisibility(View.VISIBLE);
			host.activity.rectangleButton.setVisibility(View.GONE);
			host.activity.rectangleButton.performClick();
		} else if (host.activity.tiltView.getTiltType() == 2) {
			host.activity.circleButton.setVisibility(View.GONE);
			host.activity.rectangleButton.setVisibility(View.VISIBLE);
			host.activity.circleButton.performClick();
		}
	}
}
