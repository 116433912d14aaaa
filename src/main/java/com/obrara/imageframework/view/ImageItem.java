/*
 * Holds the state of one placeable picture in a collage and the geometry operations on it. Two
 * matrices are kept apart: transform places the item's bounds in view space and is used by
 * drawImage, drawOutline, hit testing and getMappedRect, while imageMatrix positions the bitmap
 * inside the item and is changed by translateRotated, scaleByFactor, rotateBy and flip. The scale
 * and size counters mirror those matrices so each change can be checked against its limits first.
 * Subclasses supply onBitmapChanged, and items compare and hash by itemId alone.
 */
package com.obrara.imageframework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obrara.imageframework.collage.CollageItem;
import com.obrara.imageframework.sticker.Sticker;
import com.obrara.imageframework.sticker.TextSticker;
import com.obrara.imageframework.util.CollageRect;
import com.obrara.imageframework.util.MathUtil;

public abstract class ImageItem {
    protected static final String TAG = ImageItem.class.getSimpleName();

    protected int itemId;
    protected Context context;
    protected CollageItem config;

    protected int viewWidth, viewHeight;
    protected boolean active;

    protected Bitmap sourceBitmap;
    protected CollageRect bounds = new CollageRect();
    protected CollageRect mappedBounds = new CollageRect();
    protected Matrix transform = new Matrix();
    protected Matrix inverseTransform = new Matrix();

    /**
     * baseScale times minScale and maxScale bounds scale; with baseScale 1, scale may range from
     * 0.2 to 4.0.
     */
    protected float baseScale = 1.0f;
    protected float scale = 1.0f;
    protected float minScale = 0.2f;
    protected float maxScale = 4.0f;
    protected float rotation = 0.0f;

    protected Bitmap bitmap;
    protected Matrix imageMatrix = new Matrix();
    /**
     * baseSize times minSizeFactor and maxSizeFactor bounds currentSize, so by default the picture
     * cannot shrink below its base size and can grow to 2.5 times it.
     */
    protected float baseSize = 1.0f;
    protected float currentSize = 1.0f;
    protected float minSizeFactor = 1.0f;
    protected float maxSizeFactor = 2.5f;
    protected int orientation = 0;
    protected float angle = 0.0f;
    protected boolean flipped;
    protected CollageRect drawRect = new CollageRect();

