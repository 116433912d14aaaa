/*
 * Shows the invalid-photo toast when tapped; ImageLoadClickBinder installs it on image views whose
 * load failed.
 */
package com.obrara.kiwicam.gallery;

import android.view.View;

import com.obrara.kiwicam.R;
import com.obrara.kiwicam.view.ToastHelper;

class EmptySelectionListener implements View.OnClickListener {

    final ExpandableImageAdapter adapter;

    EmptySelectionListener(ExpandableImageAdapter original) {
        adapter = original;
    }

    @Override
    public void onClick(View v) {
        ToastHelper.show(adapter.activity.getApplicationContext(), R.string.collage_gallery_select_photo_invalid, 0);
    }

}
