package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obrara.kiwicam.R;

/**
 * Hosts GalleryFragment in pick mode, with the caller's extras (EXTRA_IMAGE_PICK, REQ_PHOTO_COUNT,
 * SELECTED_IAMGE_FILES, ...) as its arguments. The fragment sets the picked paths as the result
 * and finishes.
 */
public class GalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		// On recreation the fragment manager restores the fragment with its arguments.
		if (savedInstanceState == null) {
			GalleryFragment galleryFragment = new GalleryFragment();
			galleryFragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.container, galleryFragment).commit();
		}
	}
}
