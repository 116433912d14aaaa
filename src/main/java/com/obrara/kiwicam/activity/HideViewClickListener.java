/*
 * Hides the share menu fragment's dialog layout when the attached view is clicked, using GONE so
 * the layout also gives up its space.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
	final SaveShareMenuActivity.ShareMenuFragment owner;
	
	HideViewClickListener(SaveShareMenuActivity.ShareMenuFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v)
	{
		owner.dialogLayout.setVisibility(View.GONE);
	}
}
