/*
 * Applies each seek bar progress value directly as the collage view's frame corner radius, calls
 * setSaving(true), and tags the view "edit", the tag CollageCompleteRunnable resets to empty;
 * touch start and stop do nothing.
 */
package com.obrara.kiwicam.activity;

import android.widget.SeekBar;

class FrameRadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
    FrameRadiusSeekListener(CollageEditActivity.EditFragment editFragment) {
        this.owner = editFragment;
    }

    final CollageEditActivity.EditFragment owner;

    public void onStartTrackingTouch(SeekBar view) {
    }

    public void onStopTrackingTouch(SeekBar view) {
    }

    public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
        this.owner.collageView.setFrameCornerRadius(progress);
        this.owner.setSaving(true);
        this.owner.collageView.setTag("edit");
    }
}
