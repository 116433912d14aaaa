/*
 * ImageView that draws its image rotated by imageRotation degrees about the view centre; a new
 * rotation shows on the next draw.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	private float imageRotation;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageRotation(float rotation) {
		imageRotation = rotation;
	}

	public float getImageRotation() {
		return imageRotation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x = getWidth() >> 1;
		int y = getHeight() >> 1;
		canvas.save();
		canvas.rotate(imageRotation, x, y);
		// At 90 or 270 degrees it also scales about the centre by the drawable's width over its
		// height; for example, 400x300 gives about 1.33.
		if (imageRotation == 90 || imageRotation == 270) {
			Drawable drawable = getDrawable();
			if (drawable != null) {
				float scale = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
				canvas.scale(scale, scale, x, y);
			}
		}
		super.onDraw(canvas);
		canvas.restore();
	}
}
