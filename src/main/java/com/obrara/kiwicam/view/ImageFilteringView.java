package com.obrara.kiwicam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrara.imageframework.filter.FilterManager;

/**
 * An ImageView that shows a bitmap run through one filter by FilterManager. It filters in two
 * passes: a coarse one at 1/PREVIEW_SAMPLE size that shows fast (FilteredImageListener), then, as
 * the pending apply, one at 1/FINAL_SAMPLE size (FilteredImageOnlyListener). A result counts only
 * while its request is still the pending one.
 */
public class ImageFilteringView extends ImageView {

	public static final String TAG = "ImageFilteringView";

	public static final int PREVIEW_SAMPLE = 12;
	public static final int FINAL_SAMPLE = 3;

	/**
	 * A filter run for this view. Results come back with the filter id, so that is the request id.
	 */
	public static class Request {
		public final int requestId;
		public final Bitmap source;

		public Request(int filterId, Bitmap source) {
			this.requestId = filterId;
			this.source = source;
		}
	}

	Request pendingRequest;
	/** The coarse pass has been shown. */
	boolean filtered;
	/** The finer pass is to follow the coarse one. */
	boolean applyPending;

	public ImageFilteringView(Context context) {
		super(context);
	}

	public ImageFilteringView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Filters the request's bitmap shrunk by sample, e.g. 960x1280 at sample 3 runs at 320x426.
	 * A sample above FINAL_SAMPLE is a coarse pass and queues the finer one after it.
	 */
	public void applyRequest(Request request, int sample) {
		pendingRequest = request;
		applyPending = sample > FINAL_SAMPLE;
		Bitmap source = request.source;
		if (sample > 1) {
			source = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / sample),
					Math.max(1, source.getHeight() / sample), true);
		}
		FilterManager.getInstance(getContext().getApplicationContext()).applyFilter(source, request.requestId,
				filtered ? new FilteredImageOnlyListener(this) : new FilteredImageListener(this), this);
	}

	/**
	 * True while this view's request is the filter filterId on source.
	 */
	public boolean isFiltering(int filterId, Bitmap source) {
		return pendingRequest != null && pendingRequest.requestId == filterId && pendingRequest.source == source;
	}

	/**
	 * Drops the pending request, so late results are ignored, and the image shown.
	 */
	public void clearFiltering() {
		pendingRequest = null;
		applyPending = false;
		filtered = false;
		setImageDrawable(null);
	}
}
