/*
 * Opens the collage editor when a built-in collage style is clicked. It reads the collage id and
 * resource id from the view's tag, records an analytics event, and then starts CollageEditActivity
 * with the selected pack's data as extras. The result returns to the style fragment under request
 * code 555.
 */
package com.obrara.kiwicam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrara.kiwicam.KiwiCameraApplication;

class CollageStyleClickListener implements View.OnClickListener
{
    final CollageStyleFragment.DefaultTemplateLoadTask owner;

    CollageStyleClickListener(CollageStyleFragment.DefaultTemplateLoadTask task)
    {
        owner = task;
    }
    @Override
    public void onClick(View view)
    {
        // Each clickable view must carry an IntPair tag with the collage id first and its resource
        // id second; any other tag type throws ClassCastException.
        CollageStyleFragment.IntPair pair = (CollageStyleFragment.IntPair)view.getTag();
        int collageId = pair.first;
        // The analytics action is the pack tag, a space and the collage id, so tag basic with id 3
        // gives basic 3.
        int collageResId = pair.second;


        ((KiwiCameraApplication) owner.fragment.getActivity().getApplication()).getTracker()
                .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Collage_Style")
                .setAction(owner.fragment.selectedPackTag + " " + collageId).build());

        // The style is marked as coming from drawables. The ints carry the collage resource id,
        // the collage id and the pack's list position.
        Bundle bundle = new Bundle();

        bundle.putString("SELECTED_STYLE", owner.fragment.selectedPackIcon);
        bundle.putString("SELECTED_STYLE_SOURCE", "drawable");
        bundle.putString("SELECTED_STYLE_SOURCE_TITLE", owner.fragment.selectedPackTag);

        bundle.putInt("extra_default_collage_res_id", collageResId);
        bundle.putInt("extra_default_collage_id", collageId);
        bundle.putInt("extra_default_pack_res_id", owner.fragment.selectedPosition);

        Intent intent = new Intent(owner.fragment.getActivity(), CollageEditActivity.class);
        intent.putExtras(bundle);
        owner.fragment.startActivityForResult(intent, 555);
    }
}
