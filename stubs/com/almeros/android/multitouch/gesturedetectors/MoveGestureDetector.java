package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Stand-in for MoveGestureDetector of the android-gesture-detectors library (not served here):
 * follows the focus point (the mean of the pointers down) of a touch gesture and, on each move,
 * reports to its listener how far the focus went since the last move the listener accepted.
 */
public class MoveGestureDetector {

	public interface OnMoveGestureListener {
		/** Returns true once the move is handled, so the next delta starts from here. */
		boolean onMove(MoveGestureDetector detector);
	}

	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final OnMoveGestureListener listener;
	private final PointF focusDelta = new PointF();
	private final PointF lastFocus = new PointF();
	private boolean inProgress;

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pointer joining moves the focus without a move: start over from the new focus.
			setFocus(lastFocus, event, -1);
			focusDelta.set(0, 0);
			inProgress = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			setFocus(lastFocus, event, event.getActionIndex());
			focusDelta.set(0, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress) {
				PointF focus = new PointF();
				setFocus(focus, event, -1);
				focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
				if (listener.onMove(this)) {
					lastFocus.set(focus);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			focusDelta.set(0, 0);
			break;
		}
		return true;
	}

	/** The focus distance of the current move, in pixels. */
	public PointF getFocusDelta() {
		return focusDelta;
	}

	/** Sets focus to the mean of the event's pointers, leaving out the one at skipIndex (or none, at -1). */
	private static void setFocus(PointF focus, MotionEvent event, int skipIndex) {
		float sumX = 0;
		float sumY = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skipIndex) {
				sumX += event.getX(i);
				sumY += event.getY(i);
				count++;
			}
		}
		focus.set(sumX / count, sumY / count);
	}
}
