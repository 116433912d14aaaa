/*
 * Closes the store from the error dialog's button. A standalone StoreMainActivity is finished,
 * inside MainActivity the back action runs instead, and any other host gets no action.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.view.View;

import com.obrara.kiwicam.StoreMainActivity;

class DialogButtonClickListener implements View.OnClickListener{
	final StoreFragment storeFragment;

	DialogButtonClickListener(StoreFragment storeFragment) {
		this.storeFragment = storeFragment;
	}

	@Override
	public void onClick(View v) {
		Activity activity = storeFragment.getActivity();
		if ( activity instanceof StoreMainActivity ) {
        	activity.finish();
        } else if ( activity instanceof MainActivity ) {
        	activity.onBackPressed();
        } 
	}
}
