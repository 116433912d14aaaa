package com.obrara.imageframework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the live filtered camera frame: the frame is turned by the display orientation, mirrored
 * for the front camera and fitted in the middle of the view. getImageMatrix maps frame
 * coordinates onto the view.
 */
public class CameraFilterView extends ImageView {
	private int orientation = 0;
	private boolean flip = false;

	public CameraFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * The renderer keeps drawing into the same bitmap; each frame invalidates the view.
	 */
	public void setFilterImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
		updateMatrix();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		updateMatrix();
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/**
	 * Centre the frame on the origin, mirror it (across the sensor's vertical axis, as Android
	 * mirrors a front camera's preview before turning it), turn it, scale it to fit and move it to
	 * the middle of the view. Nothing to do until both the view and the frame have a size.
	 */
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int frameWidth = drawable.getIntrinsicWidth();
		int frameHeight = drawable.getIntrinsicHeight();
		boolean turned = orientation % 180 != 0;
		float scale = Math.min(getWidth() / (float) (turned ? frameHeight : frameWidth),
				getHeight() / (float) (turned ? frameWidth : frameHeight));

		Matrix matrix = new Matrix();
		matrix.postTranslate(-frameWidth / 2f, -frameHeight / 2f);
		if (flip) {
			matrix.postScale(-1, 1);
		}
		matrix.postRotate(orientation);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}
}
