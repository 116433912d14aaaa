/*
 * Reads and writes camera settings chosen by an int code. getSupportedValues turns device lists
 * into String arrays for codes 1 to 9, and setCameraParam writes one string value for codes 1 to 8
 * and 10, then applies it with a single setParameters call. Readers return null, or 0 for the
 * exposure limits, when the camera or parameters are null. ISO, exposure and resolution build
 * their arrays in their own helpers instead of a supported-value list.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CameraParamUtils {
	// use to the send result of camera setting, if you want to add new value, need to add new value to here
	// then you can get supported result values of camera setting
	public static final int 	COLOR_EFFECT = 1;
	public static final int 	ISO_VALUE = 2;
	public static final int 	WHITE_BALANCE = 3;
	public static final int 	SCENE_MODE = 4;
	public static final int 	FLASH_MODE = 5;
	public static final int		FOCUS_MODE = 6;
	public static final int		ANTI_BANDING = 7;
	public static final int		EXPOSURE = 8;
	public static final int		RESOLUTION = 9;
	/**
	 * Only setCameraParam handles EXPOSURE_STEP and only getSupportedValues handles RESOLUTION;
	 * elsewhere such a code yields null or no change.
	 */
	public static final int		EXPOSURE_STEP = 10;
	
	private static String TAG = "CamParamSettingUtils";
	private static boolean DEBUG = false;
	
	public static String[] getCameraParamValues(int code, Camera camera) { 
		return camera == null ? null : getSupportedValues(code, camera.getParameters());
	}
	
	/**
	 * Returns null for an unknown code, for EXPOSURE_STEP, and when the device list is null or
	 * empty, so callers never get a zero-length array from the list path.
	 */
	public static String[] getSupportedValues(int code, Camera.Parameters params) {
		String[] returnValues = null;
 
		if (params != null) { 
			List<String> supportedValues = null;
			String paramTypeString = null;

			switch (code) {
				case COLOR_EFFECT: {
					supportedValues = params.getSupportedColorEffects();
					paramTypeString = "COLOR_EFFECT";
					break;
				}
				case ISO_VALUE: {
					returnValues = getIsoValues(params); break;
				}
				case WHITE_BALANCE: {
					supportedValues = params.getSupportedWhiteBalance();
					paramTypeString = "WHITE_BALANCE";
					break;
				}
				case SCENE_MODE: {
					supportedValues = params.getSupportedSceneModes();
					paramTypeString = "SCENE_MODE";
					break;
				}
				case FLASH_MODE: {
					supportedValues = params.getSupportedFlashModes();
					paramTypeString = "FLASH_MODE";
					break;
				}
				case FOCUS_MODE: {
					supportedValues = params.getSupportedFocusModes();
					paramTypeString = "FOCUS_MODE";

					break;
				}
				case ANTI_BANDING: {
					supportedValues = params.getSupportedAntibanding();
					paramTypeString = "ANTI_BANDING";
					break;
				}
				case EXPOSURE: {
					returnValues = getExposureValues(params);
					break;
				}
				case RESOLUTION: {
					returnValues = getPreviewSizeValues(params);
					break;
				}
			}
			
			// ISO, exposure and resolution leave supportedValues null, so their arrays pass
			// through untouched.
			if (supportedValues != null) {
				int cnt = supportedValues.size();
				if (cnt != 0) {
					returnValues = new String[cnt];
					supportedValues.toArray(returnValues);
					if (DEBUG) {
						for (int i=0; i < cnt; i++) {
							Log.i(TAG, "Supported "+ paramTypeString +" [" + i + "] : " + returnValues[i]);
						}
					}
				}
			}
		}

		return returnValues;
	}
	
	/**
	 * Splits the raw "iso-values" entry on commas without trimming; null when the device does not
	 * publish it.
	 */
	public static String[] getIsoValues(Camera.Parameters params) { 
		String[] returnArray = null;
		if (params != null) { 
			String isoValues = params.get("iso-values");
			if (DEBUG) Log.i(TAG, "Supported ISO Values : " + isoValues);
			
			if (isoValues != null) {
				returnArray = isoValues.split(",");
				if (DEBUG) {
					int cnt = returnArray.length;
					for (int i=0; i < cnt; i++) {
						Log.i(TAG, "Supported Iso Values [" + i + "] : " + returnArray[i]);
					}
				}
			}
		}
		
		return returnArray;
	}
	
	/**
	 * Lists compensation in EV, not index: step 0.5 with indexes -4..4 gives topVal floor(2.0) = 2
	 * and bottomVal ceil(-2.0) = -2, so nine strings "-2.0" through "2.0". Null unless maxVal is
	 * positive and differs from minVal.
	 */
	public static String[] getExposureValues(Camera.Parameters params) { 
		String[] returnArray = null;
		if (params != null) {
			int minVal = params.getMinExposureCompensation();
			int maxVal = params.getMaxExposureCompensation();
			
			if (maxVal > 0 && minVal != maxVal) {
				float step = params.getExposureCompensationStep();
				int topVal = (int) android.util.FloatMath.floor(step * maxVal);
				int bottomVal = (int) android.util.FloatMath.ceil(step * minVal);

				String tempValues = "";
				float current = bottomVal;
				// The trailing comma leaves an empty last field, which split drops.
				while (current <= topVal) {
					tempValues += current + ",";
					current += step;
				}
				
				if (DEBUG) Log.i(TAG, "Supported Exposure Values : " + tempValues);
				
				if (tempValues != null) {
					returnArray = tempValues.split(",");
					if (DEBUG) {
						int cnt = returnArray.length;
						for (int i=0; i < cnt; i++) {
							Log.i(TAG, "Supported Exposure Values [" + i + "] : " + returnArray[i]);
						}
					}
				}
			}
		}
		
		return returnArray;

	}
	
	/**
	 * Returns widths only, ascending by width then height, with equal sizes merged by the TreeSet:
	 * 1280x720, 640x480, 1280x720 give "640", "1280", while 640x360 and 640x480 give "640" twice.
	 */
	public static String[] getPreviewSizeValues(Camera.Parameters params) {
		if (params == null) { 
			return null;
		} else {
			List<Camera.Size> sizes = params.getSupportedPreviewSizes();
			
			SizeComparator comp = new SizeComparator();
			Set<Camera.Size> set = new TreeSet<Camera.Size>(comp);
			
			set.addAll(sizes);
			List<Camera.Size> list = new ArrayList<Camera.Size>(set);
			
			String[] supportedPreviewSizes = new String[list.size()];
			for(int i = 0; i < list.size(); i++){
				supportedPreviewSizes[i] = Integer.toString(list.get(i).width);
			}
			return supportedPreviewSizes; 
			
		}
	}
	
	/**
	 * An unknown code returns before setParameters, and a rejected value is only logged; a
	 * non-numeric EXPOSURE or EXPOSURE_STEP value throws NumberFormatException before the try and
	 * reaches the caller.
	 */
	public static void setCameraParam(int noti, String value, Camera camera) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				String errMsg = "";
				switch (noti) {
					case COLOR_EFFECT:		params.setColorEffect(value); 	errMsg = "COLOR_EFFECT"; break;
					case ISO_VALUE:			params.set("iso", value); 		errMsg = "ISO_VALUE"; break;
					case WHITE_BALANCE:		params.setWhiteBalance(value);	errMsg = "WHITE_BALANCE"; break;
					case SCENE_MODE:		params.setSceneMode(value); 	errMsg = "SCENE_MODE"; break;
					case FLASH_MODE:		params.setFlashMode(value);		errMsg = "FLASH_MODE"; break;
					case FOCUS_MODE:	 	params.setFocusMode(value); 	errMsg = "FOCUS_MODE"; break;
					case ANTI_BANDING: 		params.setAntibanding(value); 	errMsg = "ANTI_BANDING"; break;
					// Converts EV to an index, rounding up: "1.0" with step 0.5 gives 2, "0.7"
					// gives ceil(1.4) = 2, "-0.7" gives ceil(-1.4) = -1.
					case EXPOSURE: 			params.setExposureCompensation((int) android.util.FloatMath.ceil(Float.parseFloat(value) / params.getExposureCompensationStep())); errMsg = "EXPOSURE"; break;
					case EXPOSURE_STEP:		setExposureStep(params, value); 	errMsg = "EXPOSURE_STEP"; break;
					default:				return;	
				}
				
				try {
					camera.setParameters(params); 
					if (DEBUG) Log.i(TAG, "Camera Setting Success (" + errMsg +") : "+ value);
				} catch (RuntimeException e) {
					Log.e(TAG, "Camera Setting Failed ("+errMsg+") : "+e.getLocalizedMessage());
				}
			}
		}
	}
	
	/**
	 * The value is a raw compensation index; min and max only feed the log line and do not clamp
	 * it.
	 */
	public static void setExposureStep(Camera.Parameters params, String value){
		int min = 0;
		int max = 0;
		min = params.getMinExposureCompensation();
		max = params.getMaxExposureCompensation();
		
		params.setExposureCompensation(Integer.parseInt(value));
		Log.d("KNE", "min = "+min+", max = "+max+", current = "+value);
	}
	
	/**
	 * 0 without a camera, the same value a device without compensation reports.
	 */
	public static int getMaxExposure(Camera camera) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				return params.getMaxExposureCompensation();
			}
		}
		return 0;
	}
	
	public static int getMinExposure(Camera camera) {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				return params.getMinExposureCompensation();
			}
		}
		return 0;
	}
}
