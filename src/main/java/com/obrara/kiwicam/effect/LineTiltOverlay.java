/*
 * Draws the four parallel lines of a linear tilt-shift band, plus a center dot, and lets touch
 * drag, widen and rotate them. The lines are stored unrotated; rotation is a separate angle in
 * radians, applied around center at draw time and by getRotatedPoints. layout seeds the geometry
 * from the view or from saved LineTiltParams. onTouch and updateSlider then edit the shared line
 * and center points and report whether a redraw is needed. init must run first, since it builds
 * the paints and the density-scaled steps.
 */
package com.obrara.kiwicam.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.view.MotionEvent;

public class LineTiltOverlay extends TiltOverlay
{
	public float rotation;
	/**
	 * Per-event pixel steps for pinch spreading and dragging. init scales both by density and
	 * truncates, so density 2 gives 2 and 4.
	 */
	private int scaleStep = 1;
	private int moveStep = 2;
	private float density;
	private Paint linePaint = null;
	private Paint thinPaint = null;
	private Paint centerPaint = null;
	private PointF lastTouch = null;
	public PointF center = null;
	public int lastSliderValue;
	private PointF line1Start = null;
	private PointF line1End = null;
	private PointF line2Start = null;
	private PointF line2End = null;
	private PointF line3Start = null;
	private PointF line3End = null;
	private PointF line4Start = null;
	private PointF line4End = null;

	/**
	 * The last two pinch positions, ordered so that prevTouch1 belongs to pointerId. They are the
	 * reference for the rotation change.
	 */
	private PointF prevTouch1 = null;
	private PointF prevTouch2 = null;
	// -9999 marks that no pinch distance has been recorded yet
	private float startDistance = 0;
	private int pointerId = -1;

	@Override
	public void init(Context context)
	{
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(1.5f);
		linePaint.setStyle(Style.STROKE);

		centerPaint = new Paint(linePaint);
		centerPaint.setStyle(Style.FILL_AND_STROKE);

		thinPaint = new Paint(linePaint);
		thinPaint.setStrokeWidth(1);

		density = context.getResources().getDisplayMetrics().density;
		scaleStep = (int) (scaleStep * density);
		moveStep = (int) (moveStep * density);
	}

