/*
 * Resizes EditFragment's sub-menu layout to each animated integer height by writing the value
 * straight into its LinearLayout params.
 */
package com.obrara.kiwicam.activity;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

class PanelHeightAnimListener implements ValueAnimator.AnimatorUpdateListener
{
    final EditFragment owner;

    PanelHeightAnimListener(EditFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int val = (Integer)animation.getAnimatedValue();
        // The cast requires the layout's parent to give it LinearLayout params. setLayoutParams
        // then requests a new layout pass.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) owner.subMenuLayout.getLayoutParams();
        params.height = val;
        owner.subMenuLayout.setLayoutParams(params);
    }
}
