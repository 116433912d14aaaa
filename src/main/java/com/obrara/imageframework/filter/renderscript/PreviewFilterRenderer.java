package com.obrara.imageframework.filter.renderscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.Filter;
import com.obrara.imageframework.filter.blur.ConvolveBlur;
import com.obrara.imageframework.filter.blur.PairedBlur;
import com.obrara.imageframework.filter.blur.RegionMaskBlur;
import com.obrara.imageframework.filter.blur.SwitchBlurA;
import com.obrara.imageframework.filter.blur.SwitchBlurB;
import com.obrara.imageframework.filter.blur.SwitchBlurC;
import com.obrara.imageframework.filter.blur.SwitchBlurD;

/**
 * Decodes camera preview frames (NV21) into the output bitmap and runs the current filter on
 * frames and pictures. The filter named by the Filter's info runs through RenderScript with the
 * info's parameters as its radius; while faces are known, they stay sharp and the rest is blurred;
 * then the effect image (a drawable named by the Filter) is laid over at the Filter's opacity.
 */
public class PreviewFilterRenderer extends FilterRenderer {
	private AllocationCache stage;
	private RegionMaskBlur faceStage;
	private Bitmap effectImage;
	private int effectAlpha;
	private final Paint effectPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PreviewFilterRenderer(RenderScript renderScript, Context context) {
		super(renderScript, context);
		faceStage = new RegionMaskBlur(renderScript, 0);
	}

	/**
	 * The filter classes by the names of the filters (as in the filters' descriptors).
	 */
	private AllocationCache createStage(String name) {
		if ("Gaussian blur".equals(name)) {
			return new ConvolveBlur(renderScript, 0);
		} else if ("Dilation".equals(name)) {
			return new SwitchBlurA(renderScript, 0);
		} else if ("Erosion".equals(name)) {
			return new SwitchBlurB(renderScript, 0);
		} else if ("RGB dilation".equals(name)) {
			return new SwitchBlurC(renderScript, 0);
		} else if ("RGB erosion".equals(name)) {
			return new SwitchBlurD(renderScript, 0);
		} else if ("RGB opening".equals(name)) {
			return new PairedBlur(renderScript, 0);
		}
		return null;
	}

