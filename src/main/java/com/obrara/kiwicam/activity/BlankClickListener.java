/*
 * Click listener that keeps a CameraFragment reference and does nothing when clicked, so any view
 * it is set on takes taps with no effect.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class BlankClickListener implements View.OnClickListener {
    final CameraFragment activity;

    BlankClickListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Intentionally empty
    }
    
}
