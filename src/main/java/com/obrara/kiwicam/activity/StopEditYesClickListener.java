/*
 * Handles the yes answer of the stop-editing dialog. It records an Edit_Main event labelled YES,
 * hides the dialog layout and leaves the editor.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.view.View;

import com.obrara.kiwicam.FragmentNavigator;
import com.obrara.kiwicam.KiwiCameraApplication;

class StopEditYesClickListener implements View.OnClickListener
{
    final EditFragment owner;

    StopEditYesClickListener(EditFragment fragment)
    {
        owner = fragment;
    }
    @Override
    public void onClick(View v)
    {
        ((KiwiCameraApplication) owner.getActivity().getApplication()).getTracker()
                .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Main").setAction("Stop Editing").setLabel("YES").build());
        owner.dialogLayout.setVisibility(View.GONE);
        Activity activity = owner.getActivity();
        // Inside MainActivity the navigator swaps in the camera fragment; in any other host
        // activity, the activity is finished instead.
        if(activity != null && activity instanceof MainActivity) {
        	FragmentNavigator.showFragment(owner.getActivity(), "CameraFragment", null);
        } else {
        	activity.finish();
        }
    }
}
