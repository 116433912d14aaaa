/*
 * Drives one android.hardware.Camera for a filtered full-screen preview and still capture.
 * openCamera opens a device, and setSurfaceTexture and setFilterView supply targets before
 * startPreview posts a PreviewStarter to the UI thread. Each filled buffer reaches onPreviewFrame,
 * goes to FilterManager, and returns to the camera through BufferRecycler. takePicture2 runs
 * autofocus, and FocusCallback then hands off to FocusRunnable, which delivers the image to the
 * CameraListener. The helper classes read and write camera, previewing, takingPicture and
 * previewBuffer directly.
 */
package com.obrara.kiwicam.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.obrara.imageframework.filter.Filter;
import com.obrara.imageframework.filter.renderscript.FilterManager;
import com.obrara.imageframework.filter.renderscript.FilterRenderer;
import com.obrara.imageframework.util.key.IdentityKey;
import com.obrara.imageframework.util.key.TaskExecutor;
import com.obrara.imageframework.view.CameraFilterView;
import com.obrara.kiwicam.base.AppLog;
import com.obrara.kiwicam.base.BaseShell;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Full Screen으로 카메라 장비와 연동하여 프리뷰를 수행하고, 사진 촬영을 한다.
 */
public class CameraManager implements Camera.PreviewCallback{
	static final String TAG = CameraManager.class.getSimpleName();
	/**
	 * FocusRunnable and CapturePictureCallback call onImageCaptured with null as the first array
	 * and the last preview frame as the second.
	 */
	public static interface CameraListener{
		public void onPreparePicture();
		public void onAutoFocusResult(boolean focused);
		public void onImageCaptured(byte[] data, byte[] onPreviewFrame, Camera camera);
	}
	
	Camera camera;
	SurfaceTexture surfaceTexture;
	CameraListener listener;
	private View previewView;
	/**
	 * Filled by PreviewStarter from the size the camera ended up with; 0 until the first preview,
	 * and passed to FilterManager with each frame and filter change.
	 */
	int previewWidth;
	int previewHeight;
	Camera.Size pictureSize;
	CameraFilterView filterView;
	/**
	 * True only from a successful PreviewStarter run until stopPreview or FocusRunnable clears it;
	 * capture and face detection both require it.
	 */
	boolean previewing = false;
	/**
	 * Set by takePicture2 to block a second capture; cleared by stopPreview,
	 * CapturePictureCallback or FocusRunnable's muted path.
	 */
	boolean takingPicture = false;
	private ArrayList<Integer> flashModes = new ArrayList<Integer>();
	/**
	 * Created on the constructing thread, so FocusCallback's posts run on that thread's looper;
	 * the constructor must run on a thread with a Looper.
	 */
	Handler handler = new Handler();
	
	// 카메라 장비 열고, 닫기에 대한 변수
	int cameraId = 0;
	int displayOrientation = 90;
	private boolean secondCamera = false;
	private int baseOrientation = 0;
	/**
	 * Holds the last frame array itself, not a copy; BufferRecycler hands that same array back to
	 * the camera, so a later frame can overwrite its contents.
	 */
	public byte[] previewBuffer;
	boolean shutterMuted = false;

	public String filterName = "none";
	public int filterValue = 0;
	public boolean faceDetectionOn = false;
	
	Camera.Face[] faces;
	
	DisplayMetrics displayMetrics;
	
	private FilterRenderer.FrameListener frameListener = new BufferRecycler(this);
	
	private Camera.AutoFocusCallback focusCallback = new FocusCallback(this);
	
	private Camera.AutoFocusCallback focusAreaCallback = new AutoFocusListener(this);
	
	Camera.PictureCallback pictureCallback = new PictureTakenListener(this);
	
	Activity activity;
	
	/**
	 * Message 0 drives face polling: startFaceDetection sends it, FaceUpdateTask re-sends it after
	 * 2000 ms, stopFaceDetection removes it.
	 */
	private Handler faceHandler = new CameraMessageHandler(this);
	
	Camera.FaceDetectionListener faceListener = new FaceDetectionHandler(this);
	
	/**
	 * Read and written only under faceLock, so start and stop of face detection cannot interleave.
	 */
	Boolean faceActive = false;
	final Object faceLock = new Object();

	public CameraManager(Activity activity, DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
		CameraCompat.getNumberOfCameras();
		this.activity = activity;
    	FilterManager.getInstance(activity).getRenderer().setFrameListener(frameListener);		
	}
	
