package com.obrara.imageframework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;

/**
 * Shows the working bitmap fitted in the view, with a base rotation (a multiple of 90), a mirror
 * flip and a straightening angle that zooms the image so it still covers the crop rect. The crop
 * rect is the fitted image, or a centred square. getCroppedBitmap returns what is shown in the
 * crop rect, zoom (double tap, pinch) included; the view's own rotation from prepareRotate is not
 * part of the crop.
 */
public class ZoomAndCropImageView extends ImageView {
    /**
     * Gesture bits for setGestureEnabled: pinch zoom with two-finger pan, and double-tap zoom.
     */
    public static final int GESTURE_PINCH_ZOOM = 1;
    public static final int GESTURE_DOUBLE_TAP_ZOOM = 4;

    private static final float DOUBLE_TAP_ZOOM = 2.0f;

    Timer resetTimer;

    private Bitmap bitmap;
    private int imageRatio;
    private int gestures = GESTURE_PINCH_ZOOM | GESTURE_DOUBLE_TAP_ZOOM;
    private int baseRotation;
    private float angle;
    private boolean flipped;
    private float zoom = 1.0f;
    private float zoomTarget = 1.0f;
    private float viewRotation;

    private Matrix contentMatrix = new Matrix();
    private Matrix displayMatrix = new Matrix();
    private RectF cropRect = new RectF();
    private TransformController controller;
    private GestureDetector gestureDetector;

