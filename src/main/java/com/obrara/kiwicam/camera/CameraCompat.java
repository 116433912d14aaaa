/*
 * Looks up three Camera methods by reflection once, when the class loads, and calls them through
 * static wrappers that fall back when a lookup failed. A failed lookup is logged and leaves its
 * field null. The wrapper for that method then returns its default instead of calling it: null for
 * the fps ranges, 1 for the camera count and null for opening a camera.
 */
package com.obrara.kiwicam.camera;

import android.hardware.Camera;

import com.obrara.kiwicam.base.BaseShell;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraCompat {
    private static final String TAG = CameraCompat.class.getSimpleName();
    private static Method fpsRangeMethod;
    private static Method getNumberOfCamerasMethod;
    private static Method openCameraMethod;

    static {
        initMethods();
    }

    private static void initMethods() {
        try {
            fpsRangeMethod = Camera.Parameters.class.getMethod("getSupportedPreviewFpsRange", new Class[]{});
        } catch (NoSuchMethodException e) {
            BaseShell.log(TAG, "initCompatibility NoSuchMethodException", e);
        }
        try {
            getNumberOfCamerasMethod = Camera.class.getMethod("getNumberOfCameras", new Class[]{});
        } catch (NoSuchMethodException e) {
            BaseShell.log(TAG, "initCompatibility NoSuchMethodException", e);
        }

        try {
            openCameraMethod = Camera.class.getMethod("open", Integer.TYPE);
        } catch (NoSuchMethodException e) {
            BaseShell.log(TAG, "initCompatibility NoSuchMethodException", e);
        }
    }

    /**
     * Returns null when the method was not found or could not be accessed. A RuntimeException or
     * Error thrown inside the call is rethrown unchanged, and any other cause is wrapped in a
     * RuntimeException.
     */
    public static List<int[]> getSupportedPreviewFpsRange(Camera.Parameters parameters) {
        try {
            if (fpsRangeMethod != null) {
                return (List<int[]>) fpsRangeMethod.invoke(parameters, new Object[]{});
            }
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else if (t instanceof Error) {
                throw (Error) t;
            } else {
                throw new RuntimeException(e);
            }
        } catch (IllegalAccessException e) {
            BaseShell.log(TAG, "getSupportedPreviewFpsRange IllegalAccessException", e);
        }
        return null;
    }

    /**
     * Returns 1 when the method is missing or the call throws, so callers see at least one camera
     * in those cases.
     */
    public static int getNumberOfCameras(){
        try {
            if (getNumberOfCamerasMethod != null) {
                return (Integer) getNumberOfCamerasMethod.invoke(null);
            }
        } catch (InvocationTargetException e) {
            BaseShell.log(TAG, "getNumberOfCameras InvocationTargetException", e);
        } catch (IllegalAccessException e) {
            BaseShell.log(TAG, "getNumberOfCameras IllegalAccessException", e);
        }
        // fallback
        return 1;
    }

    /**
     * Returns null when the method is missing or the call throws, so the result must be checked
     * before use.
     */
    public static Camera openCamera(int cameraId) {
        try {
            if (openCameraMethod != null) {
                return (Camera) openCameraMethod.invoke(null, cameraId);
            }
        } catch (InvocationTargetException e) {
            BaseShell.log(TAG, "open InvocationTargetException", e);
        } catch (IllegalAccessException e) {
            BaseShell.log(TAG, "open IllegalAccessException", e);
        }
        return null;
    }
}
