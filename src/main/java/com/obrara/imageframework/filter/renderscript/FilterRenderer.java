/*
 * Abstract base for renderers that apply a Filter to camera frames and bitmaps. It stores the
 * frame size, the orientation and an ARGB_8888 output bitmap that it shares with an attached
 * CameraFilterView. Subclasses do the filtering through the abstract methods, while this class
 * keeps the view's bitmap in step: setSize replaces the bitmap only when its dimensions change and
 * then hands it to the view, and release detaches it. As a TextureView listener it records the
 * current SurfaceTexture and runs setSize again with the stored width and height on each surface
 * change.
 */
package com.obrara.imageframework.filter.renderscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.view.TextureView;

import com.obrara.imageframework.filter.Filter;
import com.obrara.imageframework.view.CameraFilterView;

public abstract class FilterRenderer implements TextureView.SurfaceTextureListener {
	protected RectF[] faceRects;
	protected boolean filterEnabled;
	protected Filter filter = new Filter();
	protected FrameListener frameListener;
	protected boolean bufferReady;
	protected RenderScript renderScript;
	protected CameraFilterView cameraView;
	protected Bitmap filterImage;
	protected SurfaceTexture surfaceTexture;
	protected boolean flipped;
	protected int width, height;
	protected int frameCount = 0;
	protected boolean started = false;
	protected Context context;
	protected int orientation = 0;
	/**
	 * One table per channel, with 256 entries so that any 8-bit channel value can index it.
	 */
	protected int[] redLut = new int[256];
	protected int[] greenLut = new int[256];
	protected int[] blueLut = new int[256];
	protected int[] alphaLut = new int[256];
	protected boolean processing;

	public FilterRenderer(RenderScript renderScript, Context context) {
		this.renderScript = renderScript;
		this.context = context;
	}

	protected void onPrepare() {
	}

	/**
	 * Hands the current bitmap, which may still be null, to the new view at once, so the view does
	 * not wait for the next setSize.
	 */
	public void setCameraView(CameraFilterView view) {
		this.cameraView = view;
		if(this.cameraView != null) {
			this.cameraView.setFilterImage(filterImage);
		}
	}

	public void setFrameListener(FrameListener frameListener) {
		this.frameListener = frameListener;
	}

	public void setFaceRects(RectF[] rects) {
		faceRects = rects;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public void release() {
		this.filterImage = null;
		if(this.cameraView != null) {
			this.cameraView.setFilterImage(null);
		}
	}

	/**
	 * Bitmap.createBitmap requires a positive width and height, so a real frame size must be set
	 * before a new bitmap is created here.
	 */
	public void setSize(int width, int height, int size) {
		this.width = width;
		this.height = height;
		this.orientation = size;
		// Reuses the existing bitmap when its size already matches, so repeated calls such as
		// those from the surface callbacks do not allocate again.
		if(filterImage == null || this.width != filterImage.getWidth() || this.height != filterImage.getHeight()) {
			filterImage = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		}
		if(this.cameraView != null) {
			this.cameraView.setFilterImage(filterImage);
		}
	}

	public abstract void prepareFilter(Filter filter, int width, int height, int size);

	public abstract String processString(String src, String key);

	public abstract Bitmap filterBitmap(Bitmap bitmap);

	public abstract void filterBitmapInto(Bitmap source, Bitmap into);

	public abstract void filterRegion(Bitmap bitmap, Bitmap into, int from, int count, boolean flipped);

	public abstract void processFrame(byte[] data);

	public abstract Bitmap filterFrame(byte[] data, int length, int size);

	public interface FrameListener {
		public void onProcessed(byte[] data);
		public void onFrame(byte[] data);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
		Log.v("cpa", "onSurfaceTextureAvailable " + arg0);
		this.surfaceTexture = arg0;
		// Passes 0 as the size, so every surface event also resets the orientation to 0.
		setSize(this.width, this.height, 0);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		Log.v("cpa", "onSurfaceTextureDestroyed " + arg0);
		this.surfaceTexture = null;
		setSize(this.width, this.height, 0);
		// Returning true lets the TextureView release the SurfaceTexture; the reference to it is
		// cleared above.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
		Log.v("cpa", "onSurfaceTextureSizeChanged " + arg0);
		this.surfaceTexture = arg0;
		setSize(this.width, this.height, 0);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}
}
