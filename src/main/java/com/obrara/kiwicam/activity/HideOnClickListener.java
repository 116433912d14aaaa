/*
 * Click listener that dismisses the common dialog by setting commonDialogLayout to GONE, whichever
 * view was clicked.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class HideOnClickListener implements View.OnClickListener {
    final CameraFragment activity;

    HideOnClickListener(CameraFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.commonDialogLayout.setVisibility(View.GONE);
    }
    
}
