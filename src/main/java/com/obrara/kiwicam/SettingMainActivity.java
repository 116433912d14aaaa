/*
 * Hosts SettingFragment in the container and routes the back key to it. After a recreation the
 * existing fragment is looked up in the container, so the reference is kept.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.os.Bundle;

import com.obrara.kiwicam.activity.SettingFragment;

public class SettingMainActivity extends Activity {

	SettingFragment settingFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);
		
		if (savedInstanceState == null) {
			settingFragment = new SettingFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.container, settingFragment).commit();
			
		} else {
			settingFragment = (SettingFragment) getFragmentManager().findFragmentById(R.id.container);
		}
	}
	@Override
	public void onBackPressed() {
	    if(settingFragment != null) {
	        // While a fragment is held, back is passed to it and the activity does not finish here
	        // on its own.
	        settingFragment.handleBackPress();
	    }
	    else   		
	        super.onBackPressed();  // finish the activity
	}
}
