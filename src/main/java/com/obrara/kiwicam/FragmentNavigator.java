/*
 * Replaces the fragment in an activity's content_frame container with a newly built fragment
 * chosen by one of the string keys declared here, and closes the navigation drawer when the
 * activity is a MainActivity. Callers pass a key constant and an argument Bundle, and each call
 * creates a fresh fragment instance rather than reusing one.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrara.kiwicam.activity.CameraFragment;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.StoreFragment;

/**
 * 화면 전환<br>
 * Activity에서 fragment 전환 담당<br>
 */
public class FragmentNavigator {
	public static final String CameraFragment_ = "CameraFragment";
	public static final String StoreFragment_ = "StoreFragment";
	public static final String CollageEditFragment_ = "CollageEditFragment";
	
	/**
	 * Returns early on a null activity or an empty key. A key that matches none of the branches
	 * also changes nothing, because commit stays false.
	 */
	public static void showFragment(Activity context, String which, Bundle args) {
		Fragment newFragment = null;
		String tag = "";
		boolean commit = false;
		
		if (context == null || TextUtils.isEmpty(which)) {
			return;
		}

		if(which.compareTo(CollageEditFragment_) == 0) {
			newFragment = null;
			newFragment.setArguments(args);
			tag = "";
			commit = true;
		}else if (which.compareTo(CameraFragment_) == 0) {
			newFragment = new CameraFragment();
			newFragment.setArguments(args);
			tag = CameraFragment_;
			commit = true;
		}else if (which.compareTo(StoreFragment_) == 0) {
			newFragment = new StoreFragment();
			newFragment.setArguments(args);
			tag = StoreFragment.class.getSimpleName();
			commit = true;
		}
		
		if (commit) {
			// replace removes whatever fragment content_frame holds and then adds the new one
			// under the tag.
			context.getFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment, tag).commit();
		} 
	}
	
	public static void closeDrawer(Activity context) {
		if (context == null || !(context instanceof MainActivity)) {
			return;
		}

		((MainActivity)context).drawerLayout.closeDrawer(((MainActivity)context).drawerList);
	}
}
