/*
 * Receives each autofocus result from the camera and posts it to the manager's handler, so
 * listeners get it on that handler's thread.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {
    final CameraManager controller;

    AutoFocusListener(CameraManager controller) {
        this.controller = controller;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        this.controller.handler.post(new FocusResultRunnable(this, success));
    }
}
