/*
 * Posted to flashLayout by LayoutRefreshRunnable; when it runs, it sets flashLayout to GONE.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class HideTopViewRunnable implements Runnable {
	final LayoutRefreshRunnable owner;

	HideTopViewRunnable(LayoutRefreshRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.flashLayout.setVisibility(View.GONE);
	}
	
}
