/*
 * Shows one bitmap scaled to fill the view with a second bitmap drawn over it at an adjustable
 * alpha. It can also burn that blend into a bitmap at full resolution. Setting the base image
 * triggers a layout pass, in which onMeasure sizes the view to the base image's aspect ratio and
 * onLayout rebuilds both matrices. Setting the overlay rebuilds the matrices directly. The
 * overlayPaint alpha is shared by the on-screen draw and mergeOverlay, so a merged result uses the
 * alpha last shown in preview.
 */
package com.obrara.kiwicam.view;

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

/**
 * 두장의 이미지를 Alpha 조절에 의해 합성하여 보여줌
 *
 */
public class BlendFilterImageView extends View
{
    /**
     * Maps base bitmap pixels onto the full view; rebuilt in updateMatrices whenever the layout or
     * images change.
     */
    protected Matrix     baseMatrix         = new Matrix(); // bitmap 에 맞춰서 뿌릴때 사용할 matrix (scale, translate 등)
    protected Matrix     overlayMatrix      = new Matrix();
    private Bitmap       baseImage;
    private Bitmap       overlayImage;
    /**
     * baseRect and viewRect are scratch rectangles reused for both matrices, so their values only
     * matter inside updateMatrices.
     */
    private RectF        baseRect           = new RectF();
    private RectF        viewRect           = new RectF();
    private Paint        basePaint          = new Paint( Paint.FILTER_BITMAP_FLAG );
    private Paint        overlayPaint       = new Paint( Paint.FILTER_BITMAP_FLAG );
    /**
     * When true, onMeasure skips aspect fitting and the view takes the size its parent offers.
     */
    private boolean      storeDetail        = false;

    // =================================================================================================
    // Constructor
    // =================================================================================================

    public BlendFilterImageView(Context context)
    {
        super( context );
        
    }

    public BlendFilterImageView(Context context, AttributeSet attrs)
    {
        super( context, attrs );
    }

    public BlendFilterImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super( context, attrs, defStyle );
    }

    // =================================================================================================
    // Override
    // =================================================================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the spec sizes are read, so the view is fitted inside them whatever the spec mode.
        // For example, a 400x300 bitmap (ratio 1.333) in a 600x600 spec needs 800 wide at full
        // height, which does not fit, so the view becomes 600x450.
        if ( baseImage != null && ( !storeDetail ) )
        {
            int mWidth = MeasureSpec.getSize( widthMeasureSpec );
            int mHeight = MeasureSpec.getSize( heightMeasureSpec );
            float hwratio = (float)baseImage.getWidth() / (float)baseImage.getHeight();
            
            if ( mWidth < (int)( mHeight * hwratio ) )
            {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec( mWidth, MeasureSpec.EXACTLY );
                heightMeasureSpec = MeasureSpec.makeMeasureSpec( (int)( mWidth * ( 1f / hwratio ) ), MeasureSpec.EXACTLY );
            }
            else
            {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec( (int)( mHeight * hwratio ), MeasureSpec.EXACTLY );
                heightMeasureSpec = MeasureSpec.makeMeasureSpec( mHeight, MeasureSpec.EXACTLY );
            }
        }

        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout( changed, left, top, right, bottom );

        // Runs after every layout, so the matrices always match the current view size.
        updateMatrices();
    }

    // =================================================================================================
    // Methods
    // =================================================================================================

    public void setStoreDetail(boolean storeDetail)
    {
        this.storeDetail = storeDetail;
    }

    private void updateMatrices()
    {
        if ( baseImage != null )
        {
            baseRect.set( 0, 0, baseImage.getWidth(), baseImage.getHeight() );
            viewRect.set( 0, 0, getWidth(), getHeight() );
            baseMatrix.reset();
            // FILL stretches the bitmap to the whole view. The base keeps its proportions only
            // because onMeasure already gave the view the same aspect ratio.
            baseMatrix.setRectToRect( baseRect, viewRect, Matrix.ScaleToFit.FILL );
        }
        
        if ( overlayImage != null )
        {
            baseRect.set( 0, 0, overlayImage.getWidth(), overlayImage.getHeight() );
            viewRect.set( 0, 0, getWidth(), getHeight() );
            overlayMatrix.reset();
            // The overlay is also stretched to the full view, even if its own aspect ratio differs
            // from the base image.
            overlayMatrix.setRectToRect( baseRect, viewRect, Matrix.ScaleToFit.FILL );

            PorterDuffXfermode xfermode = new PorterDuffXfermode( PorterDuff.Mode.SRC_OVER );
            overlayPaint.setXfermode( xfermode );
        }

        invalidate();
    }

    public void setBaseImage(Bitmap baseImage)
    {
        this.baseImage = baseImage;
        // The new bitmap may need a different view size, so this requests a layout rather than
        // rebuilding the matrices here; onLayout then calls updateMatrices.
        requestLayout();
    }
    
    public Bitmap getBaseImage()
    {
        return this.baseImage;
    }

    public void setOverlayImage(Bitmap overlayImage)
    {
        this.overlayImage = overlayImage;
        // The overlay never changes the view size, so the matrices are rebuilt at once. Before the
        // first layout, getWidth and getHeight are 0.
        updateMatrices();
    }
    
    public Bitmap getOverlayImage()
    {
        return this.overlayImage;
    }

    public void setOverlayImageAlpha(int alpha)
    {
        // Clamped into the Paint alpha range 0 to 255, so 300 becomes 255 and -5 becomes 0.
        if ( alpha < 0 )
            alpha = 0;
        else if ( alpha > 255 )
            alpha = 255;
            
        overlayPaint.setAlpha( alpha );
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The base is drawn first so the overlay lands on top with its partial alpha.
        if ( baseImage != null )
            canvas.drawBitmap( baseImage, baseMatrix, basePaint );
        
        if ( overlayImage != null )
            canvas.drawBitmap( overlayImage, overlayMatrix, overlayPaint );
    }
    
    /// overlay 이미지를 overlayPaint 의 Alpha 로 baseImage 위에 합성
    public void mergeOverlay(Bitmap baseImage, Bitmap overlayImage)
    {
        // Draws straight into the caller's bitmap, which must be mutable for a Canvas to wrap it.
        // The parameters shadow the view's own fields, so on-screen state is not touched.
        Canvas canvas = new Canvas(baseImage);

        if ( overlayImage != null )
        {
            // Scales the overlay to cover the whole base. For example, a 2000x1500 base and a
            // 1000x750 overlay give scale 2 on both axes. A null overlay leaves the base
            // unchanged.
            float scaleX = (float)baseImage.getWidth() / (float)overlayImage.getWidth();
            float scaleY = (float)baseImage.getHeight() / (float)overlayImage.getHeight();
            canvas.scale( scaleX, scaleY );
            canvas.drawBitmap( overlayImage, 0, 0, overlayPaint );
        }        
    }
}
