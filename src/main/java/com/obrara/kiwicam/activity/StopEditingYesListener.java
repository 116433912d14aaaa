/*
 * Click handler for the yes answer in the collage stop-editing dialog. It sends an analytics event
 * labelled YES, sets the application's package ids to null and finishes the hosting activity.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

import com.obrara.kiwicam.KiwiCameraApplication;

class StopEditingYesListener implements View.OnClickListener {

    final CollageEditActivity.EditFragment collageActivity;

    StopEditingYesListener(CollageEditActivity.EditFragment parent) {
        collageActivity = parent;
    }

    @Override
    public void onClick(View v) {
        //GA
        ((KiwiCameraApplication)collageActivity.getActivity().getApplication()).getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("Stop Editing").setLabel("YES").build());

        
        ((KiwiCameraApplication) collageActivity.getActivity().getApplication()).setPackageIds(null);
        // This finishes the whole hosting activity, not just the fragment.
        collageActivity.getActivity().finish();
    }
}
