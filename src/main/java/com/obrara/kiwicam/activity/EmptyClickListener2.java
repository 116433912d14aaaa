package com.obrara.kiwicam.activity;

import android.view.View;

class EmptyClickListener2 implements View.OnClickListener {
	final SaveShareMenuActivity.ShareMenuFragment owner;
	
	EmptyClickListener2(SaveShareMenuActivity.ShareMenuFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * Does nothing, so a view using this listener reacts to clicks with no effect.
	 */
	@Override
	public void onClick(View v)
	{
	}
}
