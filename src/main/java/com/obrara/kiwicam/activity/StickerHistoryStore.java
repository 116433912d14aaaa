/*
 * Loads the recent-sticker history, a serialized list of strings, from the app's private file
 * sticker_history when the store is constructed. Any exception, such as a missing file, a stream
 * error or a non-list object, yields null instead, so callers must handle a null history.
 */
package com.obrara.kiwicam.activity;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class StickerHistoryStore {
	static final String TAG = StickerHistoryStore.class
			.getSimpleName();

	static final String S_HISTORY = "stickerHistory";
	static final String HISTORY_PATH_NAME = "sticker_history";
	static final String DRAWABLE = "drawable";
	static final String STICKER = "sticker";

	private String packageName;
	private ArrayList<String> history;
	private Context context;

	final static int SAVE_COUNT_LIMIT = 20;

	public StickerHistoryStore(Context context) {
		this.context = context;
		this.packageName = context.getPackageName();
		history = loadHistory();
	}

	public ArrayList<String> loadHistory() {
		ArrayList<String> recoverdHistory = null;
		ObjectInputStream input = null;
		FileInputStream fileInput = null;

		// getFileStreamPath resolves the name inside the app's private files directory.
		File historyFile = context.getFileStreamPath(HISTORY_PATH_NAME);

		try {
			fileInput = new FileInputStream(historyFile);
			input = new ObjectInputStream(new BufferedInputStream(
					fileInput));

			recoverdHistory = (ArrayList<String>) input.readObject();
			input.close();
		} catch (Exception e) {
			recoverdHistory = null;
		} finally {
			// Closing the file stream here also covers the case where the object stream threw
			// before its own close.
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException ignored) {
				}
			}
		}

		return recoverdHistory;
	}
}
