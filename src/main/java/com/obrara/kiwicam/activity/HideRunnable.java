/*
 * Runnable that hides the camera fragment's image progress indicator, reaching the fragment
 * through the owning PictureSaveTask.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class HideRunnable implements Runnable {

    final CameraFragment.PictureSaveTask owner;

    HideRunnable(CameraFragment.PictureSaveTask self) {
        owner = self;
    }

    @Override
    public void run() {
        owner.fragment.imageProgress.setVisibility(View.GONE);
    }
}
