/*
 * Forwards a sticker cell tap to the adapter's current click listener, read on each tap, and
 * ignores the tap while none is set.
 */
package com.obrara.kiwicam.adapter;

import android.view.View;

class FileStickerClickListener implements View.OnClickListener {
    final FileStickerAdapter   adapter;
    FileStickerClickListener( FileStickerAdapter adapter ) {
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        if( adapter.clickListener != null ) {
            adapter.clickListener.onClick( v );
        }
    }
}
