/*
 * Timer task that eases the selected item back into its clip. Each run calls alignToClip(false)
 * and posts message 0 carrying the item, so only that item's rectangle is redrawn. Once nothing
 * moves, or no item is selected, it cancels and clears the view's timer.
 */
package com.obrara.imageframework.collage;

import android.os.Message;

import java.util.TimerTask;

class CollageRefreshTask extends TimerTask {
	final CollageView	view;

	CollageRefreshTask(CollageView owner) {
		view = owner;
	}

	@Override
	public void run() {
		if (view.selectedItem != null && view.selectedItem.alignToClip(false)) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = view.selectedItem;

			// The redraw goes through the handler rather than from the timer thread.
			view.handler.sendMessage(msg);
		} else if (view.refreshTimer != null) {
			view.refreshTimer.cancel();
			view.refreshTimer = null;
		}
	}
}
