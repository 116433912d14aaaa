/*
 * Stores each face array the camera reports in the manager's faces field, replacing the previous
 * result.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;

class FaceDetectionHandler implements Camera.FaceDetectionListener {
    final CameraManager controller;

    FaceDetectionHandler(CameraManager controller) {
        this.controller = controller;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        this.controller.faces = faces;
    }
}