    protected Paint paint = new Paint();
    protected Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
            | Paint.DITHER_FLAG);


    protected float strokeScale = 1.0f;
    
	protected int layer;

    /**
     * Degrees absorbed while rotateAroundCenter holds the item snapped at zero; they are added
     * back once the rotation leaves that window.
     */
    private float rotationRemainder = 0.0f;

    public ImageItem(Context context, int id) {
        itemId = id;
        this.context = context;
    }

    /**
     * References are stored as passed, so matrices, rects and paints are shared with the caller.
     * Fields outside the list, such as viewWidth, active, rotation and rotationRemainder, keep
     * their defaults.
     */
    protected ImageItem(int id, CollageItem config, Bitmap bm, CollageRect bounds,
    		Matrix transform, float baseScale, float scale, float minScale, float maxScale,
    		Bitmap imageBitmap, Matrix imageMatrix, float baseSize, float currentSize,
    		float minSizeFactor, float maxSizeFactor, int orientation, float angle, boolean flipped,
    		CollageRect drawRect, Paint paint, Paint bitmapPaint, Context context, float strokeScale,
    		int layer) {
            itemId = id;
            this.config = config;
            this.sourceBitmap = bm;
            this.bounds = bounds;
            this.transform = transform;
            this.baseScale = baseScale;
            this.scale = scale;
            this.minScale = minScale;
            this.maxScale = maxScale;
            this.bitmap = imageBitmap;
            this.imageMatrix = imageMatrix;
            this.baseSize = baseSize;
            this.currentSize = currentSize;
            this.minSizeFactor = minSizeFactor;
            this.maxSizeFactor = maxSizeFactor;
            this.orientation = orientation;
            this.angle = angle;
            this.flipped = flipped;
            this.drawRect = drawRect;
            this.paint = paint;
            this.bitmapPaint = bitmapPaint;
            this.context = context;
            this.strokeScale = strokeScale;
            this.layer = layer;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Maps bounds through transform into the reused mappedBounds, giving the item's axis-aligned
     * box in view coordinates; each call overwrites mappedBounds.
     */
    public Rect getMappedRect() {
        transform.mapRect(mappedBounds, bounds);
        return mappedBounds.toRect();
    }

    /**
     * onBitmapChanged runs only for a non-null bitmap; passing null clears the field without
     * notifying the subclass.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            onBitmapChanged();
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    
    protected abstract void onBitmapChanged();

    /**
     * Needs config to be set. The delta and the negated config.angle pass through MathUtil before
     * being post-applied to imageMatrix.
     */
    public void translateRotated(float x, float y) {
        imageMatrix.postTranslate(MathUtil.rotatePointX(x, y, -config.angle),
                MathUtil.rotatePointY(x, y, -config.angle));
    }

    public void setSizeLimits(float minSizeFactor, float maxSizeFactor) {
        this.minSizeFactor = minSizeFactor;
        this.maxSizeFactor = maxSizeFactor;
    }

    /**
     * A step that would take currentSize outside its limits is dropped whole. With baseSize 1,
     * currentSize 2.4 and scale 1.1, the result 2.64 exceeds 2.5, so nothing changes. The pivot is
     * the bitmap centre in integer halves, so bitmap must be set.
     */
    public void scaleByFactor(float scale) {
        if (currentSize * scale < baseSize * minSizeFactor
                || currentSize * scale > baseSize * maxSizeFactor) {
            return;
        }
        currentSize *= scale;
        imageMatrix.preScale(scale, scale, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * angle stays in [0, 360): angle 10 with degrees 30 gives -20, wrapped to 340. The matrix turn
     * reverses while flipped, because the pre-applied mirror inverts the sense of rotation in
     * bitmap space.
     */
    public void rotateBy(float degrees) {
        angle -= degrees;
        if (angle < 0) {
            angle += 360;
        }
        if (angle >= 360) {
            angle %= 360;
        }
        imageMatrix.preRotate(flipped ? degrees : -degrees, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2);
    }
    
    /**
     * Mirrors across the width for orientation 0 or 180 and across the height otherwise. The
     * pre-translate by the full size keeps the mirrored image over the same area instead of moving
     * it to negative coordinates.
     */
    public void flip() {
        if (orientation == 0 || orientation == 180) {
            imageMatrix.preTranslate(bitmap.getWidth(), 0);
            imageMatrix.preScale(-1f, 1f);
        } else {
            imageMatrix.preTranslate(0, bitmap.getHeight());
            imageMatrix.preScale(1f, -1f);
        }
        flipped = !flipped;
    }

	public boolean isFlipped() {
		return flipped;
	}
	
    public void translate(float dx, float dy) {
        transform.postTranslate(dx, dy);
    }

    public void setScaleLimits(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * preScale acts before transform, so the pivot is the centre of bounds in item space. Returns
     * false and changes nothing when the limits would be passed.
     */
    public boolean scaleAroundCenter(float scale) {
        if (this.scale * scale < baseScale * minScale
                || this.scale * scale > baseScale * maxScale) {
            return false;
        }
        this.scale *= scale;
        transform.preScale(scale, scale, bounds.width() / 2.0f, bounds.height() / 2.0f);
        return true;
    }

    /**
     * Uses the same limit check as scaleAroundCenter but pivots at item-space (0, 0).
     */
    protected boolean scaleFromOrigin(float scale) {
        if (this.scale * scale < baseScale * minScale
                || this.scale * scale > baseScale * maxScale) {
            return false;
        }
        this.scale *= scale;
        transform.preScale(scale, scale);
        return true;
    }

    public void setStrokeScale(float strokeScale) {
        this.strokeScale = strokeScale;
    }

    /**
     * When the rotation this call would reach, less any banked remainder, lies within one degree,
     * the call instead rotates by exactly rotation, landing on 0, and banks the requested degrees.
     * Rotation 0.5 with degrees 0.2 gives |0.3| <= 1, so the remainder becomes 0.2 and rotation 0.
     * A later call with 3 gives |-3.2| > 1, so it rotates by 3.2.
     */
    public void rotateAroundCenter(float degrees) {
        if (Math.abs(rotation - degrees - rotationRemainder) <= 1) {
            rotationRemainder += degrees;
            degrees = rotation;
        } else if (rotationRemainder != 0) {
            degrees += rotationRemainder;
            rotationRemainder = 0;
        }
        rotation -= degrees;
        transform.preRotate(-degrees, bounds.width() / 2.0f, bounds.height() / 2.0f);
    }

    /**
     * Inverts transform to test in item space, so rotated or scaled items are hit by their true
     * shape rather than their box. A non-invertible transform never hits.
     */
    public boolean containsPoint(float x, float y) {
        float[] mapped = mapPoint(transform, x, y);
        return mapped != null && bounds.contains(mapped[0], mapped[1]);
    }

    /**
     * Returns null if the matrix can't be inverted, otherwise a new two-element array.
     * inverseTransform is reused as scratch.
     */
    protected float[] mapPoint(Matrix transform, float x, float y) {
        float[] points = null;
        if (transform.invert(inverseTransform)) {
            points = new float[] {
                    x, y
            };
            inverseTransform.mapPoints(points);
        }
        return points;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Draws sourceBitmap, not bitmap, and does nothing once it is null, for example after recycle.
     */
    public void drawImage(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }
        canvas.drawBitmap(sourceBitmap, transform, null);
    }

    /**
     * this.paint copies the caller's paint on each call, so the caller's paint is never modified.
     */
    public void drawOutline(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.concat(transform);
        this.paint.set(paint);
        // Stickers get the highlight shadow only while unrotated.
        if (this instanceof TextSticker || this instanceof Sticker) {
            if (rotation == 0) {
                this.paint.setShadowLayer(0.7f, 0, 0, 0xC318BF99);
            }
        }
        // The canvas already carries transform, so the width is divided by scale and then
        // multiplied by strokeScale. Width 4, scale 2 and strokeScale 1.5 gives round(3) = 3.
        this.paint.setStrokeWidth(Math.round(this.paint.getStrokeWidth() / scale * strokeScale));
        canvas.drawRect(drawRect, this.paint);
        canvas.restore();
    }

    /**
     * Frees only sourceBitmap, leaves bitmap as it is, and always clears active.
     */
    public void recycle() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        active = false;
    }

    @Override
    public int hashCode() {
        return itemId;
    }

    /**
     * Equality and hashCode both use itemId only, so two items with the same id are treated as one
     * in sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ImageItem) {
            return ((ImageItem) obj).itemId == itemId;
        }
        return false;
    }

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getLayer() {
		return layer;
	}
}
