/*
 * Callback for media scans that FileManager starts; it keeps a reference to that FileManager and
 * takes no action when a scan completes.
 */
package com.obrara.kiwicam.file;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 미디어 스캔 완료 listener
 */
final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

	private final FileManager owner;
	
	ScanCompletedListener(FileManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		
	}

}
