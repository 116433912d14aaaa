/*
 * Handler that, on any message, shows the shared BitmapHolder bitmap in the angle screen's content
 * view, reapplies its starting rotation when nonzero, and then posts a FlipUpdateRunnable to that
 * view so it runs after this update.
 */
package com.obrara.kiwicam.activity;

import android.os.Handler;
import android.os.Message;

import com.obrara.kiwicam.collage.BitmapHolder;

class AngleRotationHandler extends Handler {

    final AngleActivity angleActivity;

    AngleRotationHandler(AngleActivity parent) {
        angleActivity = parent;
    }

    @Override
    public void handleMessage(Message msg) {

        angleActivity.contentView.setImageBitmap(BitmapHolder.getInstance().getBitmap());

        if (angleActivity.originalRotation != 0)
            angleActivity.contentView.setBaseRotation(angleActivity.originalRotation);

        angleActivity.contentView.post(new FlipUpdateRunnable(AngleRotationHandler.this));

    }

}
