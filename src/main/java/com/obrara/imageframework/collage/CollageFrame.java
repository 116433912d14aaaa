package com.obrara.imageframework.collage;

import com.obrara.imageframework.sticker.StickerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One collage template as read from the template JSON: its cells ("pages"), stickers and
 * background, in template units of width x height.
 */
public class CollageFrame {
	public int							id			= -1;
	public String						name;
	/**
	 * Thumbnail: a drawable name, or an image file relative to the template directory.
	 */
	public String						path;
	/**
	 * View pixels per template unit for stickers; set by the sticker view on layout.
	 */
	public float						scale		= 1.0f;
	/**
	 * 1 plain grid, 2 shaped grid, 3 design with a background image.
	 */
	public int							layout		= 1;
	public List<CollageTemplateItem>	pages		= new ArrayList<CollageTemplateItem>();
	public List<StickerConfig>			stickers	= new ArrayList<StickerConfig>();
	/**
	 * Background image relative to the template directory, or null.
	 */
	public String						backgroundPath;
	public int							width;
	public int							height;
	/**
	 * View pixels per template unit for the cells; set by the collage view on layout.
	 */
	public float						itemScale	= 1.0f;

	public CollageFrame() {
	}

	/**
	 * Keys are "Id", "Name", "Path", "Layout", "Width", "Height", "BackgroundPath", "Pages" (cell
	 * objects, see CollageTemplateItem) and "Stickers" (see StickerConfig).
	 */
	@SuppressWarnings("unchecked")
	public void parse(HashMap<String, Object> data) {
		id = (int) CollageItem.getFloat(data, "Id", -1);
		name = (String) data.get("Name");
		path = (String) data.get("Path");
		layout = (int) CollageItem.getFloat(data, "Layout", 1);
		width = (int) CollageItem.getFloat(data, "Width", 0);
		height = (int) CollageItem.getFloat(data, "Height", 0);
		backgroundPath = (String) data.get("BackgroundPath");

		pages = new ArrayList<CollageTemplateItem>();
		if (data.get("Pages") instanceof List) {
			for (Object page : (List<Object>) data.get("Pages")) {
				pages.add(new CollageTemplateItem((HashMap<String, Object>) page));
			}
		}
		stickers = new ArrayList<StickerConfig>();
		if (data.get("Stickers") instanceof List) {
			for (Object sticker : (List<Object>) data.get("Stickers")) {
				stickers.add(new StickerConfig((HashMap<String, Object>) sticker));
			}
		}
	}

	/**
	 * A template needs an id, a size and at least one cell.
	 */
	public boolean isValid() {
		return id >= 0 && width > 0 && height > 0 && pages.size() > 0;
	}
}
