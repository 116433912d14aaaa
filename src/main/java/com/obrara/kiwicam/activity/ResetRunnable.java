package com.obrara.kiwicam.activity;

import android.view.View;

/**
 * Clears the preview after saving by unbinding pendingReset, hiding progress, and sliding the
 * new thumbnail into previewImageView. The capture stopped the preview, so it starts again for the
 * next shot.
 */
class ResetRunnable implements Runnable {

    final CameraFragment.PictureSaveTask owner;

    ResetRunnable(CameraFragment.PictureSaveTask self) {
        owner = self;
    }

    @Override
    public void run() {
        owner.fragment.unbindDrawables(owner.fragment.pendingReset);
        owner.fragment.imageProgress.setVisibility(View.GONE);
        owner.fragment.previewImageView.startTransition();
        owner.fragment.cameraController.startPreview();
    }
}
