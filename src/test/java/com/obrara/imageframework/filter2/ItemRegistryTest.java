package com.obrara.imageframework.filter2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ItemRegistryTest {

	/** Slider values become filter parameters: slider / factor + base, with the per-pack rules. */
	@Test
	public void computeRegionsConvertsSliderValues() {
		String water = ItemRegistry.extraItem6.getLayout().packId;
		assertArrayEquals(new float[] { 0.5f, 0, 0, 0, 0, 0 }, ItemRegistry.computeRegions(water, new float[] { 50 }, 640), 1e-6f);
		// no slider values: each segment's default
		assertArrayEquals(new float[] { 0.5f, 0, 0, 0, 0, 0 }, ItemRegistry.computeRegions(water, null, 640), 1e-6f);
		// the meteor texture doubles its first value
		String meteor = ItemRegistry.extraItem3.getLayout().packId;
		assertEquals(1f, ItemRegistry.computeRegions(meteor, new float[] { 50 }, 640)[0], 1e-6f);
		// bokeh scales its third value (the blur size) by 1.5, and the blur size follows the resolution
		String bokeh = ItemRegistry.preset4.getLayout().packId;
		float[] values = ItemRegistry.computeRegions(bokeh, new float[] { 40, 30, 40 }, 1280);
		assertArrayEquals(new float[] { 0.4f, 3f, 14f, 0, 0, 0 }, values, 1e-5f);
		// an unknown item gives back the caller's array
		float[] given = { 1, 2 };
		assertSame(given, ItemRegistry.computeRegions("no such item", given, 640));
	}
}
