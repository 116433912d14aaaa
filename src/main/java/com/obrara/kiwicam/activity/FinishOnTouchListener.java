/*
 * Ends the activity hosting the share menu fragment on any touch, then returns false so the touch
 * is not reported as consumed.
 */
package com.obrara.kiwicam.activity;

import android.view.MotionEvent;
import android.view.View;

class FinishOnTouchListener implements View.OnTouchListener {
	final SaveShareMenuActivity.ShareMenuFragment owner;
	
	FinishOnTouchListener(SaveShareMenuActivity.ShareMenuFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		owner.getActivity().finish();
		return false;
	}
}
