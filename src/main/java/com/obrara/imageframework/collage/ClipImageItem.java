/*
 * Holds one photo slot of a collage. The constructor turns a shape description read from the
 * template directory into a clip path. setViewSize then derives the clip bounds, the hit-test
 * region and the item transform from that path and the template's offset, rotation and scales, and
 * onBitmapChanged sizes a new photo to cover those bounds. Drawing uses an offscreen buffer sized
 * to the view: the shape is filled, a band along its outline is cleared, and the photo is
 * composited with SRC_IN so only pixels inside the shape remain. alignToClip moves the photo back
 * until it covers the clip, either in steps or at once.
 */
package com.obrara.imageframework.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;

import com.obrara.imageframework.util.CollageRect;
import com.obrara.imageframework.util.Logger;
import com.obrara.imageframework.view.ImageItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class ClipImageItem extends ImageItem {
	private static final String						TAG			= CollageTemplateItem.class.getSimpleName();
	/**
	 * Set by placeImage and cleared by unfit; drawBitmapInClip draws only while it is true.
	 */
	private boolean									fitted;
	/**
	 * Maps the photo into scaledRect around a chosen point; it is kept apart from imageMatrix and
	 * used only by drawBitmapInClip.
	 */
	private Matrix									bitmapMatrix;
	/**
	 * The photo's own bounds (0, 0, width, height); it is the source rectangle for placeImage and
	 * alignToClip.
	 */
	private RectF									imageRect;
	/**
	 * Square target for placeImage, sized in onBitmapChanged.
	 */
	private RectF									scaledRect;
	private CollageFrame							itemInfo;
	/**
	 * In untransformed shape coordinates; it is null after construction when the shape is absent,
	 * unparsable or of an unlisted type.
	 */
	private Path									clipPath;
	private CornerPathEffect						cornerEffect;
	private Paint									bitmapPaint2;
	private boolean									selected;
	private boolean									locked		= false;
	/**
	 * Bounds of clipPath before the transform, filled by setViewSize.
	 */
	private CollageRect								clipRect	= new CollageRect();
	/**
	 * Pixel region of the shape that containsPoint tests against.
	 */
	private Region									clipRegion	= new Region();
	private CollageRect								clipBounds;
	private CollageRect								imageBounds;
	/**
	 * Holds transform applied after imageMatrix, so it maps photo pixels to view coordinates.
	 */
	private Matrix									combinedMatrix;
	/**
	 * Scratch value for alignToClip, in unscaled item units.
	 */
	private float									offset;

	private float									borderWidth;
	private int										borderColor;
	private Paint									borderPaint;
	private com.clip.shape.ClipShape				shapeData;
	/**
	 * drawClip fills the empty slot only while this is false; setBitmap resets it.
	 */
	private boolean									invalidated	= false;

	/**
	 * Opening the shape file can throw IOException to the caller, while a parse failure is
	 * swallowed. The stream is closed in finally either way.
	 */
	@SuppressWarnings("resource")
	public ClipImageItem(Context context, CollageTemplateItem itemInfo, CollageFrame frameInfo, int index) throws IOException {
		super(context, index);

		// The template item is kept as config, and setViewSize casts it back to read the border
		// and fill values.
		this.config = itemInfo;

		bitmapMatrix = new Matrix();
		combinedMatrix = new Matrix();

		imageRect = new RectF();
		scaledRect = new RectF();

		bitmapPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		clipBounds = new CollageRect();
		imageBounds = new CollageRect();
		this.itemInfo = frameInfo;
		InputStream inputStream = null;

		try {
			if (TemplateManager.getInstance(context).isUseAssets()) {
				// getTemplateDir always ends with a separator, so the item path is appended
				// directly.
				inputStream = context.getResources().getAssets().open(TemplateManager.getInstance(context).getTemplateDir() + itemInfo.path);
			} else {
				inputStream = new FileInputStream(TemplateManager.getInstance(context).getTemplateDir() + itemInfo.path);
			}
			shapeData = com.clip.shape.ShapeParser.parse(inputStream);

			// A null result leaves clipPath null, the same as type -1.
			if (shapeData != null) {
				switch (shapeData.getType()) {
				case -1: // no shape
					clipPath = null;
					break;
				case 0: { // rectangle
					clipPath = new Path();
					float[] coord = shapeData.getRect();
					// The four values are taken as left, top, right and bottom; for the circle
					// below they are centre x, centre y and radius.
					clipPath.addRect(coord[0], coord[1], coord[2], coord[3], Path.Direction.CW);
				}
					break;
				case 1: { // circle
					clipPath = new Path();

					float[] coord = shapeData.getCircle();
					clipPath.addCircle(coord[0], coord[1], coord[2], Path.Direction.CW);
				}
					break;
				case 2: // oval
					clipPath = new Path();
					clipPath.addOval(shapeData.getOval(), Path.Direction.CW);
					break;
				case 3:
					clipPath = shapeData.getSvgPath();
					break;
				case 4:
					clipPath = shapeData.getPath();
					break;
				}
			}
		} catch (com.clip.shape.ShapeParseException e) {
			// the shape could not be parsed; the item stays without a clip path
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Must run before drawing or hit testing, because clipRect, clipRegion, the transform, the
	 * border values and drawRect all come from here.
	 */
	@Override
	public void setViewSize(int width, int height) {
		super.setViewSize(width, height);

		// An empty path stands in for a missing shape, so computeBounds and setPath still work and
		// the bounds stay empty.
		if (clipPath == null)
			clipPath = new Path();
		clipPath.computeBounds(clipRect, true);
		// For example, a clipScale of 0.5 and an itemScale of 2 give a factor of 1.0.
		float clipSize = config.clipScale * itemInfo.itemScale;

		bounds.setEmpty();
		bounds.set(clipRect);

		// The region is limited to the shape's bounding box, truncated to whole pixels.
		clipRegion.setPath(clipPath, new Region((int) clipRect.left, (int) clipRect.top, (int) clipRect.right, (int) clipRect.bottom));

		// A point is first rotated about the clip centre, then shifted by the offset, then scaled;
		// with a factor of 2, an offset of (10, 0) and no rotation, (0, 0) maps to (20, 0).
		transform.reset();
		transform.postScale(clipSize, clipSize);
		transform.preTranslate(config.offsetX, config.offsetY);
		transform.preRotate(config.rotation, bounds.centerX(), bounds.centerY());

		borderWidth = ((CollageTemplateItem) config).borderWidth;
		borderColor = ((CollageTemplateItem) config).borderColor;

		// drawRect is the bounds expanded by borderWidth; setBorderWidth relies on this to undo
		// the old width.
		drawRect.set(bounds);
		drawRect.expand(borderWidth);
		drawRect.round();

		// The photo is fitted again because clipRect may have changed.
		if (bitmap != null)
			onBitmapChanged();

		// The first call creates borderPaint with a stroke width based on borderWidth, so
		// borderWidth must already be read.
		setBorderColor(borderColor);
		bitmapPaint.setColor(((CollageTemplateItem) config).fillColor);
		bitmapPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * The photo is scaled by the larger ratio so it covers clipRect and is centred on it. For
	 * example, a 200x100 clip and a 400x400 photo give ratios of 0.5 and 0.25, so the scale is 0.5
	 * and the photo is shifted up by 50.
	 */
	@Override
	protected void onBitmapChanged() {
		// At 90 or 270 degrees the photo's sides are swapped, so the clip's sides are swapped too.
		float srcWidth = (orientation == 0 || orientation == 180) ? clipRect.width() : clipRect.height();
		float srcHeight = (orientation == 0 || orientation == 180) ? clipRect.height() : clipRect.width();

		float widthRatio = srcWidth / (float) bitmap.getWidth();
		float heightRatio = srcHeight / (float) bitmap.getHeight();
		float ratio = widthRatio > heightRatio ? widthRatio : heightRatio;

		baseSize = ratio;
		currentSize = baseSize;
		flipped = false;

		imageMatrix.reset();
		imageMatrix.postTranslate(clipRect.left + (clipRect.width() - bitmap.getWidth() * currentSize) / 2.0f, clipRect.top + (clipRect.height() - bitmap.getHeight() * currentSize) / 2.0f);

		// Pre-operations run before the translation: the photo is rotated about its centre, then
		// scaled, then moved.
		imageMatrix.preScale(currentSize, currentSize);
		imageMatrix.preRotate(orientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

		imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// For example, an 800x600 frame with an itemScale of 1 gives a 400x400 scaledRect.
		int maxSize = itemInfo.width > itemInfo.height ? itemInfo.width : itemInfo.height;
		int size = (int) (maxSize * (0.5 * itemInfo.itemScale));
		scaledRect.set(0, 0, size, size);

		angle = 0;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);

		invalidated = false;
	}

	public void setColor(int color) {
		bitmapPaint.setColor(color);
	}

	/**
	 * Only the first call sets the stroke width (borderWidth * 4 / scale, so 2 * 4 / 4 = 2); later
	 * calls change only the colour.
	 */
	public void setBorderColor(int color) {
		if (borderPaint == null) {
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth * 4 / scale);
		}
		borderColor = color;

		borderPaint.setColor(borderColor);
	}

	/**
	 * borderPaint must already exist. drawRect is shrunk by the old width and grown by the new
	 * one, so it stays at bounds plus the current width.
	 */
	public void setBorderWidth(float width) {
		borderPaint.setStrokeWidth(width * 4 / scale);

		drawRect.expand(-borderWidth);
		drawRect.expand(width);
		drawRect.round();

		borderWidth = width;
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	/**
	 * A radius of zero or less removes the rounding. The effect is shared by the fill, the border
	 * and the outline.
	 */
	public void setCornerRadius(float radius) {
		if (radius > 0) {
			cornerEffect = new CornerPathEffect(radius);
		} else {
			cornerEffect = null;
		}

		bitmapPaint.setPathEffect(cornerEffect);
		borderPaint.setPathEffect(cornerEffect);
	}

	/**
	 * CENTER fits the whole photo inside scaledRect and keeps its aspect; the centre of scaledRect
	 * is then moved to (x, y), and the rotation is applied first. For example, an 800x400 photo
	 * scaled into 400x400 becomes 400x200.
	 */
	public void placeImage(final boolean fitted, final float x, final float y) {
		this.fitted = fitted;

		bitmapMatrix.reset();
		bitmapMatrix.setRectToRect(imageRect, scaledRect, Matrix.ScaleToFit.CENTER);
		bitmapMatrix.postTranslate(x - scaledRect.centerX(), y - scaledRect.centerY());
		bitmapMatrix.preRotate(orientation, imageRect.centerX(), imageRect.centerY());
	}

	public void translateImage(final float x, final float y) {
		// The shift is applied in view coordinates, after the existing mapping.
		bitmapMatrix.postTranslate(x, y);
	}

	public boolean isFitted() {
		return fitted;
	}

	public void unfit() {
		this.fitted = false;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Returns true when the photo moved; CollageRefreshTask calls this with immediate false until
	 * it returns false.
	 */
	public boolean alignToClip(boolean immediate) {
		boolean aligned = false;

		if (bitmap != null) {
			// Both rectangles are mapped into view coordinates so they can be compared directly.
			transform.mapRect(clipBounds, clipRect);
			clipBounds.normalize();
			combinedMatrix.setConcat(transform, imageMatrix);
			combinedMatrix.mapRect(imageBounds, imageRect);
			imageBounds.normalize();

			Logger.debug(TAG, "clip:" + clipBounds.toString() + ",image:" + imageBounds.toString());
			// A photo narrower than the clip is centred; otherwise only a gap at the left or the
			// right edge is closed, one side per call.
			if (imageBounds.width() < clipBounds.width()) { // x direction
				offset = clipBounds.centerX() - imageBounds.centerX();
				// Dividing by the scale factor turns a view gap into item units; for example, a
				// gap of 40 at a factor of 2 becomes 20.
				offset /= (config.clipScale * itemInfo.itemScale);
				if (Math.abs(offset) > 0.1f) {
					// Gaps over 5 units move by a tenth per call, so 20 moves 2, which eases the
					// photo in over repeated calls. Gaps up to 0.1 count as aligned.
					if (Math.abs(offset) > 5.0f && !immediate) {
						translateRotated(offset * 0.1f, 0);
						aligned = true;
					} else {
						translateRotated(offset, 0);
						aligned = true;
					}
				}
			} else {
				// The photo's left edge lies inside the clip, so the photo moves left.
				if (imageBounds.left - clipBounds.left > 0.1f) {
					offset = imageBounds.left - clipBounds.left;
					offset /= (config.clipScale * itemInfo.itemScale);
					if (offset > 5.0f && !immediate) {
						translateRotated(-offset * 0.1f, 0);
						aligned = true;
					} else {
						translateRotated(-offset, 0);
						aligned = true;
					}
				} else if (clipBounds.right - imageBounds.right > 0.1f) {
					offset = clipBounds.right - imageBounds.right;
					offset /= (config.clipScale * itemInfo.itemScale);
					if (offset > 5.0f && !immediate) {
						translateRotated(offset * 0.1f, 0);
						aligned = true;
					} else {
						translateRotated(offset, 0);
						aligned = true;
					}
				}
			}

			// The same rule as the x direction, applied to height, top and bottom.
			if (imageBounds.height() < clipBounds.height()) { // y direction
				offset = clipBounds.centerY() - imageBounds.centerY();
				offset /= (config.clipScale * itemInfo.itemScale);
				if (Math.abs(offset) > 0.1f) {
					if (Math.abs(offset) > 5.0f && !immediate) {
						translateRotated(0, offset * 0.1f);
						aligned = true;
					} else {
						translateRotated(0, offset);
						aligned = true;
					}
				}
			} else {
				if (imageBounds.top - clipBounds.top > 0.1f) {
					offset = imageBounds.top - clipBounds.top;
					offset /= (config.clipScale * itemInfo.itemScale);
					if (offset > 5.0f && !immediate) {
						translateRotated(0, -offset * 0.1f);
						aligned = true;
					} else {
						translateRotated(0, -offset);
						aligned = true;
					}
				} else if (clipBounds.bottom - imageBounds.bottom > 0.1f) {
					offset = clipBounds.bottom - imageBounds.bottom;
					offset /= (config.clipScale * itemInfo.itemScale);
					if (offset > 5.0f && !immediate) {
						translateRotated(0, offset * 0.1f);
						aligned = true;
					} else {
						translateRotated(0, offset);
						aligned = true;
					}
				}
			}
		}

		return aligned;
	}

	/**
	 * Draws the empty slot only while no photo is set: the shape is filled with the fill colour, a
	 * band along its outline is cleared, and the buffer is copied to the canvas.
	 */
	public void drawClip(Canvas canvas) {
		if (clipPath != null && !invalidated && bitmap == null) {
			offscreenCanvas().save();
			offscreenCanvas().concat(transform);
			// The buffer is cleared first because it may hold an earlier draw.
			offscreenCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
			offscreenCanvas().drawPath(clipPath, bitmapPaint);
			borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			offscreenCanvas().drawPath(clipPath, borderPaint);
			// The blend mode is reset so that drawImage strokes the border normally.
			borderPaint.setXfermode(null);
			offscreenCanvas().restore();

			canvas.drawBitmap(offscreenBitmap(), 0, 0, bitmapPaint2);
		}
	}

	@Override
	public boolean containsPoint(float x, float y) {
		boolean contains;

		// Layouts above 1 hit-test against the shape region, which is in untransformed
		// coordinates; a null mapped point counts as a miss.
		if (itemInfo.layout > 1) {
			float[] inversed = mapPoint(transform, x, y);
			if (inversed != null && clipRegion.contains((int) inversed[0], (int) inversed[1]))
				contains = true;
			else
				contains = false;
		} else {
			contains = super.containsPoint(x, y);
		}

		return contains;
	}

	public void drawImageClipped(Canvas canvas, Paint imagePaint) {
		if (clipPath != null && bitmap != null) {
			offscreenCanvas().save();
			offscreenCanvas().concat(transform);
			offscreenCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
			// The shape is drawn opaque: a transparent fill (under a pattern) must not hide the photo.
			int fillAlpha = bitmapPaint.getAlpha();
			bitmapPaint.setAlpha(255);
			offscreenCanvas().drawPath(clipPath, bitmapPaint);
			bitmapPaint.setAlpha(fillAlpha);
			borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			offscreenCanvas().drawPath(clipPath, borderPaint);
			borderPaint.setXfermode(null);
			// SRC_IN keeps the photo only where shape pixels remain in the buffer.
			imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			offscreenCanvas().drawBitmap(bitmap, imageMatrix, imagePaint);
			offscreenCanvas().restore();
			// The mode is reset before the final copy, so the buffer is drawn over the canvas
			// normally.
			imagePaint.setXfermode(null);

			canvas.drawBitmap(offscreenBitmap(), 0, 0, imagePaint);
		}
	}

	@Override
	public void drawImage(Canvas canvas) {
		// Draws only the border stroke in the item transform; the photo itself is drawn by
		// drawImageClipped.
		if (borderPaint.getColor() != Color.TRANSPARENT) {
			canvas.save();
			canvas.concat(transform);
			canvas.drawPath(clipPath, borderPaint);
			canvas.restore();
		}
	}

	@Override
	public void drawOutline(Canvas canvas, Paint outlinePaint) {
		paint.set(outlinePaint);
		paint.setStrokeWidth(Math.round(2 * (paint.getStrokeWidth() / scale)) + borderPaint.getStrokeWidth());

		paint.setPathEffect(cornerEffect);
		// The shape is filled at half alpha with the outline colour and the corner effect, and the
		// border band is cleared as in the other draw methods.
		paint.setAlpha(127);
		paint.setStyle(Paint.Style.FILL);

		offscreenCanvas().save();
		offscreenCanvas().concat(transform);
		offscreenCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
		offscreenCanvas().drawPath(clipPath, paint);
		borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		offscreenCanvas().drawPath(clipPath, borderPaint);
		borderPaint.setXfermode(null);
		offscreenCanvas().restore();

		canvas.drawBitmap(offscreenBitmap(), 0, 0, bitmapPaint2);
	}

	public void drawBitmapInClip(Canvas canvas, Paint bitmapPaint) {
		// Draws in canvas coordinates through bitmapMatrix, without the item transform.
		if (bitmap != null && fitted) {
			canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
		}
	}

	@Override
	public void recycle() {
		super.recycle();

		shapeData = null;

		clipPath = null;

		itemInfo = null;
	}

	/**
	 * The buffer comes from the singleton manager for the current view size.
	 */
	private Canvas offscreenCanvas() {
		return OffscreenBufferManager.getInstance().getCanvas(viewWidth, viewHeight);
	}

	private Bitmap offscreenBitmap() {
		return OffscreenBufferManager.getInstance().getBitmap(viewWidth, viewHeight);
	}
}
