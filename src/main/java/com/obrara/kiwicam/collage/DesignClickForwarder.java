/*
 * Sends each click on a design image cell to the owner's itemClickListener, or drops it while none
 * is set.
 */
package com.obrara.kiwicam.collage;

import android.view.View;

class DesignClickForwarder implements View.OnClickListener {

    final CollageDesignAdapter owner;

    DesignClickForwarder(CollageDesignAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onClick(view);
        }
    }
}
