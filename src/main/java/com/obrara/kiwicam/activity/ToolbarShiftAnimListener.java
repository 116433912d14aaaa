/*
 * Shifts a set of EditFragment's toolbar buttons by the change in an integer animation, and the
 * set grows with the chosen button. Adjust moves only the filter button, crop moves filter, adjust
 * and frame, and sticker moves those three plus crop.
 */
package com.obrara.kiwicam.activity;

import android.animation.ValueAnimator;

import com.obrara.kiwicam.R;

class ToolbarShiftAnimListener implements ValueAnimator.AnimatorUpdateListener
{
    final EditFragment owner;
    final int buttonId;
    int lastValue;

    ToolbarShiftAnimListener(EditFragment fragment, int id)
    {
        owner = fragment;
        buttonId = id;
        lastValue = 0;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Each frame moves by the delta from lastValue, which starts at 0, so values 0, -50, -120
        // shift by -50 and then -70. Any other id moves nothing.
        int dist = (Integer)animation.getAnimatedValue() - lastValue;
        if (buttonId == R.id.adjust_button)
        {
            owner.filterButton.setX(owner.filterButton.getX() + dist);
        } else if (buttonId == R.id.crop_button)
        {
            owner.filterButton.setX(owner.filterButton.getX() + dist);
            owner.adjustButton.setX(owner.adjustButton.getX() + dist);
            owner.frameButton.setX(owner.frameButton.getX() + dist);
        } else if (buttonId == R.id.sticker_button)
        {
            owner.filterButton.setX(owner.filterButton.getX() + dist);
            owner.adjustButton.setX(owner.adjustButton.getX() + dist);
            owner.frameButton.setX(owner.frameButton.getX() + dist);
            owner.cropButton.setX(owner.cropButton.getX() + dist);
        }
        lastValue = (Integer)animation.getAnimatedValue();
    }
}
