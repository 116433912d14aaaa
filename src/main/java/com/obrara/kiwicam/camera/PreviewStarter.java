/*
 * Starts the preview on the UI thread: sizes preview and picture to the filter view's aspect
 * ratio, applies parameters, reads back the chosen sizes, queues frame buffers, tells
 * FilterManager the size, attaches the SurfaceTexture and starts the preview. previewing turns
 * true only after startPreview returns, which then lets face detection start.
 */
package com.obrara.kiwicam.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;

import com.obrara.imageframework.filter.renderscript.FilterManager;
import com.obrara.kiwicam.base.BaseShell;

class PreviewStarter implements Runnable {
    final CameraManager manager;

    PreviewStarter(CameraManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Skips when no camera or texture is set or a preview already runs; filterView must be set
        // and laid out, since height/width gives the ratio, e.g. 1920/1080 ≈ 1.78.
        if (manager.camera != null && manager.surfaceTexture != null && !manager.previewing) {
            // 사이즈를 설정한다. 사이즈를 설정할 시 카메라의 프리뷰 사이즈와 UI의 프리뷰 사이즈를 어느 범위 내에서 호환되게 만든다.
            CameraConfigurator.configurePreviewAndPictureSize(
                        manager.activity, manager.camera, manager.cameraId,
                        (double)manager.filterView.getHeight()/manager.filterView.getWidth());
            
            // 카메라의 파라미터를 설정한다.
            if(manager.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
                CameraConfigurator.applyParameters(manager.activity, manager.displayMetrics,
                        manager.camera, false, false);         
            } else{
                // Only a non-back camera id at 0 or 180 degrees passes true as the last flag.
                if(manager.displayOrientation == 0 || manager.displayOrientation == 180){
                    CameraConfigurator.applyParameters(manager.activity, manager.displayMetrics,
                            manager.camera, false, true);        
                } else{
                    CameraConfigurator.applyParameters(manager.activity, manager.displayMetrics,
                            manager.camera, false, false);        
                }
            }

            // 프리뷰의 길이를 얻는다.
            manager.previewWidth = manager.camera.getParameters().getPreviewSize().width;
            // Read back from the camera after configuring, so the fields hold what the device was
            // actually set to.
            manager.previewHeight = manager.camera.getParameters().getPreviewSize().height;
            manager.pictureSize = manager.camera.getParameters().getPictureSize();
            
            Log.i(CameraManager.TAG, "Preview size: " + manager.previewWidth + ", " + manager.previewHeight);

            try {
            	// 카메라에 버퍼를 지정해 주고, 콜백을 ON 시킨다.
                manager.camera.setPreviewCallbackWithBuffer(manager);
                // One NV21 frame is 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1,382,400
                // bytes.
                int buffSize = manager.camera.getParameters().getPreviewSize().width * 
                        manager.camera.getParameters().getPreviewSize().height * 
                        ImageFormat.getBitsPerPixel(ImageFormat.NV21)/8;
                // The camera fills one queued buffer per frame and drops frames while none is
                // free; BufferRecycler keeps these four coming back.
                for (int i = 0; i < 4; ++i) {
                    manager.camera.addCallbackBuffer(new byte[buffSize]);
                }

                Log.e(CameraManager.TAG, "LiveFilterController startPreview 01");
                // Renderer 로 프리뷰의 정보 및 버퍼 정보를 넘긴다. 
    			FilterManager.getInstance(manager.activity).setSize(manager.previewWidth, manager.previewHeight, 0);
    			// Renderer 에 Surface Background 를 적용해 준다.
                manager.camera.setPreviewTexture(manager.surfaceTexture);

                // 얼굴 인식 리스너를 등록한다.
                manager.camera.setFaceDetectionListener(manager.faceListener);
                
                // 프리뷰를 시작한다.
                manager.camera.startPreview();
                // Must come before startFaceDetection, which does nothing unless previewing is
                // true.
                manager.previewing = true;
                if(FilterManager.getInstance(manager.activity).getFilter().faceDetectionEnabled){
                	manager.startFaceDetection();
                }
            } catch (Exception e) {
                // On failure previewing stays false, so a later startPreview tries again.
                BaseShell.error(CameraManager.TAG, "startPreview Exception", e);
            }
        }
    }
}
