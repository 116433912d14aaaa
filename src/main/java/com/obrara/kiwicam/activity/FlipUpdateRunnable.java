/*
 * Applies the rotation activity's flip flag and angle to its content view, angle text and seek
 * bar.
 */
package com.obrara.kiwicam.activity;

import android.util.Log;

class FlipUpdateRunnable implements Runnable
{
    final AngleRotationHandler host;

    FlipUpdateRunnable(AngleRotationHandler handler)
    {
        host = handler;
    }
    @Override
    public void run()
    {
        Log.d("KNE", "mFlip = " + host.angleActivity.flipped);
        if (host.angleActivity.flipped)
        {
            host.angleActivity.contentView.flip();
        }
        host.angleActivity.angleText.setText("" + host.angleActivity.angleRotation);
        // The bar counts tenths of a degree offset by 200: angle 0 gives 200, -20 gives 0 and 12.5
        // gives 325. The int cast truncates toward zero.
        host.angleActivity.seekBar.setProgress((int)(host.angleActivity.angleRotation * 10.0f) + 200);
    }
}
