package com.obrara.kiwicam.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the category name and indicator have faded out, they are hidden and tagged "invisible", so
 * a later drawer close leaves them hidden.
 */
class FilterFadeOutListener implements Animation.AnimationListener {
    final CameraFragment activity;

    FilterFadeOutListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.categoryText.setVisibility(View.INVISIBLE);
        activity.indicatorView.setVisibility(View.INVISIBLE);

        activity.categoryText.setTag("invisible");
        activity.indicatorView.setTag("invisible");
    }
}
