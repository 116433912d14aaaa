package com.obrara.kiwicam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * When the text menu has slid down, the slide bar shows again and the open panel is closed.
 */
class SlideBarCloseAnimatorListener extends AnimatorListenerAdapter {
    final TextSelectActivity.TextSelectFragment owner;

    SlideBarCloseAnimatorListener(TextSelectActivity.TextSelectFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        View sliderView = owner.rootView.findViewById(R.id.edit_sticker_slidebar);
        // Skipped when the bar was opened again while it was sliding down.
        if ("close".equals(sliderView.getTag())) {
            sliderView.setVisibility(View.VISIBLE);
            owner.hideFontList();
            owner.hideColorLayout();
            owner.hideBubbleList();
        }
    }
}
