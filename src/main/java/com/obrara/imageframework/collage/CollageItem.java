package com.obrara.imageframework.collage;

import java.util.HashMap;

/**
 * Placement of one template element (a cell or a sticker) in template units, read from the
 * template JSON.
 */
public class CollageItem {
	public int		type;
	public String	name;
	/**
	 * Sticker size factor; the view multiplies it by the frame scale.
	 */
	public float	scale		= 1.0f;
	public float	offsetX;
	public float	offsetY;
	/**
	 * Sticker angle in degrees.
	 */
	public float	angle;
	/**
	 * Cell shape rotation in degrees, about the shape's centre.
	 */
	public float	rotation;
	/**
	 * Cell shape size factor; the view multiplies it by the frame's item scale.
	 */
	public float	clipScale	= 1.0f;

	public CollageItem() {
	}

	/**
	 * Keys are "Type", "Name", "Scale", "OffsetX", "OffsetY", "Angle", "Rotation" and "ClipScale".
	 * A missing key keeps the default.
	 */
	public CollageItem(HashMap<String, Object> data) {
		type = (int) getFloat(data, "Type", 0);
		name = (String) data.get("Name");
		scale = getFloat(data, "Scale", 1.0f);
		offsetX = getFloat(data, "OffsetX", 0);
		offsetY = getFloat(data, "OffsetY", 0);
		angle = getFloat(data, "Angle", 0);
		rotation = getFloat(data, "Rotation", 0);
		clipScale = getFloat(data, "ClipScale", 1.0f);
	}

	/**
	 * JSON numbers arrive as Integer, Long or Double.
	 */
	static float getFloat(HashMap<String, Object> data, String key, float defaultValue) {
		Object value = data.get(key);
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		return defaultValue;
	}
}
