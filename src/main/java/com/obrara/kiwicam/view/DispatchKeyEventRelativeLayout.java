package com.obrara.kiwicam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows key events to a listener before the input method sees them, e.g. to
 * close a dialog on Back while the keyboard is up.
 */
public class DispatchKeyEventRelativeLayout extends RelativeLayout {

	public interface KeyEventListener {
		/**
		 * Returning true consumes the event.
		 */
		boolean onDispatchKeyEventPreIme(KeyEvent event);
	}

	private KeyEventListener keyEventListener;

	public DispatchKeyEventRelativeLayout(Context context) {
		super(context);
	}

	public DispatchKeyEventRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DispatchKeyEventRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDispatchKeyEventPreImeListener(KeyEventListener listener) {
		keyEventListener = listener;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (keyEventListener != null && keyEventListener.onDispatchKeyEventPreIme(event)) {
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
