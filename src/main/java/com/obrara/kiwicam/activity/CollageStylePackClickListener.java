/*
 * Opens the collage editor for a collage that a file-load task has loaded. It reads the collage
 * ids from the view's tag and reports an analytics event named after the pack file when a path is
 * set. It then starts CollageEditActivity with the pack path and the selected style as extras and
 * expects a result under request code 555.
 */
package com.obrara.kiwicam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obrara.kiwicam.KiwiCameraApplication;

import java.io.File;

class CollageStylePackClickListener implements View.OnClickListener
{
    final CollageStyleFragment.CollageFileLoadTask owner;

    CollageStylePackClickListener(CollageStyleFragment.CollageFileLoadTask task)
    {
        owner = task;
    }
    @Override
    public void onClick(View view)
    {
        // The tag must be an IntPair of collage id and resource id; unlike the tracking below,
        // reading it is not inside the try.
        CollageStyleFragment.IntPair pair = (CollageStyleFragment.IntPair)view.getTag();
        int collageId = pair.first;
        int collageResId = pair.second;
        // Any exception from building or sending the event is swallowed, so tracking cannot stop
        // the editor from launching.
        try
        {
            // With a path, the action is its last segment plus the id: /a/packs/flower with id 2
            // gives flower 2. A null or empty path falls back to the pack tag.
            if (!TextUtils.isEmpty(owner.collageFilePath))
            {
                ((KiwiCameraApplication) owner.fragment.getActivity().getApplication()).getTracker()
                        .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Collage_Style")
                        .setAction(owner.collageFilePath.substring(owner.collageFilePath.lastIndexOf(File.separator) + 1, owner.collageFilePath.length()) + " " + collageId).build());
            } else
            {
                ((KiwiCameraApplication) owner.fragment.getActivity().getApplication()).getTracker()
                        .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Collage_Style").setAction(owner.fragment.selectedPackTag + " " + collageId).build());
            }
        } catch (Exception e)
        {
            // tracking errors are ignored
        }

        Bundle bundle = new Bundle();

        // The path is passed as it is, so the editor receives null or an empty string when no pack
        // file was set.
        bundle.putString("SELECTED_PKG_PATH", owner.collageFilePath);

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
