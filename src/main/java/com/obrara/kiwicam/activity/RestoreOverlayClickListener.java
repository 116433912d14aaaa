package com.obrara.kiwicam.activity;

import android.view.View;

// Consumes clicks on the empty-restore overlay so they don't reach the views below.
class RestoreOverlayClickListener implements View.OnClickListener {
    final SettingFragment settingFragment;

    RestoreOverlayClickListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    /**
     * Stays empty, and sound effects are disabled on the overlay, so swallowed taps are silent.
     */
    @Override
    public void onClick(View v) { }
}
