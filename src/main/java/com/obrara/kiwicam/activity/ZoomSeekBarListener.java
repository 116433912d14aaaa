/*
 * Seek bar listener that adjusts camera exposure. Each progress change sets camera parameter 10 to
 * the minimum exposure plus the progress, and releasing the thumb saves the progress as the
 * exposure setting.
 */
package com.obrara.kiwicam.activity;

import android.widget.SeekBar;

import com.obrara.kiwicam.AppSettings;

class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final CameraFragment cameraFragment;

    ZoomSeekBarListener(CameraFragment parent) {
        cameraFragment = parent;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AppSettings settings = AppSettings.getInstance(cameraFragment.getActivity());
        settings.setExposure(seekBar.getProgress());

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is an offset from the minimum: with a minimum of -4, progress 0 gives -4 and
        // progress 6 gives 2.
        cameraFragment.cameraController.setCameraParam(10,
                String.valueOf(cameraFragment.cameraController.getMinExposure() + progress));
    }

}
