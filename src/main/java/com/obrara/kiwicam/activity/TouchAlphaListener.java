/*
 * Touch listener that dims a pressed view to 80% opacity and restores full opacity when the touch
 * is released, cancelled, or moves outside or away from the view.
 */
package com.obrara.kiwicam.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchAlphaListener implements View.OnTouchListener {

    final CollageEditActivity.EditFragment collageActivity;

    TouchAlphaListener(CollageEditActivity.EditFragment parent) {
        collageActivity = parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.8f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                v.setAlpha(1.0f);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the alpha change.
        return false;
    }
}
