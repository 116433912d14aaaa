/*
 * A collage image item that draws its bitmap under a transform and can show two optional overlay
 * images, each with a flipped variant, anchored at a corner of its bounds. setViewSize lays the
 * item out from its config and frame and rebuilds both overlay rectangles. Every later scale of
 * the item shrinks those rectangles by the inverse factor. drawStickerLayers and the two hit tests
 * enlarge both rectangles by strokeScale and shrink them back afterwards, so these calls must stay
 * balanced. copy duplicates matrices, paints and rectangles but shares bitmaps and the frame.
 */
package com.obrara.imageframework.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.obrara.imageframework.collage.CollageFrame;
import com.obrara.imageframework.collage.CollageItem;
import com.obrara.imageframework.util.CollageRect;
import com.obrara.imageframework.util.MathUtil;

public class Sticker extends com.obrara.imageframework.view.ImageItem {

    /**
     * Shared by all stickers and created once by the first constructor; its CLEAR color filter
     * makes every painted pixel transparent.
     */
    protected static Paint fillPaint;

    /**
     * Overlay rectangles in the item's local coordinates. They are rebuilt by updatePrimaryRect
     * and updateSecondaryRect and rescaled whenever the item scales.
     */
    protected CollageRect primaryRect   = new CollageRect();
    protected CollageRect secondaryRect = new CollageRect();

    protected boolean visible = true;
    /**
     * Scratch paint refilled from the caller's paint on each drawContent call, so the caller's
     * paint is left unchanged.
     */
    protected Paint paint2;

    protected Bitmap primaryBitmap;
    /**
     * Each overlay is used only when both its normal and its flipped bitmap are non-null.
     */
    protected Bitmap flippedPrimaryBitmap;
    protected Bitmap secondaryBitmap;
    protected Bitmap flippedSecondaryBitmap;

    /**
     * Select which of the two bitmaps drawStickerLayers draws for each overlay.
     */
    protected boolean primaryFlipped;
    protected boolean secondaryFlipped;

    /**
     * Corner codes passed to applyCorner, kept so setViewSize can rebuild the rectangles.
     */
    protected int primaryRotation;
    protected int secondaryRotation;

    protected CollageFrame frame;

    protected int alpha;

    /**
     * Last value passed to setScale; copy does not carry it over.
     */
    public float scale2;

