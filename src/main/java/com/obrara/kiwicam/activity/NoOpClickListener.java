/*
 * Click listener for the camera fragment whose onClick does nothing; it only keeps the fragment
 * reference.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final CameraFragment cameraFragment;

    NoOpClickListener(CameraFragment parent) {
        cameraFragment = parent;
    }

    @Override
    public void onClick(View v) {
        // No-Op Function
    }
}
