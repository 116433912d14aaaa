/*
 * Colour-swatch button that draws one frame bitmap scaled to fit its bounds and dimmed while
 * pressed. The swatch is either a solid fill of the colour from the text_color XML attribute or,
 * when that value is 0 or absent, a decoded uncoloured frame image. The constructors must read the
 * colour before calling initBitmaps, which chooses between the two.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.obrara.kiwicam.R;

public class TextColorItemMaskImageView extends View {
	public static final String SCHEME_LGUPLUS = "http://schemas.lguplus.com/apk/res/lguplus";

	private Bitmap normalFrame;
	private Bitmap selectedFrame;
	private Paint paint = new Paint();
	protected Matrix matrix = new Matrix();
	private RectF srcRect = new RectF();
	private RectF dstRect = new RectF();
	private Integer textColor = 0;

	public TextColorItemMaskImageView(Context context) {
		super(context);
		initBitmaps();
	}

	public TextColorItemMaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textColor = attrs.getAttributeIntValue(SCHEME_LGUPLUS, "text_color", 0);
		initBitmaps();
	}

	public TextColorItemMaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textColor = attrs.getAttributeIntValue(SCHEME_LGUPLUS, "text_color", 0);
		initBitmaps();
	}

	private void initBitmaps() {
		paint.setFilterBitmap(false);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inMutable = true;

		if (textColor != 0) {
			// Example: 40dp at density 2 gives an 80 px square bitmap. Drawing with SRC_OUT on the
			// fresh transparent bitmap keeps the source colour everywhere, so the result is a
			// solid fill.
			float buttonSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			selectedFrame = Bitmap.createBitmap((int) buttonSize, (int) buttonSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(selectedFrame);
			canvas.drawColor(textColor, PorterDuff.Mode.SRC_OUT);
		} else {
			selectedFrame = BitmapFactory.decodeResource(getResources(), R.drawable.bg_text_color_frame_uncolored, options);
		}
		normalFrame = BitmapFactory.decodeResource(getResources(), R.drawable.bg_text_color_frame_nor, options);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Maps the frame bitmap into the view, keeping its aspect ratio and centring it. An 80x80
		// frame in a 120x100 view scales by 1.25 to 100x100 and shifts 10 px right.
		srcRect.set(0, 0, selectedFrame.getWidth(), selectedFrame.getHeight());
		dstRect.set(0, 0, right - left, bottom - top);

		matrix.reset();
		matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Invalidates on down and again on up or cancel so that onDraw picks up the change in
		// pressed state.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			invalidate();
			break;
		}

		boolean retval = super.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			invalidate();
			break;
		}
		return retval;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		if (isPressed()) {
			// Half alpha while pressed, full alpha otherwise.
			paint.setAlpha(127);
		} else {
			paint.setAlpha(255);
		}
		canvas.drawBitmap(selectedFrame, matrix, paint);
		canvas.restore();
	}

	public int getTextColor() {
		return textColor;
	}
}
