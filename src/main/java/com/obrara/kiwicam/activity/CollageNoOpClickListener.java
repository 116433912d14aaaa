/*
 * Click listener for the collage edit fragment; onClick does nothing, and the listener only keeps
 * a reference to that fragment.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class CollageNoOpClickListener implements View.OnClickListener {

    final CollageEditActivity.EditFragment collageActivity;

    CollageNoOpClickListener(CollageEditActivity.EditFragment parent) {
        collageActivity = parent;
    }

    @Override
    public void onClick(View v) {
    }
}
