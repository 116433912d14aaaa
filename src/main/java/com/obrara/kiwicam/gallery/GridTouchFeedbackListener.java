/*
 * Gives press feedback on grid images by dimming them to 75% opacity on touch down and restoring
 * full opacity on up or cancel, where an up also fires the click.
 */
package com.obrara.kiwicam.gallery;

import android.view.MotionEvent;
import android.view.View;

class GridTouchFeedbackListener implements View.OnTouchListener {

    final GalleryGridAdapter owner;

    GridTouchFeedbackListener(GalleryGridAdapter original) {
        this.owner = original;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.75f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setAlpha(1.0f);
            v.performClick();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setAlpha(1.0f);
        }
        // Returning true consumes every event, so for an enabled view its own touch handling never
        // runs and the click comes only from performClick above.
        return true;
    }

}
