/*
 * Background thread that decodes the frame's background image from assets or from a file, as
 * TemplateManager decides. It stores the image in view.backgroundBitmap and then posts message 0,
 * which makes the handler redraw the whole view.
 */
package com.obrara.imageframework.collage;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class CollageImageLoader extends Thread {
	final CollageView	view;

	CollageImageLoader(CollageView owner) {
		view = owner;
	}

	@Override
	public void run() {
		InputStream inputStream = null;
		try {
			if (TemplateManager.getInstance(view.getContext().getApplicationContext()).isUseAssets()) {
				inputStream = view.getContext().getApplicationContext().getResources().getAssets().open(TemplateManager.getInstance(view.getContext().getApplicationContext()).getTemplateDir() + view.frame.backgroundPath);
			} else {
				inputStream = new FileInputStream(TemplateManager.getInstance(view.getContext().getApplicationContext()).getTemplateDir() + view.frame.backgroundPath);
			}
			// decodeStream returns null when the data cannot be decoded.
			view.backgroundBitmap = BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
		// This is sent whether or not loading worked; after an IOException, backgroundBitmap keeps
		// its previous value.
		view.handler.sendEmptyMessage(0);
	};
}
