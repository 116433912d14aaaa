package com.obrara.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the device's media store (the "media" provider behind MediaStore.Images.Media),
 * which Robolectric lacks: image rows in SQLite, queried, inserted, updated and deleted as given
 * (content://media/external/images/media, or .../ID for one row). Its call SCAN_FILE does the
 * media scanner's part for one file: the file's row is added or refreshed from the file itself,
 * or dropped when the file is gone.
 */
public class MediaStoreProvider extends ContentProvider {
	public static final String SCAN_FILE = "scan_file";

	private static final String TABLE = "images";

	private static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Media.DATA + " TEXT, " + Media.DISPLAY_NAME + " TEXT, " + Media.TITLE + " TEXT, "
						+ Media.MIME_TYPE + " TEXT, " + Media.BUCKET_ID + " INTEGER, " + Media.BUCKET_DISPLAY_NAME + " TEXT, "
						+ Media.DATE_TAKEN + " INTEGER, " + Media.DATE_ADDED + " INTEGER, " + Media.ORIENTATION + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The row's id when the uri names one, else null. */
	private static String id(Uri uri) {
		String id = uri.getLastPathSegment();
		return id != null && id.matches("\\d+") ? id : null;
	}

	/** The selection, narrowed to the row's id when the uri names one (its value in args). */
	private static String where(Uri uri, String selection) {
		if (id(uri) != null) {
			return DatabaseUtils.concatenateWhere(selection, Media._ID + " = ?");
		}
		return selection;
	}

	/** The selection's arguments, and the row's id after them when the uri names one. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (id(uri) != null) {
			return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id(uri) });
		}
		return selectionArgs;
	}

	/** The sort order may end in " limit n", as it goes into the query's ORDER BY. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** The table's type, or one row's: its file's mime type. */
	@Override
	public String getType(Uri uri) {
		if (where(uri, null) == null) {
			return Media.CONTENT_TYPE;
		}
		try (Cursor cursor = query(uri, new String[] { Media.MIME_TYPE }, null, null, null)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(Media.DATE_ADDED)) {
			row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		}
		long id = helper.getWritableDatabase().insert(TABLE, null, row);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// As a device's media store does, the files of the deleted rows go with them.
		Cursor rows = helper.getReadableDatabase().query(TABLE, new String[] { Media.DATA }, where(uri, selection), args(uri, selectionArgs), null, null, null);
		while (rows.moveToNext()) {
			new File(rows.getString(0)).delete();
		}
		rows.close();
		int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public void shutdown() {
		helper.close();
	}

	/** SCAN_FILE with the file's path as arg: the media scanner's work for that file. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (SCAN_FILE.equals(method)) {
			scanFile(new File(arg));
		}
		return null;
	}

	private void scanFile(File file) {
		String[] path = { file.getAbsolutePath() };
		if (!file.exists()) {
			delete(Media.EXTERNAL_CONTENT_URI, Media.DATA + " = ?", path);
			return;
		}
		String name = file.getName();
		File folder = file.getParentFile();
		ContentValues values = new ContentValues();
		values.put(Media.DATA, path[0]);
		values.put(Media.DISPLAY_NAME, name);
		values.put(Media.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
		values.put(Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
		// A device's bucket is the folder: its id is the hash of the folder's lower-case path.
		values.put(Media.BUCKET_ID, folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
		values.put(Media.BUCKET_DISPLAY_NAME, folder.getName());
		long dateTaken = file.lastModified();
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(path[0]);
			String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
			if (date == null) {
				date = exif.getAttribute(ExifInterface.TAG_DATETIME);
			}
			if (date != null) {
				dateTaken = new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US).parse(date).getTime();
			}
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				orientation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				orientation = 270;
				break;
			default:
				break;
			}
		} catch (IOException | ParseException e) {
			// Not an image with readable EXIF: the file's time stands for the time taken.
		}
		values.put(Media.DATE_TAKEN, dateTaken);
		values.put(Media.ORIENTATION, orientation);
		if (update(Media.EXTERNAL_CONTENT_URI, values, Media.DATA + " = ?", path) == 0) {
			insert(Media.EXTERNAL_CONTENT_URI, values);
		}
	}
}
