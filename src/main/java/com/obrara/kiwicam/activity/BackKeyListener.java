/*
 * Closes the owning text dialog when the back key is released, acting as the key-event listener
 * set on the dialog's root layout.
 */
package com.obrara.kiwicam.activity;

import android.view.KeyEvent;

import com.obrara.kiwicam.view.DispatchKeyEventRelativeLayout;

class BackKeyListener implements DispatchKeyEventRelativeLayout.KeyEventListener {
	final TextEditDialogFragment owner;

	BackKeyListener(TextEditDialogFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public boolean onDispatchKeyEventPreIme(KeyEvent event) {
		// Only the release of back dismisses; the press and every other key fall through. Both
		// paths return false, so the event is never reported as consumed.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			owner.dismiss();
			return false;
		}
		return false;
	}
}
