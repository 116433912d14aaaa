/*
 * Forwards every scroll-position change to at most one GalleryRefreshListener, after the base
 * scroller has handled it; the listener gets no offsets and must read the position itself if it
 * needs one.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener each time it has scrolled.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

	public interface GalleryRefreshListener {
		void onRefresh();
	}

	private GalleryRefreshListener scrollChangedListener;

	public ObservableHorizontalScrollView(Context context) {
		super(context);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A later call replaces the earlier listener, and null stops the calls.
	 */
	public void setOnScrollChangedListener(GalleryRefreshListener listener) {
		scrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null) {
			scrollChangedListener.onRefresh();
		}
	}
}
