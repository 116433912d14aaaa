/*
 * A full-size overlay view for a tilt-shift effect. It holds a circle overlay and a line overlay,
 * and draws and forwards touches to whichever one the tilt type selects. Each touch goes to a
 * GestureDetector first, then to the current overlay, and the view redraws when the overlay
 * reports a change. On ACTION_UP the InvalidateListener is notified. Params from setLayouts reach
 * the overlays only when onLayout sees changed bounds.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obrara.kiwicam.effect.CircleTiltOverlay;
import com.obrara.kiwicam.effect.LineTiltOverlay;
import com.obrara.kiwicam.effect.TiltOverlay;
import com.obrara.kiwicam.effect.TiltShiftHelper.CircleTiltParams;
import com.obrara.kiwicam.effect.TiltShiftHelper.LineTiltParams;

public class TiltShiftView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	/**
	 * Codes for setTiltType. Any other value, TILT_NONE included, leaves no current shape, so
	 * nothing is drawn and touches are not forwarded.
	 */
	public static final int TILT_NONE = 0;
	public static final int TILT_CIRCLE = 1;
	public static final int TILT_LINE = 2;

	/**
	 * Reassigning these public fields does not change currentShape, which keeps the overlay chosen
	 * by initialize or setTiltType.
	 */
	public TiltOverlay circleShape = null;
	public TiltOverlay lineShape = null;
	private TiltOverlay currentShape = null;
	private int currentTiltType;

	private InvalidateListener invalidateListener;
	private GestureDetector gestureDetector;
	private CircleTiltParams circleLayout = null;
	private LineTiltParams lineLayout = null;

	public TiltShiftView(Context context) {
		super(context);
		initialize();
	}

	public TiltShiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Both overlays are laid out, whichever one is current, so switching type needs no new
		// layout.
		if (changed) {
			circleShape.layout(changed, left, top, right, bottom, circleLayout);
			lineShape.layout(changed, left, top, right, bottom, lineLayout);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void initialize() {
		setFocusable(false);
		setFocusableInTouchMode(false);

		circleShape = new CircleTiltOverlay();
		circleShape.init(this.getContext());

		lineShape = new LineTiltOverlay();
		lineShape.init(this.getContext());

		// The view starts in circle mode.
		this.currentShape = circleShape;
		this.currentTiltType = TILT_CIRCLE;
		// The view is its own gesture and double-tap listener.
		this.gestureDetector = new GestureDetector(this.getContext(), this);
	}

	public void setTiltType(int type) {
		// The code is stored as given, so getTiltType returns even unknown values.
		currentTiltType = type;
		if (currentTiltType == TILT_CIRCLE) {
			currentShape = circleShape;
		}
		else if (currentTiltType == TILT_LINE) {
			currentShape = lineShape;
		}
		else {
			currentShape = null;
		}

		invalidate();
	}

	public int getTiltType() {
		return currentTiltType;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentShape != null) {
			currentShape.draw(canvas);
		}
	}

	private void logTouchEvent(MotionEvent event) {
		// Builds one debug line. For example, a second finger going down at (120,340) with the
		// first at (10,20) logs event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=10,20;#1(pid
		// 1)=120,340].
		String[] touchName = {"DOWN","UP","MOVE","CANCEL","OUTSIDE","POINTER_DOWN","POINTER_UP","7?","8?","9?"};
		StringBuilder stringBuilder = new StringBuilder();
		int action = event.getAction();
		int actionCode = action&MotionEvent.ACTION_MASK;
		stringBuilder.append("event ACTION_").append(touchName[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
			// The shifted action gives the pointer index that the pointer action refers to.
			stringBuilder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			stringBuilder.append(")");
		}
		stringBuilder.append("[");
		for (int i=0; i<event.getPointerCount(); i++) {
			stringBuilder.append("#").append(i);
			stringBuilder.append("(pid ").append(event.getPointerId(i));
			stringBuilder.append(")=").append((int)event.getX(i));
			stringBuilder.append(",").append((int)event.getY(i));
			if (i+1 < event.getPointerCount())
				stringBuilder.append(";");
		}
		stringBuilder.append("]");
		Log.d("Touch evnet", stringBuilder.toString());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is logged, even with no current shape.
		logTouchEvent(event);
		if(currentShape != null) {
			gestureDetector.onTouchEvent(event);

			if(currentShape.onTouch(event)) {
				invalidate();
			}
			// Notified after the overlay has handled the lift, so the listener sees the final
			// state.
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && invalidateListener != null) {
				invalidateListener.onInvalidate();
			}
		}
		// Always consumes the event, even with no shape, so the view receives the whole gesture.
		return true;
	}

	/**
	 * Passes a slider value to the current overlay and redraws only when the overlay reports a
	 * change. The call is ignored when there is no shape.
	 */
	public void setSpace(int space) {
		if (currentShape != null && currentShape.updateSlider(space)) {
			invalidate();
		}
	}

	/**
	 * Null when the tilt type is neither circle nor line.
	 */
	public TiltOverlay getTiltShape() {
		return currentShape;
	}

	/**
	 * onTouchEvent ignores the detector's result, so the values returned by these callbacks do not
	 * affect whether the event is consumed.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		return false;
	}

	/**
	 * Keeps a single listener: a new one replaces the old, and null stops the notifications.
	 */
	public void setOnInvalidateListener(InvalidateListener listener) {
		invalidateListener = listener;
	}

	public interface InvalidateListener {
		void onInvalidate();
	}

	/**
	 * Only stores the params. They take effect at the next onLayout with changed bounds.
	 */
	public void setLayouts(CircleTiltParams param1, LineTiltParams param2) {
		circleLayout = param1;
		lineLayout = param2;
	}
}
