package com.obrara.imageframework.collage;

import android.graphics.Color;

import java.util.HashMap;

/**
 * One cell of a collage template: the shape file that clips its photo, and its border and fill.
 */
public class CollageTemplateItem extends CollageItem {
	/**
	 * Shape file, relative to the template directory.
	 */
	public String	path;
	public float	borderWidth;
	public int		borderColor	= Color.TRANSPARENT;
	public int		fillColor	= Color.WHITE;

	/**
	 * Adds the keys "Path", "BorderWidth", "BorderColor" and "FillColor". Colours are strings such
	 * as "#FFFFFFFF".
	 */
	public CollageTemplateItem(HashMap<String, Object> data) {
		super(data);

		path = (String) data.get("Path");
		borderWidth = getFloat(data, "BorderWidth", 0);
		if (data.get("BorderColor") instanceof String) {
			borderColor = Color.parseColor((String) data.get("BorderColor"));
		}
		if (data.get("FillColor") instanceof String) {
			fillColor = Color.parseColor((String) data.get("FillColor"));
		}
	}
}
