package com.obrara.kiwicam.activity;

import android.view.View;

// Consumes clicks on the dialog overlay so they don't reach the views below.
class NoOpDialogClickListener implements View.OnClickListener {
    final SettingFragment settingFragment;

    NoOpDialogClickListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    /**
     * Stays empty, and sound effects are disabled on the dialog overlay, so swallowed taps are
     * silent.
     */
    @Override
    public void onClick(View v) { }
}
