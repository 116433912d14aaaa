/*
 * A share menu click listener that does nothing. Attached to a view, it makes the view clickable,
 * but clicks trigger no action.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class ShareMenuEmptyClickListener implements View.OnClickListener {
	final SaveShareMenuActivity.ShareMenuFragment owner;
	
	ShareMenuEmptyClickListener(SaveShareMenuActivity.ShareMenuFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
	}
}
