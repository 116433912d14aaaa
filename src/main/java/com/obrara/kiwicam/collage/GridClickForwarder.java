/*
 * Sends each click on a grid image cell to the owner's itemClickListener, or drops it while none
 * is set.
 */
package com.obrara.kiwicam.collage;

import android.view.View;

class GridClickForwarder implements View.OnClickListener {

    final CollageGridAdapter owner;

    GridClickForwarder(CollageGridAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onClick(view);
        }
    }
}
