package com.obrara.kiwicam.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the pack selector for its fade-in after a swipe while the category wheel is open.
 */
class FilterIconFadeInListener implements Animation.AnimationListener {
    final CameraFragment activity;

    FilterIconFadeInListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.categoryPkgSelector.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
