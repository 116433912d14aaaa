package com.obrara.kiwicam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test support: the device's media store (authority "media"), one images table in memory, which
 * Robolectric lacks. Queries run as given (selection, sort order) on that table.
 */
public class TestMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers a new, empty media store for the running test. */
	public static TestMediaStore install() {
		return Robolectric.buildContentProvider(TestMediaStore.class).create(MediaStore.AUTHORITY).get();
	}

	/** Adds an image file; its bucket is its folder, as on a device. */
	public void add(File file, long dateTaken) {
		ContentValues values = new ContentValues();
		values.put(Media.DATA, file.getAbsolutePath());
		values.put(Media.BUCKET_ID, file.getParentFile().getAbsolutePath().toLowerCase().hashCode());
		values.put(Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		values.put(Media.DATE_TAKEN, dateTaken);
		values.put(Media.TITLE, file.getName());
		values.put(Media.DISPLAY_NAME, file.getName());
		values.put(Media.ORIENTATION, 0);
		db.insert("images", null, values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
				+ " datetaken INTEGER, title TEXT, _display_name TEXT, orientation INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("images", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("images", selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
