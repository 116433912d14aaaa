/*
 * Mirrors the gallery drawer onto MainActivity. Slide, open and close events tell the activity
 * through updateSettingAndAd whether the drawer is showing, and each slide also passes its offset
 * to setSettingAlpha.
 */
package com.obrara.kiwicam.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class GalleryDrawerListener implements DrawerLayout.DrawerListener {
	final GalleryFragment gallery;

	GalleryDrawerListener(GalleryFragment gallery) {
		this.gallery = gallery;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onDrawerSlide(View drawerView, float slideOffset) {

		// getActivity() is null while the fragment is detached, so nothing is updated then.
		if (gallery.getActivity() != null) {
			// Any offset above zero counts as open, so 0.3 passes true and exactly 0 passes false.
			if (slideOffset > 0) {
				((MainActivity) gallery.getActivity()).updateSettingAndAd(true);
			} else {
				((MainActivity) gallery.getActivity()).updateSettingAndAd(false);
			}
			if (gallery.getActivity() != null && gallery.getActivity() instanceof MainActivity) {
				((MainActivity) gallery.getActivity()).setSettingAlpha(slideOffset);
			}
		}

	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onDrawerStateChanged(int arg0) {
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onDrawerClosed(View arg0) {
		if (gallery.getActivity() != null && gallery.getActivity() instanceof MainActivity) {
			((MainActivity) gallery.getActivity()).updateSettingAndAd(false);
		}
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onDrawerOpened(View arg0) {
		if (gallery.getActivity() != null && gallery.getActivity() instanceof MainActivity) {
			((MainActivity) gallery.getActivity()).updateSettingAndAd(true);
		}

	}
}
