/*
 * Fling handler for the frame screen. A wide horizontal fling picks a neighbouring frame, wrapping
 * at either end, and routes the choice through the fragment's item-click handler.
 */
package com.obrara.kiwicam;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FrameGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FrameSelectActivity.FrameFragment fragment;
    FrameGestureListener( FrameSelectActivity.FrameFragment fragment ) {
        this.fragment = fragment;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Check movement along the Y-axis. If it exceeds
        // SWIPE_MAX_OFF_PATH, then dismiss the swipe.
        boolean rt = false;
        if( e1 != null && e2 != null ) {
            // The start index is the adapter's selected index plus one, and a swipe then adds or
            // removes one more. With selected index 2, a left swipe requests index 4 and a right
            // swipe requests index 2.
            int position = fragment.frameAdapter.indexOfSelected() + 1;
            float density = fragment.getResources().getDisplayMetrics().density;
            // The thresholds are 100 dp scaled by screen density. A fling needs more than 100 dp
            // of horizontal travel and less than 100 dp of vertical drift.
            float SWIPE_MAX_OFF_PATH = (100) * density;

            float SWIPE_MIN_DISTANCE = (100) * density;
            // Left swipe
            if( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs( e1.getY() - e2.getY() ) < SWIPE_MAX_OFF_PATH ) {
                position++;
                if( position >= fragment.frameAdapter.getCount() ) {
                    position = 0;
                }
                rt = true;
            }
            // Right swipe
            else if( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs( e1.getY() - e2.getY() ) < SWIPE_MAX_OFF_PATH ) {
                position--;
                if( position < 0 ) {
                    position = fragment.frameAdapter.getCount() - 1;
                }
                rt = true;
            }
            if( rt ) {
                fragment.onItemClick( null, null, position, fragment.frameAdapter.getItemId( position ) );
            }
            // The fling is reported as consumed whenever both events exist, whether or not it
            // moved the selection.
            rt = true;
        }
        return rt;
    }
}
