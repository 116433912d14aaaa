package com.obrara.kiwicam.media;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import java.util.HashSet;

/**
 * Queries the external MediaStore images table.
 */
public class MediaStoreQuery {

	/**
	 * selection and sortOrder go to the provider as given (sortOrder may end in " limit n"). With
	 * a groupBy column, only the first row of each value of that column is kept, in sort order,
	 * e.g. one row per BUCKET_ID; groupBy must then be in the projection.
	 */
	public static Cursor query(Context context, String[] projection, String selection, String groupBy, String sortOrder) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, null, sortOrder);
		if (cursor == null || groupBy == null) {
			return cursor;
		}
		try {
			MatrixCursor grouped = new MatrixCursor(cursor.getColumnNames());
			HashSet<String> seen = new HashSet<String>();
			int groupColumn = cursor.getColumnIndexOrThrow(groupBy);
			while (cursor.moveToNext()) {
				if (seen.add(cursor.getString(groupColumn))) {
					Object[] row = new Object[cursor.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = cursor.getString(i);
					}
					grouped.addRow(row);
				}
			}
			return grouped;
		} finally {
			cursor.close();
		}
	}
}
