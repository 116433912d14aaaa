package com.obrara.kiwicam.sticker;

import java.util.ArrayList;

/**
 * StickerStore's packs under the name StickerAdapter uses.
 */
public class StickerPackStore extends StickerStore {

	public ArrayList<Integer> getPackStickers(int packIndex) {
		return getStickerIds(packIndex);
	}
}