    public Sticker(Context context, int itemId, Bitmap primaryBitmap, Bitmap flippedPrimaryBitmap, int primaryRotation, Bitmap secondaryBitmap, Bitmap flippedSecondaryBitmap, int secondaryRotation, StickerConfig config, CollageFrame frame) {
        super(context, itemId);

        paint2 = new Paint();
        alpha = 255;

        this.config = config;
        // A null config falls back to a default StickerConfig, so config is never null afterwards.
        if (this.config == null) {
            this.config = new StickerConfig();
        }

        this.primaryBitmap = primaryBitmap;
        this.flippedPrimaryBitmap = flippedPrimaryBitmap;
        this.primaryRotation = primaryRotation;

        this.secondaryBitmap = secondaryBitmap;
        this.flippedSecondaryBitmap = flippedSecondaryBitmap;
        this.secondaryRotation = secondaryRotation;

        minSizeFactor = 0.1f;
        maxSizeFactor = 5.0f;

        this.frame = frame;

        // Only the first sticker built creates the shared paint.
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.CLEAR));
        }
    }

    /**
     * Used by copy to rebuild a sticker from existing state. The flip flags and scale2 are not
     * among the arguments, so they start at false and 0.
     */
    protected Sticker(int itemId, CollageItem config, Bitmap sourceBitmap, CollageRect bounds, Matrix transform, float baseScale, float scale, float minScale, float maxScale, Bitmap bitmap, Matrix imageMatrix, float baseSize, float currentSize, float minSizeFactor, float maxSizeFactor, int cameraOrientation, float baseAngle, boolean flipped, CollageRect drawRect, Paint paint, Paint bitmapPaint, Context context, float strokeScale, CollageRect primaryRect, CollageRect secondaryRect, Bitmap primaryBitmap, Bitmap flippedPrimaryBitmap, Bitmap secondaryBitmap, Bitmap flippedSecondaryBitmap, int primaryRotation, int secondaryRotation, CollageFrame frame, boolean visible, Paint paint2, int alpha, int layer) {
        super(itemId, config, sourceBitmap, bounds, transform, baseScale, scale, minScale, maxScale, bitmap, imageMatrix, baseSize, currentSize, minSizeFactor, maxSizeFactor, cameraOrientation, baseAngle, flipped, drawRect, paint, bitmapPaint, context, strokeScale, layer);

        this.primaryRect = primaryRect;
        this.secondaryRect = secondaryRect;

        this.primaryBitmap = primaryBitmap;
        this.flippedPrimaryBitmap = flippedPrimaryBitmap;

        this.secondaryBitmap = secondaryBitmap;
        this.flippedSecondaryBitmap = flippedSecondaryBitmap;

        this.primaryRotation = primaryRotation;
        this.secondaryRotation = secondaryRotation;

        this.frame = frame;

        this.visible = visible;
        this.paint2 = paint2;
        this.alpha = alpha;
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);

        // Without a bitmap nothing is laid out; both image loaders call this again after setting a
        // bitmap.
        if (bitmap != null) {
            bounds.setWidth(bitmap.getWidth());
            bounds.setHeight(bitmap.getHeight());

            transform.reset();
            // The scale and rotation kept beside the transform start again with it.
            scale = 1.0f;
            rotation = 0.0f;
            if (frame != null) {
                // Config scale times frame scale sets both the size and the offset. With
                // config.scale 0.5, frame.scale 2 and an offset of (10, 20), the factor is 1 and
                // the item moves by (10, 20).
                float factor = config.scale * frame.scale;

                scaleFromOrigin(factor);
                translate(factor * config.offsetX, factor * config.offsetY);
                // The config angle is applied with its sign reversed.
                rotateAroundCenter(-config.angle);
            }
            // drawRect and both overlay rectangles are rebuilt after the transform, so they use
            // the new scale.
            drawRect.set(bounds);
            drawRect.update();

            updatePrimaryRect(primaryRotation);
            updateSecondaryRect(secondaryRotation);
            // The hooks run last, once all geometry is current.
            onTransformed();
            onBitmapChanged();
        }
    }

    public void setScale(float scale) {
        this.scale2 = scale;
        // This goes through the override below, so the overlay rectangles shrink by the same
        // factor.
        scaleAroundCenter(scale);
    }

    /**
     * Hook for subclasses, called after layout and after the scale limits change; it does nothing
     * here.
     */
    protected void onTransformed() {
    }

    @Override
    public void setScaleLimits(float minScale, float maxScale) {
        super.setScaleLimits(minScale, maxScale);

        onTransformed();
    }

    /**
     * Records the corner, sizes the rectangle to the primary bitmap and scales it by 1 / scale to
     * offset the item's current scale. If either primary bitmap is missing, the rectangle stays
     * empty.
     */
    public void updatePrimaryRect(int rotation) {
        primaryRotation = rotation;
        primaryRect.setEmpty();

        if (primaryBitmap != null && flippedPrimaryBitmap != null) {
            primaryRect.setWidth(primaryBitmap.getWidth());
            primaryRect.setHeight(primaryBitmap.getHeight());

            applyCorner(primaryRect, rotation);

            // Integer division: an odd width of 41 gives -20.
            primaryRect.setPosition(-primaryBitmap.getWidth() / 2, -primaryBitmap.getHeight() / 2);
            primaryRect.scale(1.0f / scale, true);
        }
    }

    /**
     * Same steps as updatePrimaryRect, applied to the secondary bitmap.
     */
    public void updateSecondaryRect(int rotation) {
        secondaryRotation = rotation;

        secondaryRect.setEmpty();

        if (secondaryBitmap != null && flippedSecondaryBitmap != null) {
            secondaryRect.setWidth(secondaryBitmap.getWidth());
            secondaryRect.setHeight(secondaryBitmap.getHeight());

            applyCorner(secondaryRect, rotation);

            secondaryRect.setPosition(-secondaryBitmap.getWidth() / 2, -secondaryBitmap.getHeight() / 2);
            secondaryRect.scale(1.0f / scale, true);
        }
    }

    /**
     * Codes 0, 1, 2 and 3 pick the top-left, top-right, bottom-left and bottom-right corner of
     * bounds; any other value leaves the position unchanged.
     */
    protected void applyCorner(CollageRect rect, int rotation) {
        switch (rotation) {
            case 0:
                rect.setPosition(bounds.left, bounds.top);
                break;
            case 1:
                rect.setPosition(bounds.right, bounds.top);
                break;
            case 2:
                rect.setPosition(bounds.left, bounds.bottom);
                break;
            case 3:
                rect.setPosition(bounds.right, bounds.bottom);
                break;
        }
    }

    @Override
    protected void onBitmapChanged() {
        baseSize = 1;
        currentSize = 1;

        flipped = false;
        imageMatrix.reset();
    }

    /**
     * Maps the bounds center through the transform, giving the center in canvas coordinates.
     */
    public PointF getCenter() {
        float[] center = new float[] {
            bounds.centerX(), bounds.centerY(),
        };
        transform.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /**
     * Half of MathUtil.distance applied to the bounds width and height, each multiplied by the
     * given scale.
     */
    private float diagonalHalf(float scale) {
        float width = bounds.width() * scale;
        float height = bounds.height() * scale;

        return MathUtil.distance(width, height) / 2.0f;
    }

    /**
     * Tests a point against the primary overlay at its drawn size. The rectangles are enlarged by
     * strokeScale as in drawStickerLayers, and the finally block shrinks them back even on return.
     * A null result from mapPoint counts as a miss, and the result is false when either primary
     * bitmap is missing.
     */
    public boolean containsPrimaryPoint(float x, float y) {
        if (primaryBitmap != null && flippedPrimaryBitmap != null) {
            scaleRects(strokeScale);

            try {
                float[] mapped = mapPoint(transform, x, y);
                if (mapped != null && primaryRect.contains(mapped[0], mapped[1])) {
                    return true;
                }
                return false;
            } finally {
                scaleRects(1.0f / strokeScale);
            }
        }
        return false;
    }

    /**
     * Same test as containsPrimaryPoint, against the secondary overlay.
     */
    public boolean containsSecondaryPoint(float x, float y) {
        if (secondaryBitmap != null && flippedSecondaryBitmap != null) {
            scaleRects(strokeScale);

            try {
                float[] mapped = mapPoint(transform, x, y);
                if (mapped != null && secondaryRect.contains(mapped[0], mapped[1])) {
                    return true;
                }
                return false;
            } finally {
                scaleRects(1.0f / strokeScale);
            }
        }
        return false;
    }

    public void setPrimaryFlipped(boolean flipped) {
        primaryFlipped = flipped;
    }

    public boolean isPrimaryFlipped() {
        return primaryFlipped;
    }

    public void setSecondaryFlipped(boolean flipped) {
        secondaryFlipped = flipped;
    }

    public boolean isSecondaryFlipped() {
        return secondaryFlipped;
    }

    /**
     * Treats the argument as the target half-diagonal. With a current half-diagonal of 200 and a
     * target of 300, the item scales by 1.5 around its center.
     */
    public void setRelativeScale(float scale) {
        float scalePx = diagonalHalf(this.scale);
        float rescalePx = scale / scalePx;

        scaleAroundCenter(rescalePx);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public boolean scaleAroundCenter(float rescale) {
        if (super.scaleAroundCenter(rescale)) {
            float newScale = 1.0f / rescale;
            scaleRects(newScale);
            return true;
        }
        return false;
    }

    @Override
    public boolean scaleFromOrigin(float rescale) {
        if (super.scaleFromOrigin(rescale)) {
            float newScale = 1.0f / rescale;
            scaleRects(newScale);
            return true;
        }
        return false;
    }

    /**
     * Scales both rectangles at once; every caller here pairs it with a call using the inverse
     * factor.
     */
    public void scaleRects(float newScale) {
        primaryRect.scale(newScale, true);
        secondaryRect.scale(newScale, true);
    }

    public void drawContent(Canvas canvas, Paint paint) {
        // Draws nothing without a bitmap.
        if (bitmap != null) {
            paint2.set(paint);
            paint2.setAlpha(alpha);

            canvas.save();
            // From here on, drawing is in the item's local coordinates.
            canvas.concat(transform);

            // With clipBackground on, this clears everything under drawRect, shrunk to 95% around
            // the bounds center, to transparent. The inner save and restore keep that scale and
            // clip away from the bitmap draw.
            if (((StickerConfig) config).clipBackground) {
                canvas.save();
                canvas.scale(0.95f, 0.95f, bounds.centerX(), bounds.centerY());
                canvas.clipRect(drawRect);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.restore();
            }

            paint2.setAlpha(((StickerConfig) config).alpha);
            // The image matrix places the bitmap within the local coordinates.
            canvas.drawBitmap(bitmap, imageMatrix, paint2);

            canvas.restore();
        }
    }

    /**
     * Draws the overlays only while the item is active, each as its flipped or normal bitmap
     * stretched into its rectangle. The strokeScale enlargement is undone at the end whether or
     * not anything was drawn.
     */
    public void drawStickerLayers(Canvas canvas, Paint paint) {
        scaleRects(strokeScale);

        if (active) {
            canvas.save();
            canvas.concat(transform);

            if (primaryBitmap != null && flippedPrimaryBitmap != null) {
                canvas.save();
                if (primaryFlipped) {
                    canvas.drawBitmap(flippedPrimaryBitmap, null, primaryRect, paint);
                } else {
                    canvas.drawBitmap(primaryBitmap, null, primaryRect, paint);
                }
                canvas.restore();
            }

            if (secondaryBitmap != null && flippedSecondaryBitmap != null) {
                canvas.save();
                if (secondaryFlipped) {
                    canvas.drawBitmap(flippedSecondaryBitmap, null, secondaryRect, paint);
                } else {
                    canvas.drawBitmap(secondaryBitmap, null, secondaryRect, paint);
                }
                canvas.restore();
            }

            canvas.restore();
        }

        scaleRects(1.0f / strokeScale);
    }

    @Override
    public void recycle() {
        super.recycle();
    }

    /**
     * Matrices, paints and overlay rectangles are fresh copies, so transforming the copy does not
     * touch this sticker. Config, bitmaps, bounds, drawRect, context and frame are passed as the
     * same objects.
     */
    public Sticker copy() {
        return new Sticker(itemId, config, sourceBitmap, bounds, new Matrix(transform), baseScale, scale, minScale, maxScale, bitmap, new Matrix(imageMatrix), baseSize, currentSize, minSizeFactor, maxSizeFactor, orientation, angle, flipped, drawRect, new Paint(paint), new Paint(bitmapPaint), context, strokeScale, new CollageRect(primaryRect), new CollageRect(secondaryRect), primaryBitmap, flippedPrimaryBitmap, secondaryBitmap, flippedSecondaryBitmap, primaryRotation, secondaryRotation, frame, visible, new Paint(paint2), alpha, layer);
    }
}
