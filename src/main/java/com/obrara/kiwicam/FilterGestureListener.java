/*
 * Gesture listener for the filter screen. A wide horizontal fling steps the filter selection
 * forward or back with wrap-around. Pressing down shows the unfiltered original view, and a single
 * tap hides it again. Selection changes go through the fragment's own item-click handler, so they
 * follow the same path as tapping a list item.
 */
package com.obrara.kiwicam;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class FilterGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FilterSelectActivity.FilterFragment    fragment;
    FilterGestureListener( FilterSelectActivity.FilterFragment fragment ) {
        this.fragment = fragment;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Check movement along the Y-axis. If it exceeds
        // SWIPE_MAX_OFF_PATH, then dismiss the swipe.
        boolean rt = false;
        if( e1 != null && e2 != null ) {
            int position = fragment.filterAdapter.getSelectedPosition();
            float density = fragment.getResources().getDisplayMetrics().density;
            // Both thresholds are 100 dp converted to pixels. At density 2.0 a fling must travel
            // more than 200 px sideways while drifting less than 200 px vertically.
            float SWIPE_MAX_OFF_PATH = (100) * density;

            float SWIPE_MIN_DISTANCE = (100) * density;
            // Left swipe
            if( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs( e1.getY() - e2.getY() ) < SWIPE_MAX_OFF_PATH ) {
                // A left swipe moves to the next filter and wraps from the last index back to 0;
                // with 5 filters, index 4 becomes 0.
                position++;
                if( position >= fragment.filterAdapter.getCount() ) {
                    position = 0;
                }
                rt = true;
            }
            // Right swipe
            else if( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs( e1.getY() - e2.getY() ) < SWIPE_MAX_OFF_PATH ) {
                // A right swipe moves to the previous filter and wraps from 0 to the last index;
                // with 5 filters, index 0 becomes 4.
                position--;
                if( position < 0 ) {
                    position = fragment.filterAdapter.getCount() - 1;
                }
                rt = true;
            }
            if( rt ) {
                fragment.onItemClick( null, null, position, fragment.filterAdapter.getItemId( position ) );
            }
            // Any fling with both events present is reported as consumed, even one too short or
            // too slanted to change the filter.
            rt = true;
        }
        return rt;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        fragment.originCropImageView.setVisibility(View.VISIBLE);
        return super.onDown(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        fragment.originCropImageView.setVisibility(View.INVISIBLE);
        return super.onSingleTapUp(e);
    }
}
