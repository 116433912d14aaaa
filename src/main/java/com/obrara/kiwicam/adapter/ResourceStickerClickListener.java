/*
 * Forwards a sticker cell tap to the resource adapter's current click listener, looked up on each
 * tap, and drops the tap while none is set.
 */
package com.obrara.kiwicam.adapter;

import android.view.View;

class ResourceStickerClickListener implements View.OnClickListener {
    final ResourceStickerAdapter    adapter;
    ResourceStickerClickListener( ResourceStickerAdapter adapter ) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        if( adapter.clickListener != null ) {
            adapter.clickListener.onClick( v );
        }
    }
}