	@Override
	public void layout(boolean changed, int left, int top, int right, int bottom, TiltShiftHelper.TiltParams params)
	{
		if (null == params)
		{
			center = new PointF((right - left) / 2.0f, (bottom - top) / 2.0f);
			line1Start = new PointF(-300, (bottom - top) / 2.0f - 20 * density);
			line1End = new PointF(300 + (right - left), (bottom - top) / 2.0f - 20 * density);
			line2Start = new PointF(-300, (bottom - top) / 2.0f + 20 * density);
			line2End = new PointF(300 + (right - left), (bottom - top) / 2.0f + 20 * density);
			line3Start = new PointF(-300, (bottom - top) / 2.0f - 40 - 20 * density);
			line3End = new PointF(300 + (right - left), (bottom - top) / 2.0f - 40 - 20 * density);
			line4Start = new PointF(-300, (bottom - top) / 2.0f + 40 + 20 * density);
			line4End = new PointF((right - left) + 300, (bottom - top) / 2.0f + 40 + 20 * density);
		}
		else
		{
			center = new PointF(params.center.x, params.center.y);
			// The saved array holds 16 floats in the same order as getPoints: x then y for each
			// line's start, then its end.
			line1Start = new PointF(((TiltShiftHelper.LineTiltParams) params).points[0], ((TiltShiftHelper.LineTiltParams) params).points[1]);
			line1End = new PointF(((TiltShiftHelper.LineTiltParams) params).points[2], ((TiltShiftHelper.LineTiltParams) params).points[3]);
			line2Start = new PointF(((TiltShiftHelper.LineTiltParams) params).points[4], ((TiltShiftHelper.LineTiltParams) params).points[5]);
			line2End = new PointF(((TiltShiftHelper.LineTiltParams) params).points[6], ((TiltShiftHelper.LineTiltParams) params).points[7]);
			line3Start = new PointF(((TiltShiftHelper.LineTiltParams) params).points[8], ((TiltShiftHelper.LineTiltParams) params).points[9]);
			line3End = new PointF(((TiltShiftHelper.LineTiltParams) params).points[10], ((TiltShiftHelper.LineTiltParams) params).points[11]);
			line4Start = new PointF(((TiltShiftHelper.LineTiltParams) params).points[12], ((TiltShiftHelper.LineTiltParams) params).points[13]);
			line4End = new PointF(((TiltShiftHelper.LineTiltParams) params).points[14], ((TiltShiftHelper.LineTiltParams) params).points[15]);
			rotation = ((TiltShiftHelper.LineTiltParams) params).rotation;
			lastSliderValue = params.sliderLastValue;

			sliderValue = params.sliderCurrentValue;
			updateSlider(params.sliderCurrentValue);
		}
		// Resetting here makes the next two-finger move seed the distance instead of comparing it
		// with a stale one.
		startDistance = -9999;
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (isVisible())
		{
			canvas.save();
			// atan2 yields radians and Canvas.rotate takes degrees, so rotation is scaled by
			// 180/π. The restore below undoes the rotation for the dot.
			canvas.rotate((float) (rotation * 57.29577951308232), center.x, center.y);

			canvas.drawLine(line1Start.x, line1Start.y, line1End.x, line1End.y, linePaint);
			canvas.drawLine(line2Start.x, line2Start.y, line2End.x, line2End.y, linePaint);
			canvas.drawLine(line3Start.x, line3Start.y, line3End.x, line3End.y, thinPaint);
			canvas.drawLine(line4Start.x, line4Start.y, line4End.x, line4End.y, thinPaint);

			canvas.restore();

			canvas.drawCircle(center.x, center.y, 5, centerPaint);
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
					int newPid = event.getPointerId(0);
					PointF p0 = new PointF(event.getX(0), event.getY(0));
					PointF p1 = new PointF(event.getX(1), event.getY(1));

					startDistance = distance(p0, p1);

					// Pairs each position with its finger, so the first rotation step measures the
					// same finger pair.
					if (pointerId == newPid)
					{
						prevTouch1 = p0;
						prevTouch2 = p1;
					}
					else
					{
						prevTouch1 = p1;
						prevTouch2 = p0;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isMultiTouch)
				{
					if (pointerId == event.getPointerId(0))
					{
						PointF newTouch = new PointF(x, y);

						// A drag moves by a fixed moveStep in each axis, according to the sign of
						// the motion only. With density 2, a 1 px or a 30 px move both shift the
						// band 4 px. center moves too, so the rotation pivot follows.
						if (lastTouch.x - newTouch.x > 0)
						{
							line1Start.x -= moveStep;
							line1End.x -= moveStep;
							line2Start.x -= moveStep;
							line2End.x -= moveStep;
							line3Start.x -= moveStep;
							line3End.x -= moveStep;
							line4Start.x -= moveStep;
							line4End.x -= moveStep;
							center.x -= moveStep;
						}
						else if (lastTouch.x - newTouch.x < 0)
						{
							line1Start.x += moveStep;
							line1End.x += moveStep;
							line2Start.x += moveStep;
							line2End.x += moveStep;
							line3Start.x += moveStep;
							line3End.x += moveStep;
							line4Start.x += moveStep;
							line4End.x += moveStep;
							center.x += moveStep;
						}

						if (lastTouch.y - newTouch.y > 0)
						{
							line1Start.y -= moveStep;
							line1End.y -= moveStep;
							line2Start.y -= moveStep;
							line2End.y -= moveStep;
							line3Start.y -= moveStep;
							line3End.y -= moveStep;
							line4Start.y -= moveStep;
							line4End.y -= moveStep;
							center.y -= moveStep;
						}
						else if (lastTouch.y - newTouch.y < 0)
						{
							line1Start.y += moveStep;
							line1End.y += moveStep;
							line2Start.y += moveStep;
							line2End.y += moveStep;
							line3Start.y += moveStep;
							line3End.y += moveStep;
							line4Start.y += moveStep;
							line4End.y += moveStep;
							center.y += moveStep;
						}

						lastTouch = newTouch;
						needRedraw = true;
					}
				}
				else
				{
					int newPid = event.getPointerId(0);
					PointF p0 = new PointF(event.getX(0), event.getY(0));
					PointF p1 = new PointF(event.getX(1), event.getY(1));

					PointF newTouch1 = null;
					PointF newTouch2 = null;

					// Keeping the finger that began the gesture as newTouch1 stops the angle from
					// flipping when pointer indexes swap.
					if (pointerId == newPid)
					{
						newTouch1 = p0;
						newTouch2 = p1;
					}
					else
					{
						newTouch1 = p1;
						newTouch2 = p0;
					}

					float distance = distance(newTouch1, newTouch2);

					if (startDistance == -9999)
					{
						startDistance = distance;
					}

					if (distance > startDistance)
					{
						line1Start.y -= scaleStep;
						line1End.y -= scaleStep;
						line2Start.y += scaleStep;
						line2End.y += scaleStep;
						line3Start.y -= scaleStep;
						line3End.y -= scaleStep;
						line4Start.y += scaleStep;
						line4End.y += scaleStep;
					}
					else
					{
						if (line2Start.y - line1Start.y > 40)
						{
							line1Start.y += scaleStep;
							line1End.y += scaleStep;
							line2Start.y -= scaleStep;
							line2End.y -= scaleStep;
							line3Start.y += scaleStep;
							line3End.y += scaleStep;
							line4Start.y -= scaleStep;
							line4End.y -= scaleStep;
						}
					}

					startDistance = distance;

					// The change in angle of the vector between the two fingers is added to
					// rotation. A previous vector (100,0) is at 0 and a new one (100,100) is at
					// π/4, so about 0.785 rad is added.
					float lastTiltrotation = (float) Math.atan2(prevTouch2.y - prevTouch1.y, prevTouch2.x - prevTouch1.x);
					float newTiltrotation = (float) Math.atan2(newTouch2.y - newTouch1.y, newTouch2.x - newTouch1.x);
					rotation += newTiltrotation - lastTiltrotation;

					prevTouch1 = newTouch1;
					prevTouch2 = newTouch2;
					// Keeps lastTouch current, so a later one-finger drag compares against a
					// recent position.
					lastTouch = new PointF(x, y);
					needRedraw = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				startDistance = -9999;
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
		line3Start.y -= (value - lastSliderValue);
		line3End.y -= (value - lastSliderValue);

		line4Start.y += (value - lastSliderValue);
		line4End.y += (value - lastSliderValue);

		lastSliderValue = value;

		return true;
	}

	public float[] getRotatedPoints()
	{
		// Applies the same rotation about center that draw uses to the 16 stored coordinates,
		// which gives endpoint positions in view space.
		final Matrix m = new Matrix();
		float[] points = getPoints();
		m.preRotate((float) (rotation * 57.29577951308232), center.x, center.y);
		m.mapPoints(points);

		return points;
	}

	public float[] getPoints()
	{
		// The order matches the indexes that layout reads from LineTiltParams.points, so this
		// array can be saved and restored as is.
		float line[] = new float[] { line1Start.x, line1Start.y, line1End.x, line1End.y, line2Start.x, line2Start.y, line2End.x, line2End.y,
				line3Start.x, line3Start.y, line3End.x, line3End.y, line4Start.x, line4Start.y, line4End.x, line4End.y };
		return line;
	}
}
