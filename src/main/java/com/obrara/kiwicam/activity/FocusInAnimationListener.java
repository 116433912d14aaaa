package com.obrara.kiwicam.activity;

import android.view.animation.Animation;

/**
 * Nothing is done at the end of focus-in: the focus mark stays on screen until the focus-out that
 * follows the autofocus result hides it.
 */
class FocusInAnimationListener implements Animation.AnimationListener {

    final FocusInHandler handler;

    FocusInAnimationListener(FocusInHandler handler) {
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
    }
}
