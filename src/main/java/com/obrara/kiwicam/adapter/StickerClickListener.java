package com.obrara.kiwicam.adapter;

import android.view.View;

/**
 * Hands clicks from sticker image views to the adapter's onItemClickListener, read at click time
 * so a listener set later still applies; without one the click is ignored.
 */
class StickerClickListener implements View.OnClickListener {
	final StickerAdapter adapter;
	StickerClickListener(StickerAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		if(adapter.onItemClickListener != null){
			adapter.onItemClickListener.onClick(v);
		}
	}
}
