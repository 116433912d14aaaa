/*
 * Keeps the main activity's setting and ad state in step with the store drawer. Any slide beyond
 * closed, or a full open, marks it open, and a closed drawer marks it closed. The setting
 * control's alpha follows slideOffset.
 */
package com.obrara.kiwicam.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class StoreDrawerListener implements DrawerLayout.DrawerListener {
	final StoreFragment fragment;

	StoreDrawerListener(StoreFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		
		if ( fragment.getActivity() != null ) {
			// slideOffset runs from 0 when closed to 1 when open; at 0.3 the state is marked open
			// and the alpha is set to 0.3.
			if ( slideOffset > 0 ) {
				((MainActivity) fragment.getActivity()).updateSettingAndAd(true);
			} else {
				((MainActivity) fragment.getActivity()).updateSettingAndAd(false);
			}
			
			if ( fragment.getActivity() != null && fragment.getActivity() instanceof MainActivity ) {
				((MainActivity) fragment.getActivity()).setSettingAlpha(slideOffset);
			}
		}
	}
	
	@Override
	public void onDrawerOpened(View drawerView) {
		if ( fragment.getActivity() != null && fragment.getActivity() instanceof MainActivity ) {
			((MainActivity) fragment.getActivity()).updateSettingAndAd(true);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if ( fragment.getActivity() != null && fragment.getActivity() instanceof MainActivity ) {
			((MainActivity) fragment.getActivity()).updateSettingAndAd(false);
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		
	}
}
