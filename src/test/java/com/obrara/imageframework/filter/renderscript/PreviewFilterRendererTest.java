package com.obrara.imageframework.filter.renderscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.filter.Filter;
import com.obrara.imageframework.filter.FilterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The camera's live filter: NV21 preview frames through the catalogue's filters into the shown image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewFilterRendererTest {

	/** The app's own filter with this id, from the catalogue the Application loads. */
	private static Filter catalogueFilter(Application app, String packId, int id) {
		for (FilterData data : com.obrara.imageframework.filter.FilterManager.getInstance(app).getFilterPack(packId).filters) {
			if (data.id == id) {
				return data.path;
			}
		}
		throw new AssertionError("no filter " + id);
	}

	private static int red(FilterRenderer renderer, int x, int y) {
		return Color.red(renderer.filterImage.getPixel(x, y));
	}

	@Test
	public void shadeFilterBlursThePreviewFrameAndLaysTheVignetteOverIt() {
		Application app = RuntimeEnvironment.getApplication();
		FilterManager live = FilterManager.getInstance(app);
		int size = 24;
		live.setSize(size, size, 0);
		// "Shade": Gaussian blur, then the black ellipse vignette at 127.
		live.setFilter(catalogueFilter(app, "com.obrara.filter.vintage", 31), size, size, 0);

		// Gray (Y 126 gives 128) with one white dot (254) in the middle; neutral chroma.
		byte[] frame = new byte[size * size * 3 / 2];
		Arrays.fill(frame, 0, size * size, (byte) 126);
		Arrays.fill(frame, size * size, frame.length, (byte) 128);
		frame[12 * size + 12] = (byte) 235;
		assertTrue(live.onPreviewFrame(size, size, frame, 0));

		FilterRenderer renderer = live.getRenderer();
		int dot = red(renderer, 12, 12);
		assertTrue("dot spread out: " + dot, dot > 128 && dot < 200);
		// The 5x5 kernel runs twice, so the dot reaches 4 pixels and no further; the kernel keeps flat gray.
		assertEquals(129, red(renderer, 12, 8));
		assertEquals(128, red(renderer, 12, 7));
		// The vignette's black corner at alpha 127 halves the gray.
		int corner = red(renderer, 0, 0);
		assertTrue("corner shaded: " + corner, corner > 50 && corner < 80);
	}

	@Test
	public void originalFilterShowsTheFrameAsDecoded() {
		Application app = RuntimeEnvironment.getApplication();
		PreviewFilterRenderer renderer = new PreviewFilterRenderer(RenderScript.create(app), app);
		renderer.setSize(4, 2, 0);
		renderer.prepareFilter(catalogueFilter(app, "com.obrara.filter.original", 1), 4, 2, 0);

		// NV21: 4x2 luma, then one V,U pair per 2x2 block: red on the left, blue on the right.
		byte[] frame = {81, 81, 41, 41, 81, 81, 41, 41, (byte) 240, 90, 110, (byte) 240};
		renderer.processFrame(frame);

		assertEquals(Color.rgb(254, 0, 0), renderer.filterImage.getPixel(1, 1));
		assertEquals(Color.rgb(0, 0, 255), renderer.filterImage.getPixel(2, 0));
	}
}
