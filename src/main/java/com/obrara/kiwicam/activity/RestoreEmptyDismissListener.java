/*
 * Hides SettingFragment's empty-restore overlay on click, the same view that handleBackPress hides
 * first.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class RestoreEmptyDismissListener implements View.OnClickListener {
    final SettingFragment settingFragment;

    RestoreEmptyDismissListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(View v) {
        settingFragment.restorePurchaseEmptyLayout.setVisibility(View.GONE);
    }
}
