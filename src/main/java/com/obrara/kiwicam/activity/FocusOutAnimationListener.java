/*
 * Detaches the focus mark's finished animation and takes it out of the layout, reaching the camera
 * fragment through the FocusOutHandler it was built with.
 */
package com.obrara.kiwicam.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the focus mark once focus-out has played.
 */
class FocusOutAnimationListener implements Animation.AnimationListener {

    /**
     * Kept only to reach its cameraFragment when the animation ends.
     */
    final FocusOutHandler handler;

    FocusOutAnimationListener(FocusOutHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A parent still draws a child that holds an animation even when the child is not visible,
        // so the animation is cleared before GONE.
        handler.cameraFragment.focusView.clearAnimation();
        handler.cameraFragment.focusView.setVisibility(View.GONE);
    }
}
