/*
 * Finishes a capture after autofocus: reports the focus result, stops frame delivery and marks the
 * preview stopped, then chooses how the image is produced. A matched preview size makes the last
 * preview frame the image; otherwise a full picture goes to pictureCallback.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;
import android.util.Log;

class FocusRunnable implements Runnable{
    final FocusCallback outer;
    final boolean focused;
    final Camera camera;

    FocusRunnable(FocusCallback focusCallback, boolean newFocus, Camera newCamera) {
        outer = focusCallback;
        focused = newFocus;
        camera = newCamera;
    }

    @Override
    public void run() {
        if (outer.owner.listener != null) {
            outer.owner.listener.onAutoFocusResult(focused);
        }

        Log.d("howon", "onAutoFocus() run() getZoom : " + outer.owner.camera.getParameters().getZoom() + "Zoom : " + outer.owner.camera.getParameters().isZoomSupported());

        outer.owner.camera.setPreviewCallbackWithBuffer(null);
        outer.owner.previewing = false;

        // Matched and not muted still calls takePicture, with CapturePictureCallback delivering
        // the preview frame; matched and muted delivers the frame at once, and with no listener
        // takingPicture stays set.
        if (CameraConfigurator.isPreviewSizeMatched(outer.owner.activity, outer.owner.camera,
                outer.owner.cameraId)) {
            if (!outer.owner.shutterMuted) {
                camera.takePicture(outer.owner.getShutterCallback(outer.owner.shutterMuted), null,
                                      new CapturePictureCallback(this));
            } else if (outer.owner.listener != null) {
                outer.owner.takingPicture = false;
                outer.owner.listener.onImageCaptured(null, outer.owner.previewBuffer, camera);
            }
        } else {
            camera.takePicture(outer.owner.getShutterCallback(outer.owner.shutterMuted), null,
                                  outer.owner.pictureCallback);
        }
    }
}
