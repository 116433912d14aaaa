/*
 * Click listener that does nothing; setting it on a view makes clicks there do nothing.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class PreviewEmptyClickListener implements View.OnClickListener {
	final PreviewActivity activity;

	PreviewEmptyClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
	}
}