	public void setSurfaceTexture(SurfaceTexture surfaceTexture){
		this.surfaceTexture = surfaceTexture;
	}
	
	public void setFilterView(CameraFilterView filterView) {
		this.filterView = filterView;
		FilterManager.getInstance(activity).setCameraView(filterView);
	}
	
	public void setPreviewView(View view){
		previewView = view;
	}
	
	public void setListener(CameraListener listener){
		this.listener = listener;
	}

	
	public boolean isZoomSupported2() {
		return camera == null ? false : camera.getParameters().isZoomSupported();
	}

	/**
	 * Picks the index of the zoom ratio closest to the factor; ratios are in hundredths, so 100
	 * means 1x. Returns 0 with no camera and null when the list is missing, empty or not maxZoom +
	 * 1 long, so callers must handle null.
	 */
	public Integer findZoomIndex(double zoom) {
		if (camera == null)
			return 0;

		Camera.Parameters params = camera.getParameters();
		List<Integer> zoomRatios = params.getZoomRatios();
		int maxZoom = params.getMaxZoom();

		// If we failed to obtain zoom-ratios, exit.
		if (zoomRatios == null || zoomRatios.isEmpty() || zoomRatios.size() != maxZoom + 1) {
			AppLog.warn(TAG, "Invalid zoom ratios!");
			return null;
		}

		// Find the best match for the zoom
		double minDist = Double.POSITIVE_INFINITY;
		int matchIdx = 0;
		// Example: 2.0 becomes 200; with ratios 100, 150, 210, index 2 wins at distance 10.
		zoom *= 100.0;
		for (int i = 0; i < zoomRatios.size(); ++i) {
			double dist = Math.abs(zoomRatios.get(i) - zoom);
			// Strict less-than keeps the lower index on a tie: 1.75 between 150 and 200 picks 150.
			if (dist < minDist) {
				matchIdx = i;
				minDist = dist;
			}
		}

		AppLog.info(TAG, "Chose zoom ratio of " + (double) zoomRatios.get(matchIdx) / 100.0);
		return matchIdx;
	}
	
	public int getMaxZoom2() {
		return camera == null ? 0 : camera.getParameters().getMaxZoom();
	}
	
	public int getCameraId(){
		return cameraId;
	}
	
	/**
	 * Zooms only when the open id is the back-facing one and no capture is running; 45 with
	 * getMaxZoom 30 becomes 30, and -3 becomes 0.
	 */
	public boolean setZoom(int val) {
		if(camera == null || cameraId != Camera.CameraInfo.CAMERA_FACING_BACK || takingPicture){
			return false;
		}
		
		try {
			Camera.Parameters parms = camera.getParameters();
				
			if (val < 0) {
				val = 0;
			} else if (val > parms.getMaxZoom()) {
				val = parms.getMaxZoom();
			}
			
			parms.setZoom(val);
			camera.setParameters(parms);
		} catch (Exception e) {
			AppLog.error(TAG, "setZoom", e);
			return false;
		}

		Log.d("KNE", "getZoom "+camera.getParameters().getZoom());

		return true;
	}
	
	/**
	 * Collapses the device list to the three codes, case-insensitively, always in the order OFF,
	 * ON, AUTO; other modes are dropped, and a null list or no camera leaves it empty.
	 */
	private void updateFlashModes() {
		flashModes.clear();
		
		if (camera != null) {
			boolean hasOff = false;
			boolean hasOn = false;
			boolean hasAuto = false;

			Camera.Parameters params = camera.getParameters();
			List<String> supportedFlashModes = params.getSupportedFlashModes();
			if (supportedFlashModes != null) {
				for (String mode : supportedFlashModes) {
					if (mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
						hasOff = true;
					} else if (mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
						hasOn = true;
					} else if (mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
						hasAuto = true;
					}
				}
			}
			
			if (hasOff)
				flashModes.add(CAMERA_FLASH_MODE_OFF);
			if (hasOn)
				flashModes.add(CAMERA_FLASH_MODE_ON);
			if (hasAuto)
				flashModes.add(CAMERA_FLASH_MODE_AUTO);
		}
	}

	public boolean isOpened() {
		return camera != null;
	}

	public static final int CAMERA_FLASH_MODE_OFF = 1;
	public static final int CAMERA_FLASH_MODE_AUTO = 2;
	public static final int CAMERA_FLASH_MODE_ON = 3;
	
