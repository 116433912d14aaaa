/*
 * Press feedback for group rows of the expandable adapter: the view dims to 75% opacity on down
 * and returns to full opacity on up or cancel, and an up also fires its click.
 */
package com.obrara.kiwicam.gallery;

import android.view.MotionEvent;
import android.view.View;

class GroupTouchFeedbackListener implements View.OnTouchListener {

    final ExpandableImageAdapter adapter;

    GroupTouchFeedbackListener(ExpandableImageAdapter original) {
        this.adapter = original;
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
