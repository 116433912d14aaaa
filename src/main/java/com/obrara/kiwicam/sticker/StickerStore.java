package com.obrara.kiwicam.sticker;

import com.obrara.kiwicam.R;

import java.util.ArrayList;

/**
 * The built-in sticker packs, in the order of the pack buttons PACK1..PACK6, each a list of
 * drawable ids.
 */
public class StickerStore {

	private static final int[][] PACKS = {
		{ R.drawable.flower_thumbnail },
		{ R.drawable.foliage_thumbnail },
		{ R.drawable.mustache_thumbnail },
		{ R.drawable.pattern_alphabet_thumbnail },
		{ R.drawable.ribbon_heart_thumbnail },
		{ R.drawable.weather_thumbnail },
	};

	/**
	 * A new list each call, so callers may change it; an index with no pack gives an empty list.
	 */
	public ArrayList<Integer> getStickerIds(int packIndex) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (packIndex >= 0 && packIndex < PACKS.length) {
			for (int id : PACKS[packIndex]) {
				ids.add(id);
			}
		}
		return ids;
	}
}
