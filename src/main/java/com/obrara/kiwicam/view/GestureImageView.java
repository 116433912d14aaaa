/*
 * An ImageView that feeds each touch event to a GestureDetector, ignoring any exception it throws,
 * and never consumes the event.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	/**
	 * Returns false for single taps and does nothing on show-press. Other gestures keep the
	 * SimpleOnGestureListener defaults.
	 */
	private class GestureForwardListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent ev) {
		}
	}

	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureForwardListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
		try {
			gestureDetector.onTouchEvent(event);
		} catch (Exception e) {
		}
		// Returning false on ACTION_DOWN means this view gets no further events of that gesture.
		return false;
	}
}
