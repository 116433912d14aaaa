/*
 * Abstract base for the tilt overlays. Callers run init, then layout with the bounds and optional
 * saved params, then draw and forward touches. onTouch and updateSlider return whether a redraw is
 * needed.
 */
package com.obrara.kiwicam.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class TiltOverlay
{
	protected static float distance(PointF p1, PointF p2)
	{
		return (float) (Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y)));
	}

	public int sliderLastValue;
	public int sliderValue = 40;
	private boolean visible = true;

	abstract public void init(Context context);

	abstract public void layout(boolean changed, int left, int top, int right, int bottom, TiltShiftHelper.TiltParams params);

	abstract public void draw(Canvas canvas);

	abstract public boolean onTouch(MotionEvent event);

	abstract public boolean updateSlider(int value);

	public boolean isVisible()
	{
		return visible;
	}

}
