/*
 * Draws two concentric circles that mark the focus area of a circular tilt-shift, and lets touch
 * move or resize them. layout seeds the center and radii from the view bounds or from saved
 * CircleTiltParams, onTouch edits them in place, and draw renders them. updateSlider moves only
 * the outer circle. init must run first because it creates the paints and scales the step.
 */
package com.obrara.kiwicam.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.view.MotionEvent;

public class CircleTiltOverlay extends TiltOverlay
{
	public float innerRadius;
	public float outerRadius;
	public int lastSliderValue;

	/**
	 * Pixel change per pinch event. init multiplies it by screen density and truncates it, so
	 * density 2.75 gives (int) 5.5 = 5.
	 */
	private int step = 2;

	private Paint innerPaint = null;
	private Paint outerPaint = null;
	private PointF lastTouch = null;
	public PointF center = null;

	private float lastDistance = 0;

	/**
	 * Id of the pointer that began the gesture, or -1 after ACTION_UP. A one-finger move is
	 * ignored unless index 0 still carries this id.
	 */
	private int pointerId = -1;

	@Override
	public void init(Context context)
	{
		innerPaint = new Paint();
		innerPaint.setAntiAlias(true);
		innerPaint.setColor(Color.WHITE);
		innerPaint.setStrokeWidth(1.5f);
		innerPaint.setStyle(Style.STROKE);

		outerPaint = new Paint(innerPaint);
		outerPaint.setStrokeWidth(1);

		step = (int) (step * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void layout(boolean changed, int left, int top, int right, int bottom, TiltShiftHelper.TiltParams params)
	{
		if (null == params)
		{
			center = new PointF((right - left) / 2.0f, (bottom - top) / 2.0f);
			// Integer division truncates before doubling: a width of 1085 gives 108 * 2 = 216, so
			// the inner radius starts at 108.
			outerRadius = (right - left) / 10 * 2;
			innerRadius = outerRadius / 2;
		}
		else
		{
			center = new PointF(params.center.x, params.center.y);
			outerRadius = ((TiltShiftHelper.CircleTiltParams) params).outerRadius;
			innerRadius = ((TiltShiftHelper.CircleTiltParams) params).innerRadius;
			lastSliderValue = params.sliderLastValue;
			sliderValue = params.sliderCurrentValue;
			// Applies the gap between the current and last slider value to the restored outer
			// radius.
			updateSlider(params.sliderCurrentValue);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (isVisible())
		{
			canvas.drawCircle(center.x, center.y, innerRadius, innerPaint);
			canvas.drawCircle(center.x, center.y, outerRadius, outerPaint);
		}
	}

	@Override
	public boolean onTouch(MotionEvent event)
	{
		boolean needRedraw = false;

		float x = event.getX();
		float y = event.getY();

		boolean isMultiTouch = event.getPointerCount() > 1;

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				lastTouch = new PointF(x, y);
				pointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (isMultiTouch)
				{
					lastDistance = distance(new PointF(event.getX(0), event.getY(0)), new PointF(event.getX(1), event.getY(1)));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isMultiTouch)
				{
					// If the first finger of a pinch lifts, the finger left behind has another id,
					// so it cannot drag until a new ACTION_DOWN arrives.
					if (pointerId == event.getPointerId(0))
					{
						PointF newTouch = new PointF(x, y);
						center.x += newTouch.x - lastTouch.x;
						center.y += newTouch.y - lastTouch.y;
						lastTouch = newTouch;
						needRedraw = true;
					}
				}
				else
				{
					float distance = distance(new PointF(event.getX(0), event.getY(0)), new PointF(event.getX(1), event.getY(1)));
					// Only the direction of change counts, not its size; each move event changes
					// the radii by exactly one step.
					if (distance > lastDistance)
					{
						innerRadius += step;
						outerRadius += step;
					}
					else
					{
						innerRadius -= step;
						// The inner radius has a floor of 25. Once it reaches the floor, the outer
						// radius is not reduced either, so shrinking stops.
						if (innerRadius < 25)
						{
							innerRadius = 25;
						}
						else
						{
							outerRadius -= step;
						}
					}

					lastDistance = distance;
					lastTouch = new PointF(x, y);
					needRedraw = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				lastDistance = 0;
				pointerId = -1;
				break;
			default:
				break;
		}

		return needRedraw;
	}

	@Override
	public boolean updateSlider(int value)
	{
		// Moves the outer radius by the slider delta: a last value of 40 and a new value of 55 add
		// 15. Always asks for a redraw.
		outerRadius += value - lastSliderValue;
		lastSliderValue = value;
		return true;
	}
}