    public ZoomAndCropImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomAndCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomAndCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new DoubleTapListener(this));
        newController();
    }

    private void newController() {
        controller = new TransformController(getContext());
        controller.setListener(new ViewInvalidator(this));
        if (getWidth() > 0) {
            controller.onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        updateMatrix();
    }

    /**
     * 0 crops to the image's own aspect ratio, any other value to a centred square.
     */
    public void setImageRatio(int ratio) {
        imageRatio = ratio;
        updateMatrix();
    }

    /**
     * Bits of GESTURE_PINCH_ZOOM and GESTURE_DOUBLE_TAP_ZOOM; other bits are ignored.
     */
    public void setGestureEnabled(int gestures) {
        this.gestures = gestures;
    }

    /**
     * Turns the straightening angle by degrees; the image zooms so it keeps covering the crop rect.
     */
    public void setRotateWithFitBound(float degrees) {
        angle += degrees;
        updateMatrix();
    }

    /**
     * Rotation of the bitmap in degrees, a multiple of 90, applied before the flip and the angle.
     */
    public void setBaseRotation(int degrees) {
        baseRotation = degrees;
        requestLayout();
        updateMatrix();
    }

    /**
     * Mirrors the image left to right on screen.
     */
    public void flip() {
        flipped = !flipped;
        updateMatrix();
    }

    /**
     * Drops the viewer zoom and mirrors the image, so getCroppedBitmap returns the whole image
     * flipped.
     */
    public void prepareFlip() {
        resetZoom();
        flip();
    }

    /**
     * Drops the viewer zoom and turns the view itself by a further 90 degrees, animated and scaled
     * to fit. getRotation() keeps the previous value until the animation starts, and
     * getCroppedBitmap leaves the view's rotation out.
     */
    public void prepareRotate() {
        resetZoom();
        viewRotation += 90;
        float fit = 1.0f;
        if (((int) viewRotation) % 180 != 0 && cropRect.width() > 0 && cropRect.height() > 0) {
            fit = Math.min(getWidth() / cropRect.height(), getHeight() / cropRect.width());
        }
        animate().rotation(viewRotation).scaleX(fit).scaleY(fit).setDuration(300).start();
    }

    /**
     * For a new bitmap that already holds the rotation and flip: clears the view's rotation, the
     * flip, the angle and the zoom, and fits the bitmap again. The base rotation stays.
     */
    public void refreshImage() {
        angle = 0;
        flipped = false;
        reset();
    }

    /**
     * Clears the view's rotation from prepareRotate, the viewer zoom and pan.
     */
    public void reset() {
        animate().cancel();
        viewRotation = 0;
        setRotation(0);
        setScaleX(1.0f);
        setScaleY(1.0f);
        resetZoom();
    }

    private void resetZoom() {
        stopTimer();
        zoom = 1.0f;
        zoomTarget = 1.0f;
        newController();
        updateMatrix();
    }

    /**
     * Switches between the fitted view and a double-size zoom about the centre, animated by the
     * reset timer. A double tap toggles on its up; a call that comes while the zoom is still
     * moving is ignored.
     */
    public void toggleZoom() {
        if (resetTimer == null) {
            zoomTarget = zoomTarget > 1.0f ? 1.0f : DOUBLE_TAP_ZOOM;
            resetTimer = new Timer();
            resetTimer.schedule(new ResetTask(this), 0, 20);
        }
    }

    /**
     * Moves the zoom a step towards its target, or all the way when immediate. Returns true while
     * it has not arrived.
     */
    static boolean checkTimer(ZoomAndCropImageView view, boolean immediate) {
        float diff = view.zoomTarget - view.zoom;
        if (immediate || Math.abs(diff) < 0.01f) {
            view.zoom = view.zoomTarget;
            return false;
        }
        view.zoom += diff * 0.3f;
        return true;
    }

    /**
     * Shows the zoom reached by the last step.
     */
    void finishReset() {
        updateMatrix();
    }

    private void stopTimer() {
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
    }

    /**
     * The crop rect as shown, at a size whose longer side is size. Throws IllegalArgumentException
     * without a bitmap or before layout.
     */
    public Bitmap getCroppedBitmap(int size) {
        if (bitmap == null || cropRect.isEmpty()) {
            throw new IllegalArgumentException("no image to crop");
        }
        float scale = size / Math.max(cropRect.width(), cropRect.height());
        int width = Math.round(cropRect.width() * scale);
        int height = Math.round(cropRect.height() * scale);

        Matrix matrix = new Matrix();
        buildContentMatrix(matrix, bitmap.getWidth(), bitmap.getHeight());
        matrix.postScale(zoom, zoom, getWidth() / 2.0f, getHeight() / 2.0f);
        matrix.postConcat(controller.getMatrix());
        matrix.postTranslate(-cropRect.left, -cropRect.top);
        matrix.postScale(scale, scale);

        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return cropped;
    }

    /**
     * Maps an image of width x height into the view: base rotation, flip and angle about the image
     * centre, scaled to fit the view and to cover the crop rect, centred. Also sets cropRect.
     */
    private void buildContentMatrix(Matrix matrix, int width, int height) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        boolean sideways = (baseRotation / 90) % 2 != 0;
        float rotatedWidth = sideways ? height : width;
        float rotatedHeight = sideways ? width : height;

        float fit = Math.min(viewWidth / rotatedWidth, viewHeight / rotatedHeight);
        float imageWidth = rotatedWidth * fit;
        float imageHeight = rotatedHeight * fit;
        float cropWidth = imageWidth;
        float cropHeight = imageHeight;
        if (imageRatio != 0) {
            cropWidth = cropHeight = Math.min(imageWidth, imageHeight);
        }
        cropRect.set((viewWidth - cropWidth) / 2.0f, (viewHeight - cropHeight) / 2.0f, (viewWidth + cropWidth) / 2.0f, (viewHeight + cropHeight) / 2.0f);

        // The crop rect turned by -angle must stay inside the image.
        double radians = Math.toRadians(Math.abs(angle));
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float cover = Math.max(1.0f, Math.max((cropWidth * cos + cropHeight * sin) / imageWidth, (cropWidth * sin + cropHeight * cos) / imageHeight));

        matrix.reset();
        matrix.postTranslate(-width / 2.0f, -height / 2.0f);
        matrix.postRotate(baseRotation);
        if (flipped && ((int) viewRotation) % 180 != 0) {
            // The view stands turned sideways by prepareRotate: its y axis runs across the screen.
            matrix.postScale(1.0f, -1.0f);
        } else if (flipped) {
            matrix.postScale(-1.0f, 1.0f);
        }
        matrix.postRotate(angle);
        matrix.postScale(fit * cover, fit * cover);
        matrix.postTranslate(viewWidth / 2.0f, viewHeight / 2.0f);
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        buildContentMatrix(contentMatrix, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        displayMatrix.set(contentMatrix);
        displayMatrix.postScale(zoom, zoom, getWidth() / 2.0f, getHeight() / 2.0f);
        setImageMatrix(displayMatrix);
        invalidate();
    }

    /**
     * With an image, the largest size of its shape (turned by the base rotation) that the parent
     * allows, so that the views laid over this one (stickers, tilt shapes) cover just the image.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        boolean sideways = (baseRotation / 90) % 2 != 0;
        float imageWidth = sideways ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
        float imageHeight = sideways ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
        float fit = Math.min(MeasureSpec.getSize(widthMeasureSpec) / imageWidth, MeasureSpec.getSize(heightMeasureSpec) / imageHeight);
        setMeasuredDimension(Math.round(imageWidth * fit), Math.round(imageHeight * fit));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        controller.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(controller.getMatrix());
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bitmap == null) {
            return false;
        }
        boolean handled = false;
        if ((gestures & GESTURE_DOUBLE_TAP_ZOOM) != 0) {
            handled = gestureDetector.onTouchEvent(event);
        }
        if ((gestures & GESTURE_PINCH_ZOOM) != 0) {
            handled |= controller.onTouchEvent(event);
        }
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }
}
