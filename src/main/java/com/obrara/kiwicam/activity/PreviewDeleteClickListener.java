/*
 * Deletes the photo currently shown in the preview. It removes the photo's MediaStore row by id
 * and, only when a row was removed, deletes the file on disk. It then reloads the images through
 * LoadImagesTask.
 */
package com.obrara.kiwicam.activity;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

class PreviewDeleteClickListener implements View.OnClickListener {
	final PreviewActivity activity;

	PreviewDeleteClickListener(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void onClick(View v) {
		// Only the first bucket's photos are considered.
		PreviewActivity.Bucket bucket = activity.items.get(0);
		int position = activity.currentPhotoIndex();
		// A missing bucket or an index past the end only hides the dialog; with 3 photos, index 3
		// returns here.
		if (bucket == null || bucket.photos == null || bucket.photos.size() <= position) {
			activity.dialogLayout.setVisibility(View.GONE);
			return;
		}

		final ArrayList<PreviewActivity.PhotoItem> photos = bucket.photos;
		final String path = photos.get(position).path;
		final int id = photos.get(position).id;

		ContentResolver resolver = activity.getContentResolver();
		Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The id is placed directly in the selection string, with no selection arguments.
		String where = MediaStore.Images.Media._ID + "=" + id;
		int count = resolver.delete(contentUri, where, null);
		if (count != 0) {
			File file = null;
			try {
				file = new File(path);
				final boolean deleted = file.delete();
				if (deleted) {
					Log.d("MusicDB", "file: '" + path + " deleted");
				}
			} catch (Exception e) {
				// A failed delete returns false rather than throwing, so this branch catches only
				// exceptions such as a denied access.
				Log.d("MusicDB", "file: '" + path + "' couldn't be deleted", e);
			}
		}

		activity.new LoadImagesTask(true).execute("datetaken");
	}
}
