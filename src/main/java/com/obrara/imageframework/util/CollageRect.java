package com.obrara.imageframework.util;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * RectF with the in-place helpers the collage and sticker items use for their bounds.
 */
public class CollageRect extends RectF {
	/**
	 * Whole-pixel copy refreshed by update().
	 */
	private final Rect	intRect	= new Rect();

	public CollageRect() {
		super();
	}

	public CollageRect(CollageRect rect) {
		super(rect);
	}

	/**
	 * Grows every side by the amount; a negative amount shrinks it.
	 */
	public void expand(float amount) {
		inset(-amount, -amount);
	}

	/**
	 * Swaps the sides where left > right or top > bottom.
	 */
	public void normalize() {
		sort();
	}

	/**
	 * Rounds every side to the nearest whole pixel.
	 */
	public void round() {
		set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}

	/**
	 * Scales the size by factor. aroundCenter keeps the centre in place, otherwise every side is
	 * multiplied, so the origin stays fixed.
	 */
	public void scale(float factor, boolean aroundCenter) {
		if (aroundCenter) {
			float cx = centerX();
			float cy = centerY();
			float halfWidth = width() * factor / 2.0f;
			float halfHeight = height() * factor / 2.0f;
			set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
		} else {
			set(left * factor, top * factor, right * factor, bottom * factor);
		}
	}

	/**
	 * Keeps left and moves right, e.g. left 10 and width 20 gives right 30.
	 */
	public void setWidth(int width) {
		right = left + width;
	}

	public void setHeight(int height) {
		bottom = top + height;
	}

	/**
	 * Moves the rect by (x, y), keeping its size. Called twice it adds up: a corner then minus half
	 * the size centres the rect on that corner.
	 */
	public void setPosition(float x, float y) {
		offset(x, y);
	}

	/**
	 * Refreshes the whole-pixel copy, growing outwards so it covers the float rect.
	 */
	public void update() {
		intRect.set((int) Math.floor(left), (int) Math.floor(top), (int) Math.ceil(right), (int) Math.ceil(bottom));
	}

	public Rect toRect() {
		update();
		return new Rect(intRect);
	}
}
