/*
 * Handler on the given Looper that finishes the filter preview activity whenever any message
 * arrives; the message's contents are ignored.
 */
package com.obrara.kiwicam.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FilterPreviewHandler extends Handler {
	final FilterPreviewActivity activity;

	FilterPreviewHandler(FilterPreviewActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.finish();
	}
}
