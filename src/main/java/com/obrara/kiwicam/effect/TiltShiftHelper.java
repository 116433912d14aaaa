/*
 * Holds the saved-state types for circle and line tilt-shift, loads them from default
 * SharedPreferences, and runs the native blur. applyTiltShift copies the source and a mask into
 * native buffers and picks the circle or line routine by params type. It then copies the result
 * into a new bitmap. The rescale methods map view coordinates onto another size, such as the
 * full-resolution image.
 */
package com.obrara.kiwicam.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.preference.PreferenceManager;

import com.obrara.imageframework.filter.NativeImageFilter;

import java.nio.ByteBuffer;

public class TiltShiftHelper
{

	public static class CircleTiltParams extends TiltParams
	{
		public float innerRadius;
		public float outerRadius;

		/**
		 * Scales by the ratio of the new size to the view size: 1080x1920 to 3024x5376 is 2.8 on
		 * each axis, so a center at (540,960) becomes (1512,2688).
		 */
		public void rescale(int newWidth, int newHeight, int viewWidth, int viewHeight, Context context)
		{
			float scaleX = newWidth / (float) viewWidth;
			float scaleY = newHeight / (float) viewHeight;
			center.x *= scaleX;
			center.y *= scaleY;
			innerRadius *= scaleX;
			outerRadius *= scaleY;
		}
	}

	public static class LineTiltParams extends TiltParams
	{
		public float[] points;
		public float rotation;

		/**
		 * Even indexes are x and odd indexes are y, matching the x,y pairs in points.
		 */
		public void rescale(int newWidth, int newHeight, int viewWidth, int viewHeight, Context context)
		{
			float scaleX = newWidth / (float) viewWidth;
			float scaleY = newHeight / (float) viewHeight;
			for (int i = 0; i < points.length; ++i)
			{
				if (i % 2 == 0)
				{
					points[i] *= scaleX;
				}
				else
				{
					points[i] *= scaleY;
				}
			}
		}
	}

	public static abstract class TiltParams
	{
		public PointF center;
		public int direction;
		public int sliderCurrentValue;
		public int sliderLastValue;
		public int viewWidth;
		public int viewHeight;

		/**
		 * A non-null center lets the loaders write its fields directly. A slider value of 40
		 * matches TiltOverlay's default.
		 */
		public TiltParams()
		{
			sliderCurrentValue = 40;
			center = new PointF();
		}
	}

	public static int getTiltShiftType(Context context, int defaultType)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("TiltShiftType", defaultType);
	}

	public static CircleTiltParams loadCircleParams(Context context)
	{
		CircleTiltParams params = new CircleTiltParams();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Any key that is missing reads as 0, so with nothing saved the center is at the origin
		// and both radii are zero.
		params.center.x = pref.getFloat("CircleCenterX", 0);
		params.center.y = pref.getFloat("CircleCenterY", 0);
		params.innerRadius = pref.getFloat("CircleInnerRadius", 0);
		params.outerRadius = pref.getFloat("CircleOutterRadius", 0);
		params.sliderCurrentValue = pref.getInt("CircleSliderCurrentValue", 0);
		params.sliderLastValue = pref.getInt("CircleSliderLastValue", 0);
		params.direction = pref.getInt("CircleDirection", 0);
		params.viewWidth = pref.getInt("ShiftViewWidth", 0);
		params.viewHeight = pref.getInt("ShiftViewHeight", 0);
		return params;
	}

	public static LineTiltParams loadLineParams(Context context)
	{
		LineTiltParams params = new LineTiltParams();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		params.center.x = pref.getFloat("LineCenterX", 0);
		params.center.y = pref.getFloat("LineCenterY", 0);
		params.rotation = pref.getFloat("LineRotation", 0);
		float[] points = new float[16];
		for (int i = 0; i < points.length; ++i)
		{
			// Point i is stored under "LineRotation" followed by i, that is LineRotation0 to
			// LineRotation15, and defaults to 0.
			points[i] = pref.getFloat("LineRotation" + i, points[i]);
		}
		params.points = points;
		params.sliderCurrentValue = pref.getInt("LineSliderCurrentValue", 0);
		params.sliderLastValue = pref.getInt("LineSliderLastValue", 0);
		params.direction = pref.getInt("LineDirection", 0);
		params.viewWidth = pref.getInt("ShiftViewWidth", 0);
		params.viewHeight = pref.getInt("ShiftViewHeight", 0);

		return params;
	}

	public static Bitmap applyTiltShift(Bitmap bm, Bitmap mask, TiltParams params)
	{
		Bitmap effectedImage = null;

		int width = bm.getWidth();
		int height = bm.getHeight();
		ByteBuffer pixels = null;
		ByteBuffer maskPixels = null;
		// Four bytes per pixel matches the ARGB_8888 result. The mask is copied into a buffer
		// sized by the source, so copyPixelsToBuffer throws if the mask holds more bytes.
		pixels = (ByteBuffer) NativeImageFilter.allocByteBuffer(width * height * 4);
		maskPixels = (ByteBuffer) NativeImageFilter.allocByteBuffer(width * height * 4);
		// The buffer is rewound before each copy so that writing starts at byte 0, and after it so
		// that the native code reads from the start.
		pixels.position(0);
		bm.copyPixelsToBuffer(pixels);
		pixels.position(0);

		maskPixels.position(0);
		mask.copyPixelsToBuffer(maskPixels);
		maskPixels.position(0);

		// Any params that are not CircleTiltParams are cast to LineTiltParams.
		if (params instanceof CircleTiltParams)
		{
			NativeImageFilter.circleTiltProcessing(pixels, width, height, maskPixels, ((CircleTiltParams) params).center.x,
				((CircleTiltParams) params).center.y, ((CircleTiltParams) params).innerRadius, ((CircleTiltParams) params).outerRadius,
				params.direction);
		}
		else
		{
			NativeImageFilter.lineTiltProcessing(pixels, width, height, maskPixels, ((LineTiltParams) params).points, params.direction);
		}

		// The native routine changes pixels in place. bm itself is left unchanged, and the result
		// goes into a fresh bitmap.
		effectedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		effectedImage.copyPixelsFromBuffer(pixels);

		// The buffers can be released once the bitmap holds its own copy of the pixels.
		freeBuffer(pixels);
		freeBuffer(maskPixels);

		return effectedImage;
	}

	private static void freeBuffer(ByteBuffer buffer)
	{

		if (buffer != null)
		{
			NativeImageFilter.freeByteBuffer(buffer);
		}

	}

}
