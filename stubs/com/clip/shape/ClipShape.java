package com.clip.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Stand-in for the clip shape library's shape (com.clip.shape, no served artifact): one clip shape
 * as read by ShapeParser. Each getter answers for its own type only and gives null for the others.
 */
public class ClipShape {
	public static final int TYPE_NONE = -1;
	public static final int TYPE_RECT = 0;
	public static final int TYPE_CIRCLE = 1;
	public static final int TYPE_OVAL = 2;
	public static final int TYPE_SVG_PATH = 3;
	public static final int TYPE_PATH = 4;

	private final int type;
	private final float[] values;
	private final Path path;

	ClipShape(int type, float[] values, Path path) {
		this.type = type;
		this.values = values;
		this.path = path;
	}

	/** -1 none, 0 rect, 1 circle, 2 oval, 3 svg path, 4 path. */
	public int getType() {
		return type;
	}

	/** left, top, right, bottom. */
	public float[] getRect() {
		return type == TYPE_RECT ? values.clone() : null;
	}

	/** centre x, centre y, radius. */
	public float[] getCircle() {
		return type == TYPE_CIRCLE ? values.clone() : null;
	}

	/** The rectangle the oval fills. */
	public RectF getOval() {
		return type == TYPE_OVAL ? new RectF(values[0], values[1], values[2], values[3]) : null;
	}

	/** A new copy of the path each time, so a caller may change it. */
	public Path getSvgPath() {
		return type == TYPE_SVG_PATH ? new Path(path) : null;
	}

	/** A new copy of the path each time, so a caller may change it. */
	public Path getPath() {
		return type == TYPE_PATH ? new Path(path) : null;
	}
}
