/*
 * Posted to timerLayout by LayoutRefreshRunnable; when it runs, it sets timerLayout to GONE.
 */
package com.obrara.kiwicam.activity;

import android.view.View;

class HideBottomViewRunnable implements Runnable {
	final LayoutRefreshRunnable owner;

	HideBottomViewRunnable(LayoutRefreshRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.timerLayout.setVisibility(View.GONE);
	}
	
}
