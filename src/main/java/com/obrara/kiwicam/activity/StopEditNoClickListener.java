package com.obrara.kiwicam.activity;

import android.view.View;

import com.obrara.kiwicam.KiwiCameraApplication;

/**
 * Declines leaving the editor. It records the choice and only hides the confirmation dialog.
 */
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
                .a(new com.google.android.gms.analytics.d.b().a("Edit_Main").b("Stop Editing").c("NO").a());
        owner.dialogLayout.setVisibility(View.GONE);
    }
}
