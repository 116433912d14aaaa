/*
 * Moves a single EditFragment button, the one whose id was given, by the change in an integer
 * animation.
 */
package com.obrara.kiwicam.activity;

import android.animation.ValueAnimator;

import com.obrara.kiwicam.R;

class StickerShiftAnimListener implements ValueAnimator.AnimatorUpdateListener
{
    final EditFragment owner;
    final int buttonId;
    int lastValue;

    StickerShiftAnimListener(EditFragment fragment, int id)
    {
        owner = fragment;
        buttonId = id;
        lastValue = 0;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Each frame adds the difference from the previous value, so 0, 40, 100 move the button 40
        // and then 60. Ids other than adjust, crop and sticker move nothing, though lastValue
        // still advances.
        int dist = (Integer)animation.getAnimatedValue() - lastValue;
        if (buttonId == R.id.adjust_button)
        {
            owner.adjustButton.setX(owner.adjustButton.getX() + dist);
        } else if (buttonId == R.id.crop_button)
        {
            owner.cropButton.setX(owner.cropButton.getX() + dist);
        } else if (buttonId == R.id.sticker_button)
        {
            owner.stickerButton.setX(owner.stickerButton.getX() + dist);
        }
        lastValue = (Integer)animation.getAnimatedValue();
    }
}