	/**
	 * With a device already open it changes nothing yet returns true, so switching cameras needs
	 * releaseCamera first; false only when opening throws.
	 */
	public boolean openCamera(int camera) {
		Camera temp = this.camera;
		boolean rv = false;
		
		try {
			if (temp == null) {
				cameraId = camera;
				// Id 0, or any id at or past the camera count, uses Camera.open(): with 2 cameras,
				// id 1 goes through CameraCompat while 0 and 5 do not; cameraId keeps the
				// requested value.
				if (camera > CameraCompat.getNumberOfCameras() - 1 || camera == 0) {
					this.camera = Camera.open();
					
					secondCamera = false;
	        		baseOrientation = 0;
				} else {
					this.camera = CameraCompat.openCamera(camera);
					secondCamera = true;
				}
				
				if(this.camera != null){
					this.camera.setDisplayOrientation(displayOrientation);
				}
				
				FilterManager.getInstance(activity).setFlip(secondCamera);
				FilterManager.getInstance(activity).setOrientation(displayOrientation);
				updateFlashModes();
			}
			rv = true;
		} catch(Exception e) {
			AppLog.error(TAG, "createDevice", e);
		}
		return rv;
	}

	public boolean isSecondCamera() {
		return secondCamera;
	}

	public int getDisplayOrientation() {
        return 	displayOrientation;
    }
	
	public int getBaseOrientation() {
        return baseOrientation;
    }
	
	/**
	 * Stopping the preview first also ends face detection and autofocus; camera is nulled only
	 * after release returns, so a throw leaves the field set.
	 */
	public void releaseCamera() {
		if(camera != null) {
			try {
				camera.setOneShotPreviewCallback(null);
				stopPreview();
				camera.release();
				camera = null;
			} catch(Exception e) {
				BaseShell.error(TAG, "releaseDevice Exception", e);
			}
		}
    }
	
	/**
	 * Returns before the preview runs; previewing turns true later on the UI thread.
	 */
	public void startPreview() {
		activity.runOnUiThread(new PreviewStarter(this));
    }
	
	private void cancelAutoFocus() {
		if(camera != null) {
			try {
				camera.cancelAutoFocus();
			} catch(Exception e) {
				BaseShell.error(TAG, "cancelAutoFocus Exception", e);
			}
		}
	}
	
	/**
	 * Nothing happens unless previewing; takingPicture is reset so a capture cut off here does not
	 * block the next takePicture2.
	 */
	public void stopPreview() {
		if(camera != null && previewing) {
			previewing = false;
			stopFaceDetection();
			camera.setPreviewCallbackWithBuffer(null);
			cancelAutoFocus();
			takingPicture = false;
			camera.stopPreview();
		}
	}
	
	public boolean isTakingPicture(){
		return takingPicture;
	}
	
	/**
	 * Face detection stops even when no capture starts; a capture needs previewing and no capture
	 * in progress, and the muted choice is stored for FocusRunnable.
	 */
	public void takePicture2(final boolean shutterMuted) {
		if(camera == null){
			return;
		}
		
		// 사진 촬영 시작
		stopFaceDetection();
		this.shutterMuted = shutterMuted;
		
		if (!takingPicture && camera != null && previewing) {
			takingPicture = true;
			try {
				if (listener != null)
					listener.onPreparePicture();
				Log.d("howon", "takePicture() before autoFocus getZoom : "+ camera.getParameters().getZoom());
				camera.autoFocus(focusCallback);
				Log.d("howon", "takePicture() after autoFocus getZoom : "+ camera.getParameters().getZoom());
			} catch (Exception e) {
				// If autoFocus throws, focus is reported as failed and a full picture goes
				// straight to pictureCallback.
				BaseShell.error(TAG, "takePicture Exception", e);
				
				if (listener != null) {
					listener.onAutoFocusResult(false);
				}
				camera.takePicture(getShutterCallback(shutterMuted), null, pictureCallback);
			}
		}
	}
	
	Camera.ShutterCallback getShutterCallback(boolean shutterMuted) {
		return shutterMuted ? null : new ShutterSoundListener(this);
	}
	
	/**
	 * Does not re-queue the array; BufferRecycler does that once the renderer reports back, so
	 * four arrays keep circulating.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(data != null){
			previewBuffer = data;
			
			FilterManager.getInstance(activity).onPreviewFrame(previewWidth, previewHeight, data, getCameraId());
		}
	}
	
	public void setCameraParam(int noti, String value) {
		CameraParamUtils.setCameraParam(noti, value, camera);
	}
	
	public String[] getCameraParam(int noti) {
		return CameraParamUtils.getCameraParamValues(noti, camera);
	}
	
	public int getMaxExposure() {
		return CameraParamUtils.getMaxExposure(camera);
	}
	
	public int getMinExposure() {
		return CameraParamUtils.getMinExposure(camera);
	}
	
	/**
	 * Copies faceDetectionOn, filterName and filterValue into the filter when the task is built,
	 * on the caller's thread; changes after that do not reach a queued task.
	 */
	private class FilterTask extends IdentityKey{
		private Filter filter;
		
