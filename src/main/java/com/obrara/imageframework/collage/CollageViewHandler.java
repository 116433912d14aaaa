/*
 * Handler that turns messages from the loader, the listener and the refresh task into view calls;
 * unknown codes are ignored.
 */
package com.obrara.imageframework.collage;

import android.os.Handler;
import android.os.Message;

class CollageViewHandler extends Handler {
	final CollageView	view;

	CollageViewHandler(CollageView owner) {
		view = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // redraw the given item, or the whole view
			if (msg.obj != null) {
				view.invalidate(((ClipImageItem) msg.obj).getMappedRect());
			} else {
				// A full redraw covers all pending ones, so queued code-0 messages are dropped,
				// including those for single items.
				view.handler.removeMessages(0);
				view.invalidate();
			}
			break;
		case 1:
			view.setTemplatePage(msg.arg1);
			break;
		case 2:
			view.refreshLayout();
			break;
		case 5:
			view.setProgress(msg.arg1);
			break;
		}
	}
}
