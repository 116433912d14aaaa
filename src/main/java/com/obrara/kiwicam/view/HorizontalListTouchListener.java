/*
 * Routes every touch on a HorizontalListView to its gesture detector and returns the detector's
 * verdict on whether the event was consumed.
 */
package com.obrara.kiwicam.view;

import android.view.MotionEvent;
import android.view.View;

class HorizontalListTouchListener implements View.OnTouchListener {

	final HorizontalListView listView;

	HorizontalListTouchListener(HorizontalListView other) {
		listView = other;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return listView.gestureDetector.onTouchEvent(event);
	}

}
