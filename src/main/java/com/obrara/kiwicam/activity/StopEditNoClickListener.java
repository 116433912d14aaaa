/*
 * Handles the no answer of the stop-editing dialog. It sends an Edit_Main analytics event labelled
 * NO, hides the dialog layout and leaves the editor as it is.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

import com.obrara.kiwicam.KiwiCameraApplication;

class StopEditNoClickListener implements View.OnClickListener
{
    final EditFragment owner;

    StopEditNoClickListener(EditFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View v)
    {
        ((KiwiCameraApplication) owner.getActivity().getApplication()).getTracker()
                .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Main").setAction("Stop Editing").setLabel("NO").build());
        owner.dialogLayout.setVisibility(View.GONE);
    }
}
