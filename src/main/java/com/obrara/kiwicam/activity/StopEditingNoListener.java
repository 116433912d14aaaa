/*
 * Click handler for the no answer in the collage stop-editing dialog. It sends an analytics event
 * labelled NO and hides the dialog, leaving the edit screen open.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

import com.obrara.kiwicam.KiwiCameraApplication;

class StopEditingNoListener implements View.OnClickListener {

    final CollageEditActivity.EditFragment collageActivity;

    StopEditingNoListener(CollageEditActivity.EditFragment parent) {
        collageActivity = parent;
    }

    /**
     * The fragment must still be attached, because the tracker is reached through getActivity().
     */
    @Override
    public void onClick(View v) {
        ((KiwiCameraApplication)collageActivity.getActivity().getApplication()).getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("Stop Editing").setLabel("NO").build());
        
        collageActivity.dialogLayout.setVisibility(View.GONE);
    }
}