	/**
	 * Sets up the filter, its parameters and its effect image. The filters size themselves to each
	 * image they run on, so the size and mode given here are not needed.
	 */
	@Override
	public synchronized void prepareFilter(Filter filter, int width, int height, int size) {
		this.filter = filter;
		stage = createStage(filter.info.name);
		if (stage != null) {
			float[] radius = new float[filter.info.params.size()];
			for (int i = 0; i < radius.length; i++) {
				radius[i] = Float.parseFloat(filter.info.params.get(i));
			}
			stage.setRadius(radius);
		}

		String effect = filter.paramName != null ? filter.paramName : filter.effectName;
		effectAlpha = filter.paramName != null ? filter.paramValue : filter.effectValue;
		effectImage = null;
		if (effect != null && !"none".equals(effect)) {
			// null when there is no such drawable
			effectImage = BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(effect, "drawable", context.getPackageName()));
		}
		filterEnabled = !filter.isNone();
	}

	/**
	 * No caller; the string is handed back as it is.
	 */
	@Override
	public String processString(String src, String key) {
		return src;
	}

	@Override
	public synchronized Bitmap filterBitmap(Bitmap bitmap) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		render(bitmap, result, null);
		return result;
	}

	/**
	 * into must have the size of source; it may be source itself.
	 */
	@Override
	public synchronized void filterBitmapInto(Bitmap source, Bitmap into) {
		render(source, into, null);
	}

	/**
	 * Filters a picture taken from the preview's camera, faces included: the face areas found on
	 * the preview are scaled to the picture (mirrored when flipped). The mode and orientation do
	 * not change the result, since the picture is still in the frame's own orientation.
	 */
	@Override
	public synchronized void filterRegion(Bitmap bitmap, Bitmap into, int from, int count, boolean flipped) {
		RectF[] regions = null;
		if (faceRects != null && width != 0 && height != 0) {
			float scaleX = bitmap.getWidth() / (float) width;
			float scaleY = bitmap.getHeight() / (float) height;
			regions = new RectF[faceRects.length];
			for (int i = 0; i < faceRects.length; i++) {
				regions[i] = new RectF(faceRects[i].left * scaleX, faceRects[i].top * scaleY,
						faceRects[i].right * scaleX, faceRects[i].bottom * scaleY);
				if (flipped) {
					regions[i].set(bitmap.getWidth() - regions[i].right, regions[i].top,
							bitmap.getWidth() - regions[i].left, regions[i].bottom);
				}
			}
		}
		render(bitmap, into, regions);
	}

	/**
	 * Decodes the frame into the output bitmap, filters it there while a filter is set, shows it
	 * and hands the buffer back. Frames before setSize are only handed back.
	 */
	@Override
	public synchronized void processFrame(byte[] data) {
		if (filterImage != null) {
			decodeFrame(data, filterImage);
			if (filterEnabled) {
				render(filterImage, filterImage, faceRects);
			}
			frameCount++;
			if (cameraView != null) {
				cameraView.postInvalidate();
			}
		}
		if (frameListener != null) {
			frameListener.onProcessed(data);
		}
	}

	/**
	 * A new bitmap of the given size holding the frame, unfiltered.
	 */
	@Override
	public Bitmap filterFrame(byte[] data, int length, int size) {
		Bitmap bitmap = Bitmap.createBitmap(length, size, Bitmap.Config.ARGB_8888);
		decodeFrame(data, bitmap);
		return bitmap;
	}

	/**
	 * Runs the filter, then the face blur (when regions are given), on source's pixels, lays the
	 * effect image over them and writes them into into. The filters leave their result in their
	 * input allocation.
	 */
	private void render(Bitmap source, Bitmap into, RectF[] regions) {
		int w = source.getWidth();
		int h = source.getHeight();
		Allocation input = Allocation.createFromBitmap(renderScript, source);
		Allocation output = Allocation.createTyped(renderScript, input.getType(), MipmapConstants.MIPMAPCONTROL_FULL, Allocation.USAGE_SCRIPT);
		if (stage != null) {
			stage.setSize(w, h);
			// Dilation and Erosion (SwitchBlurA/B) read their source from output.
			output.copy2DRangeFrom(0, 0, w, h, input, 0, 0);
			stage.apply(input, output);
		}
		if (regions != null) {
			// The face blur blurs output and mixes it with the mask into input.
			faceStage.setSize(w, h);
			faceStage.setRegions(regions);
			output.copy2DRangeFrom(0, 0, w, h, input, 0, 0);
			faceStage.apply(input, output);
		}
		if (effectImage != null) {
			Bitmap work = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			input.copyTo(work);
			effectPaint.setAlpha(effectAlpha);
			new Canvas(work).drawBitmap(effectImage, null, new Rect(0, 0, w, h), effectPaint);
			input.copyFrom(work);
		}
		input.copyTo(into);
		input.destroy();
		output.destroy();
	}

	/**
	 * NV21: a full-size Y plane, then V and U interleaved for each 2x2 block. Converted with the
	 * BT.601 video-range coefficients in fixed point (x1024).
	 */
	private static void decodeFrame(byte[] data, Bitmap bitmap) {
		int frameWidth = bitmap.getWidth();
		int frameHeight = bitmap.getHeight();
		int frameSize = frameWidth * frameHeight;
		int[] pixels = new int[frameSize];
		for (int j = 0, yp = 0; j < frameHeight; j++) {
			int uvp = frameSize + (j >> 1) * frameWidth;
			int u = 0;
			int v = 0;
			for (int i = 0; i < frameWidth; i++, yp++) {
				int y = Math.max((0xff & data[yp]) - 16, 0);
				if ((i & 1) == 0) {
					v = (0xff & data[uvp++]) - 128;
					u = (0xff & data[uvp++]) - 128;
				}
				int y1192 = 1192 * y;
				int r = Math.min(Math.max(y1192 + 1634 * v, 0), 262143);
				int g = Math.min(Math.max(y1192 - 833 * v - 400 * u, 0), 262143);
				int b = Math.min(Math.max(y1192 + 2066 * u, 0), 262143);
				pixels[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		bitmap.setPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
	}
}
