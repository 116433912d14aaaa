/*
 * Turns pinch and two-finger drag gestures into a zoom-and-pan matrix for a view. Each touch goes
 * first to a ScaleGestureDetector, whose listener pre-scales the matrix about the last two-finger
 * midpoint. onTouchEvent then pans by how far that midpoint moved. On release at scale 1 or below,
 * an animator drives the setters back to the identity. onLayout must run first, and each change is
 * reported through the InvalidateListener.
 */
package com.obrara.imageframework.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class TransformController {
    private Matrix matrix = new Matrix(), inverseMatrix = new Matrix();
    private int viewWidth, viewHeight;
    private float scale = 1.0f;
    private PointF focus = new PointF(0, 0);
    private PointF translation = new PointF(0, 0);
    /**
     * How far content may be pushed left or up at the current scale: view size times (scale - 1).
     * A view 1000 px wide at scale 1.5 allows 500.
     */
    private PointF maxTranslation = new PointF(0, 0);
    private boolean laidOut = false;
    private ScaleGestureDetector scaleDetector;
    private InvalidateListener listener;

    public interface InvalidateListener {
        public void onInvalidate();
    };

    public TransformController(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = right - left;
        viewHeight = bottom - top;
        laidOut = true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!laidOut) {
            return false;
        }
        boolean handled = scaleDetector.onTouchEvent(event);

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // ObjectAnimator finds setScale, setTranslateX and setTranslateY by these property
            // names, so the names must stay. Each frame rebuilds the matrix from scratch,
            // discarding pinch pivots.
            if (scale <= 1) {
                ObjectAnimator scaler = ObjectAnimator.ofFloat(this, "scale", scale, 1);
                ObjectAnimator translateX = ObjectAnimator
                        .ofFloat(this, "translateX", translation.x, 0);
                ObjectAnimator translateY = ObjectAnimator
                        .ofFloat(this, "translateY", translation.y, 0);
                AnimatorSet animator = new AnimatorSet();
                animator.playTogether(scaler, translateX, translateY);
                animator.start();
            }
            // A zero coordinate in focus means there is no previous midpoint, so the first move of
            // the next gesture only records one.
            setFocusX(0);
            setFocusY(0);
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1 && scale >= 1) {
            float newFocusX = (event.getX(0) + event.getX(1)) / 2, newFocusY = (event.getY(0) + event
                    .getY(1)) / 2;
            if (focus.x != 0 && focus.y != 0) {
                translateBy(newFocusX - focus.x, newFocusY - focus.y);
                // A two-finger drag always counts as handled
                handled = true;
            }
            setFocusX(newFocusX);
            setFocusY(newFocusY);
        }
        if (handled) {
            notifyListener();
        }
        return handled;
    }

    public void setFocusX(final float focusX) {
        if (laidOut) {
            focus.x = focusX;
        }
    }

    public void setFocusY(final float focusY) {
        if (laidOut) {
            focus.y = focusY;
        }
    }

    /**
     * Setters for the snap-back animation in onTouchEvent. Each rebuilds the matrix as the scale
     * about the view centre followed by the translation, so at scale 1 and no translation it is
     * the identity.
     */
    public void setScale(float scale) {
        this.scale = scale;
        rebuildMatrix();
    }

    public void setTranslateX(float x) {
        translation.x = x;
        rebuildMatrix();
    }

    public void setTranslateY(float y) {
        translation.y = y;
        rebuildMatrix();
    }

    private void rebuildMatrix() {
        matrix.setScale(scale, scale, viewWidth / 2.0f, viewHeight / 2.0f);
        matrix.postTranslate(translation.x, translation.y);
        notifyListener();
    }

    /**
     * Scratch buffer that translateBy reuses to read the matrix translation without allocating on
     * each move.
     */
    float[] matrixValues = new float[9];

    public void translateBy(float x, float y) {
        if (!laidOut) {
            return;
        }

        // Only when zoomed in, each axis is clamped so the matrix translation stays in
        // [-maxTranslation, 0]. MTRANS_X -450 with x -100 and a limit of 500 gives x = -50,
        // landing on -500. A move above 0 is cut to reach exactly 0.
        if (laidOut) {
            matrix.getValues(matrixValues);
            if (scale > 1 && matrixValues[Matrix.MTRANS_X] + x < -maxTranslation.x) {
                x = -(matrixValues[Matrix.MTRANS_X] + maxTranslation.x);
            } else if (scale > 1 && matrixValues[Matrix.MTRANS_X] + x > 0) {
                x = -matrixValues[Matrix.MTRANS_X];
            }

            if (scale > 1 && matrixValues[Matrix.MTRANS_Y] + y < -maxTranslation.y) {
                y = -(matrixValues[Matrix.MTRANS_Y] + maxTranslation.y);
            } else if (scale > 1 && matrixValues[Matrix.MTRANS_Y] + y > 0) {
                y = -matrixValues[Matrix.MTRANS_Y];
            }
        }

        // translation collects only the pan deltas, not the offset the scale pivot adds to the
        // matrix. The snap-back animation starts from this value.
        translation.x += x;
        translation.y += y;
        matrix.postTranslate(x, y);
        Log.d("test", "Translate x: " + translation.x + ", y: " + translation.y);
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onInvalidate();
        }
    }

    public void setListener(InvalidateListener listener) {
        this.listener = listener;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Recomputed on each call into one shared matrix. If matrix is singular, invert leaves the
     * previous inverse in place.
     */
    public Matrix getInverseMatrix() {
        matrix.invert(inverseMatrix);
        return inverseMatrix;
    }

    public float getScale() {
        return scale;
    }

    /**
     * A step is accepted only while the product stays strictly between 0.1 and 5.0. A rejected
     * step still returns true, so the detector measures the next factor from the current span.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (scale * detector.getScaleFactor() > 0.1f
                    && scale * detector.getScaleFactor() < 5.0f) {
                scale *= detector.getScaleFactor();
                matrix.preScale(detector.getScaleFactor(), detector.getScaleFactor(), focus.x,
                        focus.y);
                maxTranslation.set(viewWidth * (scale - 1), viewHeight * (scale - 1));
                // A zero move re-applies the clamp, pulling the view back into range after the
                // pivoted scale shifted the translation or maxTranslation shrank.
                translateBy(0, 0);
            }
            return true;
        }
    }
}
