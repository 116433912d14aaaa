/*
 * A circular-cropped image view that can be rotated and can slide a new image down over the old
 * one. setOldImage or setNewImage loads the images, then startTransition animates newImageOffsetY
 * from minus the view height to 0 through listener objects that receive this view. onDraw draws
 * the old image, then the new one at that offset, both rotated about the centre. While pressed, a
 * translucent dark disc is drawn on top.
 */
package com.obrara.kiwicam.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obrara.kiwicam.R;

public class CircleRotateImageView extends ImageView
{
    /**
     * In degrees about the view centre. The setter does not redraw, so the change shows at the
     * next draw.
     */
    private float         imageRotation;
    Bitmap                newImage;
    Bitmap                oldImage;
    /**
     * Vertical pixel offset of newImage: 0 when in place, negative while sliding in from above.
     */
    int                   newImageOffsetY;
    private boolean       pressed;
    private Paint         bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint         ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	public CircleRotateImageView(Context context)
	{
		super( context );
		init();
	}
	
	public CircleRotateImageView(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		init();
	}

	public CircleRotateImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super( context, attrs, defStyle );
		init();
	}

	private void init() {
	    pressed = false;
	    // Semi-transparent black, used for the press highlight.
	    this.ringPaint.setColor(0x7f000000);
    }
	
	public void setImageRotation(float rotation)
	{
	    imageRotation = rotation;   
	}
	public float getImageRotation(){
	    return imageRotation;
	}
	
	public void setOldImage(Bitmap newBitmap) {
	    if(newBitmap != null) {
	        oldImage = newBitmap;
	    }else {
	        // A null bitmap shows the placeholder drawable. It is cropped now only if the view has
	        // a size; otherwise onDraw crops it later.
	        oldImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_kiwialbum_empty);
	        if(getWidth() > 0) {
	            oldImage = cropToCircle(oldImage, getWidth());
	        }
	    }
	}

	public void setNewImage(Bitmap newBitmap) {
	    // The first image becomes the old image, so it appears without a transition.
	    if(oldImage==null) {
	        setOldImage(newBitmap);
	    }else {
	        newImage = newBitmap;
	    }
	}
	
	public void startTransition() {
	    // With no new image there is nothing to slide in, so this only redraws.
	    if(newImage == null) {
	        invalidate();
	        return;
	    }
	    newImageOffsetY = 0;
	    // Animates from minus the view height to 0 over 500 ms, so the new image enters from just
	    // above the view.
	    ValueAnimator animation = ValueAnimator.ofInt(0-getHeight(), 0);
        animation.setDuration(500);
        animation.addUpdateListener(new RotateAnimationListener(this));
        animation.addListener(new TransitionEndListener(this));
        animation.start();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    switch(event.getAction() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	        pressed = true;
	        invalidate();
	        break;
	    }
	    // The pressed flag is set before the base class handles the touch and cleared after it,
	    // with a redraw each time to show or hide the highlight.
	    boolean ret = super.onTouchEvent(event);
	    switch(event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pressed = false;
            invalidate();
            break;
        }
        return ret;
	}
	
	@Override
	protected void onDraw(android.graphics.Canvas canvas)
	{

		final int width = getWidth();
		final int height = getHeight();
		final int widthMid = width >> 1;
		final int heightMid = height >> 1;

		if ( ( width == 0 ) || ( height == 0 ) )
		{
			return;
		}

		canvas.save();
		{  
		    canvas.rotate( imageRotation, widthMid, heightMid );
		    if(oldImage != null) {
		        // The cropped result replaces the field. cropToCircle returns its input when it is
		        // already width by width, so later draws reuse it until the view width changes.
		        oldImage = cropToCircle(oldImage, getWidth());
		        if(oldImage != null) {
		            canvas.drawBitmap(oldImage, 0, 0, this.bitmapPaint);
		        }
		    }
		    if(newImage != null) {
		        newImage = cropToCircle(newImage, getWidth());
		        if(newImage != null) {
		            canvas.drawBitmap(newImage, 0, this.newImageOffsetY, this.bitmapPaint);
		        }
		    }
		}
		canvas.restore();
		// Drawn after restore, so the highlight is not rotated. It is a disc whose diameter is the
		// view width.
		if(pressed){
		    canvas.drawCircle(getWidth()/2, getWidth()/2, getWidth()/2, this.ringPaint);
		}
	}
	
	/**
	 * circleRadius is used as the side of the square output, and the circle inscribed in it keeps
	 * the bitmap. For example, an 800x600 bitmap with side 300 gives scale 600 / 300 = 2, so the
	 * centre square (100,0)-(700,600) is shrunk into the 300x300 output.
	 */
	public Bitmap cropToCircle(Bitmap bitmap, int circleRadius) {
	    if (bitmap.getWidth() == circleRadius && bitmap.getHeight() == circleRadius) {
	        return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(circleRadius, circleRadius, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(output);

        float scale;
        // Uses the smaller ratio so the source square fits inside the bitmap and crops the longer
        // side evenly.
        if ( (float)bitmap.getWidth()/(float)circleRadius< (float)bitmap.getHeight()/(float)circleRadius) {
               scale = (float)bitmap.getWidth()/(float)circleRadius;
        }else {
               scale = (float)bitmap.getHeight()/(float)circleRadius;
        }
        Rect outputSize = new Rect(
                (int)(((float)bitmap.getWidth()-scale * (float)circleRadius)/2.0f),
                (int)(((float)bitmap.getHeight()-scale * (float)circleRadius)/2.0f),
                (int)(((float)bitmap.getWidth()+scale * (float)circleRadius)/2.0f),
                (int)(((float)bitmap.getHeight()+scale * (float)circleRadius)/2.0f)
                );
        Rect inputSize = new Rect(0,0,circleRadius, circleRadius);

        canvas.drawARGB(0, 0, 0, 0);
        // Draws the circle mask first. SRC_IN then keeps bitmap pixels only where the mask is
        // opaque.
        canvas.drawCircle(circleRadius/2, circleRadius/2, circleRadius/2, this.bitmapPaint);

        this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, outputSize, inputSize, this.bitmapPaint);
        // Clears the shared paint's mode so later onDraw calls draw normally.
        this.bitmapPaint.setXfermode(null);
        
        return output;
	}
}
