/*
 * A custom Android view that stretches a base bitmap over its whole area and draws up to three
 * optional overlay bitmaps above it. The overlays are a full-view image, a strip pinned to the top
 * and a strip pinned to the bottom, and all three share one paint, so a single alpha setting fades
 * them together. Measuring fixes the view to the base bitmap's aspect ratio. Layout and overlay
 * changes rebuild the four drawing matrices, onDraw paints in stacking order, and drawOverlaysOnto
 * repeats the overlay pass onto another bitmap at that bitmap's scale.
 */
package com.obrara.imageframework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BlendFrameImageView extends View {

	private Bitmap baseBitmap;
	private Bitmap overlayBitmap;
	private Bitmap topBitmap;
	private Bitmap bottomBitmap;

	protected Matrix baseMatrix = new Matrix();
	protected Matrix overlayMatrix = new Matrix();
	protected Matrix topMatrix = new Matrix();
	protected Matrix bottomMatrix = new Matrix();

	/**
	 * Scratch rectangles reused by every matrix calculation in updateMatrices, so no new objects
	 * are made per layout.
	 */
	private RectF srcRect = new RectF();
	private RectF dstRect = new RectF();

	private Paint basePaint;
	/**
	 * One paint for all three overlay bitmaps, so its alpha applies to each of them.
	 */
	private Paint overlayPaint;

	public BlendFrameImageView(Context context) {
		super(context);
		basePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	public BlendFrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		basePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	public BlendFrameImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		basePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (baseBitmap != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// rate is width over height. For a 200x100 base bitmap, rate is 2; with a 300x400
			// spec, base_h is 800, so the first branch gives an exact 300 by 150 size.
			float rate = (float) baseBitmap.getWidth() / baseBitmap.getHeight();
			int base_w = width;
			int base_h = (int) (height * rate);
			if (base_w < base_h) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
						MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(
						(int) (width * (1f / rate)), MeasureSpec.EXACTLY);
			} else {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(
						(int) (height * rate), MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
						MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Matrices depend on the final view size, so they are rebuilt after each layout pass.
		updateMatrices();
	}

	private void updateMatrices() {
		if (baseBitmap != null) {
			srcRect.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
			dstRect.set(0, 0, getWidth(), getHeight());
			baseMatrix.reset();
			// FILL stretches the bitmap to the view's bounds without keeping its aspect ratio.
			baseMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
		}

		if (overlayBitmap != null) {
			srcRect.set(0, 0, overlayBitmap.getWidth(),
					overlayBitmap.getHeight());
			dstRect.set(0, 0, getWidth(), getHeight());
			overlayMatrix.reset();
			overlayMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
			overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		}

		// 상단 이미지: 뷰 너비에 맞춰 비율을 유지한 채 위쪽에 배치
		if (topBitmap != null) {
			srcRect.set(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
			// Height scales by view width over bitmap width. A 100x20 bitmap in a 300-wide view
			// maps to a 300x60 strip at the top.
			dstRect.set(0, 0, getWidth(), (float) topBitmap.getHeight()
					* ((float) getWidth() / topBitmap.getWidth()));
			topMatrix.reset();
			topMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
			overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		}

		// 하단 이미지: 뷰 너비에 맞춰 비율을 유지한 채 아래쪽에 배치
		if (bottomBitmap != null) {
			srcRect.set(0, 0, bottomBitmap.getWidth(),
					bottomBitmap.getHeight());
			// Same scaling as the top strip, but the rectangle's top edge is the view height minus
			// the scaled height, so a 60-pixel strip ends at the bottom edge.
			dstRect.set(
					0,
					(float) getHeight()
							- (float) bottomBitmap.getHeight()
							* ((float) getWidth() / bottomBitmap.getWidth()),
					getWidth(), getHeight());
			bottomMatrix.reset();
			bottomMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
			overlayPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_OVER));
		}
		invalidate();
	}

	public void setBaseImage(Bitmap base) {
		this.baseBitmap = base;
		// Only requests layout, because the matrices are rebuilt in onLayout once the new size is
		// known.
		requestLayout();
	}

	public Bitmap getBaseImage() {
		return baseBitmap;
	}

	public void setOverlayImages(Bitmap overlay, Bitmap top, Bitmap bottom) {
		this.overlayBitmap = overlay;
		this.topBitmap = top;
		this.bottomBitmap = bottom;
		// Before the first layout the view size is zero, so these matrices are degenerate until
		// onLayout recomputes them.
		updateMatrices();
	}

	public boolean hasOverlayImages() {
		return (overlayBitmap != null) || (topBitmap != null) || (bottomBitmap != null);
	}

	public void setOverlayImageAlpha(int alpha) {
		// Clamps to the paint's 0 to 255 range; for example, 300 becomes 255 and -5 becomes 0.
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 255) {
			alpha = 255;
		}
		overlayPaint.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn first so the overlays that follow sit on top of it.
		if (baseBitmap != null)
			canvas.drawBitmap(baseBitmap, baseMatrix, basePaint);
		if (overlayBitmap != null)
			canvas.drawBitmap(overlayBitmap, overlayMatrix, overlayPaint);
		if (topBitmap != null)
			canvas.drawBitmap(topBitmap, topMatrix, overlayPaint);
		if (bottomBitmap != null)
			canvas.drawBitmap(bottomBitmap, bottomMatrix, overlayPaint);
	}

	public void drawOverlaysOnto(Bitmap canvasBitmap) {
		Canvas canvas = new Canvas(canvasBitmap);

		// Maps view coordinates to target pixels. A 300x150 view and a 1200x600 bitmap give a
		// scale of 4 on both axes, so the view must be laid out with a nonzero size first.
		float scale_x = (float) canvasBitmap.getWidth() / getWidth();
		float scale_y = (float) canvasBitmap.getHeight() / getHeight();
		canvas.scale(scale_x, scale_y);

		// The base bitmap is not drawn here; only the overlays are composited onto the given
		// bitmap, which must be mutable for Canvas to accept it.
		if (overlayBitmap != null)
			canvas.drawBitmap(overlayBitmap, overlayMatrix, overlayPaint);
		if (topBitmap != null)
			canvas.drawBitmap(topBitmap, topMatrix, overlayPaint);
		if (bottomBitmap != null)
			canvas.drawBitmap(bottomBitmap, bottomMatrix, overlayPaint);
	}
}
