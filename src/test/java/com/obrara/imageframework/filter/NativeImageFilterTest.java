package com.obrara.imageframework.filter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obrara.kiwicam.effect.TiltShiftHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Tilt-shift: the blend of the sharp image and its blurred copy by the band's or circle's weights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeImageFilterTest {

	private static Bitmap filled(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void tiltShiftKeepsTheBandSharpAndBlendsToTheBlurBeyondIt() {
		// A white image whose "blurred" copy is black: each pixel's red shows its blur weight.
		TiltShiftHelper.LineTiltParams line = new TiltShiftHelper.LineTiltParams();
		// Sharp band between y 4 and 7 (lines 1, 2); full blur from y 2 and 9 outward (lines 3, 4).
		line.points = new float[] {-10, 4, 10, 4, -10, 7, 10, 7, -10, 2, 10, 2, -10, 9, 10, 9};
		Bitmap column = TiltShiftHelper.applyTiltShift(filled(1, 12, Color.WHITE), filled(1, 12, Color.BLACK), line);
		int[] expected = {0, 0, 0, 128, 255, 255, 255, 255, 128, 0, 0, 0};
		for (int y = 0; y < 12; y++) {
			assertEquals("y " + y, Color.rgb(expected[y], expected[y], expected[y]), column.getPixel(0, y));
		}

		TiltShiftHelper.CircleTiltParams circle = new TiltShiftHelper.CircleTiltParams();
		circle.innerRadius = 2;
		circle.outerRadius = 6;
		Bitmap row = TiltShiftHelper.applyTiltShift(filled(8, 1, Color.WHITE), filled(8, 1, Color.BLACK), circle);
		expected = new int[] {255, 255, 255, 191, 128, 64, 0, 0};
		for (int x = 0; x < 8; x++) {
			assertEquals("x " + x, Color.rgb(expected[x], expected[x], expected[x]), row.getPixel(x, 0));
		}
	}
}
