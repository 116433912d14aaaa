/*
 * Listener for AsyncImageLoader that stores the loaded bitmap as the view background and posts
 * message 0 for a full redraw; progress updates are ignored.
 */
package com.obrara.imageframework.collage;

import com.obrara.imageframework.util.AsyncImageLoader;

class CollageLoadListener implements AsyncImageLoader.ImageLoadListener {
	final CollageView	view;

	CollageLoadListener(CollageView owner) {
		view = owner;
	}

	@Override
	public void onLoadProgress(int loaded) {
	}

	@Override
	public void onLoadComplete(String path, AsyncImageLoader.ImageLoadResult result) {
		// The result is stored as it is, even when its bitmap is null.
		view.backgroundBitmap = result.bitmap;
		view.handler.sendEmptyMessage(0);
	}
}
