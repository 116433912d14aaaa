package com.obrara.kiwicam.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * When the sub-menu has shrunk to nothing, it is removed from the layout and taps are taken again.
 */
class SubMenuCloseListener extends AnimatorListenerAdapter {
    final EditFragment owner;

    SubMenuCloseListener(EditFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.subMenuLayout.setVisibility(View.GONE);
        owner.animating = false;
    }
}