		public FilterTask(Filter f){
			super(null);
			filter = f;
			if(filter != null){
				filter.faceDetectionEnabled = faceDetectionOn;
				filter.effectName = filterName;
				filter.effectValue = filterValue;
			}
		}
		@Override
		public void run() {
			Log.e(TAG, "LiveFilterController SetFilterWorkder 01");
			FilterManager.getInstance(activity).setFilter(filter, getPreviewWidth(), getPreviewHeight(), 0);
		}
	}
	
	public void applyFilter(Filter filter){
		TaskExecutor.getInstance().execute(new FilterTask(filter));		
	}
	
	public void setFilter(String name, int value){
		filterName = name;
		filterValue = value;
		FilterManager.getInstance(activity).setFilterParam(filterName, filterValue, getPreviewWidth(), getPreviewHeight(), 1);
	}
	
	public void setFaceDetection(boolean fd){
		faceDetectionOn = fd;
		FilterManager.getInstance(activity).setMirror(faceDetectionOn, getPreviewWidth(), getPreviewHeight(), 1);
		if(faceDetectionOn){
			startFaceDetection();
		}else{
			FilterManager.getInstance(activity).setFaces((Camera.Face[])null);
			stopFaceDetection();
		}
	}
	
	/**
	 * Runs only while previewing on hardware reporting at least one detectable face; an active
	 * detection is stopped first because the camera throws on a second start.
	 */
	public void startFaceDetection() {
		synchronized (faceLock) {
			if (camera != null && previewing &&
				camera.getParameters().getMaxNumDetectedFaces() > 0) {
				if (faceActive) {
					camera.stopFaceDetection();
				}
				FilterManager.getInstance(activity).setFaces((Camera.Face[])null);
				camera.startFaceDetection();
				faceActive = true;
				faceHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * A repeat call does nothing, since faceActive is already false; removing message 0 ends the
	 * polling loop.
	 */
	public void stopFaceDetection() {
		synchronized (faceLock) {
			if (camera != null && faceActive) {
				if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
					camera.stopFaceDetection();
				}
				faceActive = false;
				faceHandler.removeMessages(0);
			}
		}
	}
	
	/**
	 * One poll: sends faces, or null when empty, to FilterManager, then schedules the next poll.
	 */
	class FaceUpdateTask extends IdentityKey{

		public FaceUpdateTask() {
			super(null);
		}

		@Override
		public void run() {
			super.run();
			if (faces != null && faces.length != 0) {
				FilterManager.getInstance(activity).setFaces(faces);				
			} else {
				FilterManager.getInstance(activity).setFaces((Camera.Face[])null);
			}
			// poll the detected faces again after two seconds
			faceHandler.sendEmptyMessageDelayed(0, 2000L);
		}
		
	}
	
	public int getMaxFocusAreas(){
	    return camera == null ? 0 : camera.getParameters().getMaxNumFocusAreas();
	}

	/**
	 * Focus area coordinates are the camera's -1000..1000 space, with weight 1000; a throwing
	 * autoFocus is only logged, so focusAreaCallback is not called.
	 */
	public void focusOnArea(Rect rect){
		if(camera != null){
			Camera.Parameters p = camera.getParameters();

			List<Camera.Area> camArea = new ArrayList<Camera.Area>();
			camArea.add(new Camera.Area(rect, 1000));
			p.setFocusMode(Camera.Parameters.FLASH_MODE_AUTO);
            p.setFocusAreas(camArea);
            camera.setParameters(p);

            if(listener != null){
				listener.onPreparePicture();
			}
			try{
				camera.autoFocus(focusAreaCallback);
			}catch(RuntimeException e){
				e.printStackTrace();
				Log.i("CameraManager", "autoFocus RuntimeException::");
			}
		}
    }
	
	public byte[] getPreviewBuffer(){
		return previewBuffer;
	}
	
	public int getPreviewWidth(){
		return previewWidth;
	}
	
	public int getPreviewHeight(){
		return previewHeight;
	}
	
	public Camera.Size getPictureSize() {
		return pictureSize;
	}
	
	public int getPreviewFormat2(){
		return camera.getParameters().getPreviewFormat();
	}
}
