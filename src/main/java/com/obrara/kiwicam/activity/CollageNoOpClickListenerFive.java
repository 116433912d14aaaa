/*
 * Click listener tied to the collage edit fragment whose onClick body is empty; it only stores the
 * fragment passed in.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class CollageNoOpClickListenerFive implements View.OnClickListener {

    final CollageEditActivity.EditFragment collageActivity;

    CollageNoOpClickListenerFive(CollageEditActivity.EditFragment parent) {
        this.collageActivity = parent;

    }
    @Override
    public void onClick(View v) {

    }
}
