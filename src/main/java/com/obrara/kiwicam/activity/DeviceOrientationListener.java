/*
 * Orientation listener that turns raw sensor degrees into a rotation index for the camera fragment
 * and calls rotateViews when that index changes. It ignores readings while previewActive is set or
 * the angle is unknown. pendingFilterIndex holds the last snapped angle and supplies hysteresis,
 * so small wobbles are filtered out. After each update it also switches the first guide text
 * between its two string resources based on the index.
 */
package com.obrara.kiwicam.activity;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.camera.CameraConfigurator;

class DeviceOrientationListener extends OrientationEventListener {

    final CameraFragment cameraFragment;

    DeviceOrientationListener(CameraFragment parent, Context context, int rate) {
        super(context, rate);
        cameraFragment = parent;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (cameraFragment.previewActive) {
            return;
        }

        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        boolean orientationChanged;
        // A value of -1 in either field means no angle has been recorded yet, so the first known
        // reading is always processed.
        if (cameraFragment.pendingFilterIndex == -1 || cameraFragment.deviceOrientation == -1) {
            orientationChanged = true; // Initial orientation changed
        } else {
            // The distance wraps around the circle: a reading of 350 against a stored 0 gives 350,
            // and min(350, 10) = 10, which is under 50 and counts as no change.
            int diff = Math.abs(orientation - cameraFragment.pendingFilterIndex);
            diff = Math.min(diff, 360 - diff);
            orientationChanged = (diff >= 50);
        }

        if (!orientationChanged) {
            // Even without a 50-degree move, processing continues when the raw reading maps to a
            // different index than the current one.
            if (CameraConfigurator.getRotationIndex(cameraFragment.getActivity(), orientation)
                    == cameraFragment.deviceOrientation) {
                return; // No further processing needed
            }
        }

        // Snaps to the nearest multiple of 90 with integer division: 50 gives 95 / 90 * 90 = 90,
        // and 320 gives 360, which the modulo turns into 0.
        orientation = (orientation + 45) / 90 * 90;
        orientation = orientation % 360;

        cameraFragment.pendingFilterIndex = orientation;

        if (CameraConfigurator.getDisplayRotationType(cameraFragment.getActivity()) 
                == Surface.ROTATION_180) {
            if (orientation < 0) {
                orientation += 360;
            }
        } else if (CameraConfigurator.getDisplayRotationType(cameraFragment.getActivity())
                 == Surface.ROTATION_90) {
            orientation = orientation;
        }

        // Set a new rotation index value
        int newIndex = CameraConfigurator.getRotationIndex(cameraFragment.getActivity(), orientation);
        // rotateViews runs only when the index actually changes, not on every snapped reading.
        if (cameraFragment.deviceOrientation != newIndex) {
            cameraFragment.deviceOrientation = newIndex;
            cameraFragment.rotateViews();
        }

        if (cameraFragment.firstGuideText.getVisibility() == View.VISIBLE) {
            String first = cameraFragment.getResources().getString(R.string.first_guide);
            String second = cameraFragment.getResources().getString(R.string.first_guide_landscape);
            // Indices 0 and 2 get the first_guide text and every other index gets
            // first_guide_landscape; newIndex is computed even when the rotation did not change.
            if (newIndex == 0 || newIndex == 2) {
                cameraFragment.firstGuideText.setText(first);
            } else {
                cameraFragment.firstGuideText.setText(second);
            }
        }
    }
}
