/*
 * When a fade-in ends, clears the animations on categoryText and indicatorView, makes both views
 * visible and tags them "visible". CameraDrawerListener reads these tags and shows the views again
 * after the drawer closes.
 */
package com.obrara.kiwicam.activity;

import android.view.View;
import android.view.animation.Animation;

class FadeInAnimationListener implements Animation.AnimationListener {
    final CameraFragment activity;

    FadeInAnimationListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // The animations are cleared before the visibility is set.
        activity.categoryText.clearAnimation();
        activity.indicatorView.clearAnimation();

        activity.categoryText.setVisibility(View.VISIBLE);
        activity.indicatorView.setVisibility(View.VISIBLE);

        activity.categoryText.setTag("visible");
        activity.indicatorView.setTag("visible");
    }
    
}
