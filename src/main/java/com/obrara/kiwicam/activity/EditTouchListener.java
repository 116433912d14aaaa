/*
 * Hands each touch on the dialog's root layout to the listener's dispatchTouch. A false result
 * dismisses the dialog and is returned, so the touch is left unconsumed.
 */
package com.obrara.kiwicam.activity;

import android.view.MotionEvent;
import android.view.View;

class EditTouchListener implements View.OnTouchListener {
	final TextEditDialogFragment owner;

	EditTouchListener(TextEditDialogFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = owner.listener.dispatchTouch(event);
		if(!result)
		{
			owner.dismiss();
		}
		return result;
	}
}
