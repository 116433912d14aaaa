/*
 * Turns a running integer animation into step-by-step horizontal shifts of EditFragment's toolbar
 * buttons. The button id given at construction picks which buttons move.
 */
package com.obrara.kiwicam.activity;

import android.animation.ValueAnimator;

import com.obrara.kiwicam.R;

class ButtonShiftAnimListener implements ValueAnimator.AnimatorUpdateListener
{
    final EditFragment owner;
    final int buttonId;
    int lastValue;

    ButtonShiftAnimListener(EditFragment fragment, int id)
    {
        owner = fragment;
        buttonId = id;
        lastValue = 0;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Moves by the change since the last frame, not by the absolute value: values 0, 30, 80
        // give shifts of 30 then 50, 80 in all. lastValue starts at 0, so a nonzero first value
        // moves by all of it.
        int dist = (Integer)animation.getAnimatedValue() - lastValue;
        if (buttonId == R.id.adjust_button)
        {
            owner.frameButton.setX(owner.frameButton.getX() + dist);
            owner.cropButton.setX(owner.cropButton.getX() + dist);
            owner.stickerButton.setX(owner.stickerButton.getX() + dist);
        } else if (buttonId == R.id.crop_button)
        {
            owner.stickerButton.setX(owner.stickerButton.getX() + dist);
        }
        lastValue = (Integer)animation.getAnimatedValue();
    }
}
