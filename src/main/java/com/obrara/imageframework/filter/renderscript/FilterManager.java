/*
 * Keeps one shared object that owns the RenderScript context and a preview renderer, and turns
 * filter, mirror, parameter, size and face updates into calls on that renderer. Each filter change
 * copies the current Filter, alters the copy, stores it and passes it to prepareFilter, so a
 * Filter handed in earlier stays unchanged unless cloning fails. Camera face rectangles are
 * converted from the camera's coordinate space into image pixels before the renderer receives
 * them, and preview frame bytes go straight to processFrame.
 */
package com.obrara.imageframework.filter.renderscript;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Camera;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.Filter;
import com.obrara.imageframework.view.CameraFilterView;

public class FilterManager {
	public static final int FILTER_MODE_PREVIEW = 0;
	public static final int FILTER_MODE_IMAGE = 1;

	private FilterRenderer renderer;
	private RenderScript renderScript;
	private CameraFilterView cameraView;
	private Filter filter;
	private static FilterManager instance;
	private boolean initialized = false;

	/**
	 * Created on the first call with the application context, so the instance holds no activity;
	 * the context passed on later calls is ignored.
	 */
	public static FilterManager getInstance(Context context) {
		if(instance == null) {
			instance = new FilterManager(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * If creating RenderScript or the renderer throws, initialized stays false and renderer can be
	 * left null, so the other methods rely on this constructor having succeeded.
	 */
	private FilterManager(Context context) {
		try {
			renderScript = RenderScript.create(context);

			renderer = new PreviewFilterRenderer(renderScript, context.getApplicationContext());

			initialized = true;
		}
		catch(Exception e) {
			initialized = false;
		}
	}

	public void setCameraView(CameraFilterView view) {
		this.cameraView = view;
		renderer.setCameraView(view);
	}

	public FilterRenderer getRenderer() {
		return renderer;
	}

	/**
	 * A null filter becomes a default Filter; otherwise a clone is stored, so later edits through
	 * setMirror or setFilterParam do not change the caller's object. If cloning is refused, the
	 * caller's object itself is kept.
	 */
	public void setFilter(Filter f, int width, int height, int size) {
		Filter filter = null;
		if(f == null) {
			filter = new Filter();
		}
		else {
			try {
				filter = (Filter)f.clone();
			} catch (CloneNotSupportedException e) {
				filter = f;
			}
		}

		this.filter = filter;

		renderer.prepareFilter(filter, width, height, size);
	}

	/**
	 * Sets the mirror flag on a fresh copy of the current filter, stores that copy and has the
	 * renderer prepare it again with the given size.
	 */
	public void setMirror(boolean mirror, int width, int height, int size) {
		Filter filter = null;
		if(this.filter == null) {
			filter = new Filter();
		}
		else {
			try {
				filter = (Filter)this.filter.clone();
			} catch (CloneNotSupportedException e) {
				filter = this.filter;
			}
		}

		filter.isMirror = mirror;

		this.filter = filter;

		renderer.prepareFilter(filter, width, height, size);
	}

	/**
	 * Works the same way as setMirror, except that the named parameter and its value are written
	 * into the copy.
	 */
	public void setFilterParam(String paramName, int param, int width, int height, int size) {
		Filter filter = null;
		if(this.filter == null) {
			filter = new Filter();
		}
		else {
			try {
				filter = (Filter)this.filter.clone();
			} catch (CloneNotSupportedException e) {
				filter = this.filter;
			}
		}

		filter.paramName = paramName;
		filter.paramValue = param;

		this.filter = filter;

		renderer.prepareFilter(filter, width, height, size);
	}

	public Filter getFilter() {
		return filter;
	}

	/**
	 * Maps the frame bounds through the view's image matrix, giving the image's on-screen
	 * rectangle; null until the renderer has a nonzero size and a view is attached.
	 */
	public RectF getImageRect() {
		if(renderer != null && renderer.width != 0 && renderer.height != 0 && cameraView != null) {
			RectF rect = new RectF();
			rect.set(0, 0, renderer.width, renderer.height);
			cameraView.getImageMatrix().mapRect(rect);
			return rect;
		}

		return null;
	}

	public void setFaces(Camera.Face[] faces) {
		if(faces == null || faces.length == 0) {
			renderer.setFaceRects(null);
			return;
		}
		// Holds twice as many slots as there are faces: the first half holds the enlarged face
		// boxes and the second half the area beside each box.
		RectF[] faceRects = new RectF[faces.length*2];
		for(int i = 0; i < faces.length; i++) {
			// Camera face coordinates range from -1000 to 1000; map them onto the image size
			faceRects[i] = new RectF(faces[i].rect);
			faceRects[i].left += 1000;
			faceRects[i].top += 1000;
			faceRects[i].right += 1000;
			faceRects[i].bottom += 1000;
			// Example with a width of 1000: a left of -500 becomes 500 after the shift, then 500 *
			// 1000 / 2000 = 250 pixels.
			faceRects[i].left *= renderer.getWidth();
			faceRects[i].left /= 2000;
			faceRects[i].top *= renderer.getHeight();
			faceRects[i].top /= 2000;
			faceRects[i].right *= renderer.getWidth();
			faceRects[i].right /= 2000;
			faceRects[i].bottom *= renderer.getHeight();
			faceRects[i].bottom /= 2000;

			// Grows the box by 10% of its height upward and downward and by 60% of its width to
			// the right, each clamped to the frame; the left edge is not moved.
			faceRects[i].top = Math.max(0, faceRects[i].top - faceRects[i].height() * 0.1f);
			faceRects[i].right = Math.min(renderer.getWidth(), faceRects[i].right + faceRects[i].width() * 0.6f);
			faceRects[i].bottom = Math.min(renderer.getHeight(), faceRects[i].bottom + faceRects[i].height() * 0.1f);
			// These swaps restore left <= right and top <= bottom if the mapped corners come out
			// reversed.
			if(faceRects[i].left > faceRects[i].right) {
				float temp = faceRects[i].right;
				faceRects[i].right = faceRects[i].left;
				faceRects[i].left = temp;
			}
			if(faceRects[i].top > faceRects[i].bottom) {
				float temp = faceRects[i].bottom;
				faceRects[i].bottom = faceRects[i].top;
				faceRects[i].top = temp;
			}

			// Second half holds the region adjoining each face on its left side
			faceRects[faces.length + i] = new RectF(faces[i].rect);
			// Spans from two box widths left of the face box, clamped at 0, up to the box's left
			// edge, and vertically from one box height above it to one box height below it.
			faceRects[faces.length + i].left = Math.max(0, faceRects[i].left - faceRects[i].width() * 2.0f);
			faceRects[faces.length + i].top = Math.max(0, faceRects[i].top - faceRects[i].height() * 1.0f);
			faceRects[faces.length + i].right = faceRects[i].left;
			faceRects[faces.length + i].bottom = Math.min(renderer.getHeight(), faceRects[i].bottom + faceRects[i].height() * 1.0f);
		}

		renderer.setFaceRects(faceRects);
	}

	public void setOrientation(int size) {
		cameraView.setOrientation(size);
	}

	public void setFlip(boolean flipped) {
		cameraView.setFlip(flipped);
	}

	public void setSize(int width, int height, int size) {
		renderer.setSize(width, height, size);
	}

	/**
	 * Width, height and size are not used here; the byte buffer goes to the renderer as it is, and
	 * the method always returns true.
	 */
	public boolean onPreviewFrame(int width, int height, byte[] data, int size) {
		renderer.processFrame(data);
		return true;
	}
}
