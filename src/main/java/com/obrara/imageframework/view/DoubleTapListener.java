/*
 * Turns a double tap into a zoom toggle on the given view. onDoubleTapEvent sees the down, move
 * and up events of the second tap, and only the up calls toggleZoom.
 */
package com.obrara.imageframework.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomAndCropImageView view;

    DoubleTapListener(ZoomAndCropImageView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            view.toggleZoom();
        }
        return super.onDoubleTapEvent(e);
    }
}
