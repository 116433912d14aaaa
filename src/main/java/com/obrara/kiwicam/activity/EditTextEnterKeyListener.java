/*
 * Consumes Enter key-down events once the EditText already shows ten or more lines, which stops
 * the text edit dialog's field from growing.
 */
package com.obrara.kiwicam.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class EditTextEnterKeyListener implements View.OnKeyListener {
	final TextEditDialogFragment owner;

	EditTextEnterKeyListener(TextEditDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true swallows the key; the cast assumes the listener is attached only to an
		// EditText.
		return (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)
				&& ((EditText) v).getLineCount() >= 10;
	}
}
