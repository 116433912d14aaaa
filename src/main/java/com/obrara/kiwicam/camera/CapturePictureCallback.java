/*
 * Ends a capture begun by FocusRunnable: clears takingPicture and reports the last preview frame,
 * not the camera's picture data; a listener must be set.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;

class CapturePictureCallback implements Camera.PictureCallback {
    final FocusRunnable runnable;

    CapturePictureCallback(FocusRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        runnable.outer.owner.takingPicture = false;
        
        runnable.outer.owner.listener.onImageCaptured(null, runnable.outer.owner.previewBuffer, camera);
    }
}
