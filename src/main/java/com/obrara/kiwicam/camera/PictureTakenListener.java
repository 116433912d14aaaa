/*
 * Receives the captured image bytes, clears the manager's takingPicture flag, and passes the data
 * to the manager's listener if one is set.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;

class PictureTakenListener implements Camera.PictureCallback {
	PictureTakenListener(CameraManager controller) {
		this.controller = controller;
	}

	final CameraManager controller;

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		this.controller.takingPicture = false;
		if (this.controller.listener != null) {
			this.controller.listener.onImageCaptured(data, null, camera);
		}
	}
}
