/*
 * Counterpart of FadeInAnimationListener. At the start of a fade-out it hides categoryText and
 * indicatorView and tags them "invisible". When the animation ends, it sets categoryLayout and
 * filterPreviewView to GONE.
 */
package com.obrara.kiwicam.activity;

import android.view.View;
import android.view.animation.Animation;

class FadeOutAnimationListener implements Animation.AnimationListener {
    final CameraFragment activity;

    FadeOutAnimationListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        activity.categoryText.setVisibility(View.INVISIBLE);
        activity.indicatorView.setVisibility(View.INVISIBLE);

        // The "invisible" tag stops CameraDrawerListener from showing these views again when the
        // drawer closes.
        activity.categoryText.setTag("invisible");
        activity.indicatorView.setTag("invisible");
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        activity.categoryLayout.setVisibility(View.GONE);
        activity.filterPreviewView.setVisibility(View.GONE);
    }
    
}
