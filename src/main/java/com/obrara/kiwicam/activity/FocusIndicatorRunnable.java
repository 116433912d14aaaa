/*
 * Centers focusView on the center of the image rectangle reported by FilterManager, and leaves it
 * in place when no rectangle is available.
 */
package com.obrara.kiwicam.activity;

import android.graphics.RectF;

import com.obrara.imageframework.filter.renderscript.FilterManager;

class FocusIndicatorRunnable implements Runnable{
    final CameraFragment activity;

    FocusIndicatorRunnable(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RectF rect = FilterManager.getInstance(activity.getActivity())
                .getImageRect();
        if (rect != null) {
            // With a rect center of (540, 960) and a 100x100 focusView, the view moves to (490,
            // 910); half the width uses integer division, so an odd width loses half a pixel.
            activity.focusView.setX(rect.centerX()
                    - (activity.focusView.getWidth() / 2));
            activity.focusView.setY(rect.centerY()
                    - (activity.focusView.getHeight() / 2));
        }
    }
    
}
