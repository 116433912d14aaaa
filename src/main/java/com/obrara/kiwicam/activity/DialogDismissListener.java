/*
 * Hides SettingFragment's shared dialog overlay on click; SettingFragment attaches it to the
 * dialog's second button, which is labelled as cancel.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final SettingFragment settingFragment;

    DialogDismissListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(View v) {
        settingFragment.commonDialogLayout.setVisibility(View.GONE);
    }
}
