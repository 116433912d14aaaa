/*
 * Checks the TemplateManager singleton: the templates loaded when the app starts, lookups by id,
 * and how loading treats a missing asset, incomplete entries and broken JSON. Both tests share the
 * one instance through getInstance, so the second ends by releasing it.
 */
package com.obrara.imageframework.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Color;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import org.codehaus.jackson.JsonParseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

	/** The templates the app loaded at start from template/defaultTemplates.json. */
	@Test
	public void appLoadsTheShippedTemplates() {
		TemplateManager manager = TemplateManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(4, manager.getTemplateList().size());
		assertEquals(104, manager.getTemplateList().get(3).getId());
		// findTemplate looks a template up by its id, not its list position; an unknown id gives
		// null.
		CollageFrame frame = manager.findTemplate(103);
		assertEquals("Basic_3", frame.name);
		assertEquals(1000, frame.width);
		assertEquals(3, frame.pages.size());
		assertEquals("shape/rect_top_right.shape", frame.pages.get(1).path);
		assertEquals(Color.TRANSPARENT, frame.pages.get(1).borderColor);
		assertEquals(1f, frame.pages.get(1).borderWidth, 0f);
		assertNull(manager.findTemplate(999));
	}

	@Test
	public void missingAssetAndMalformedEntries() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TemplateManager manager = TemplateManager.getInstance(app);
		try {
			manager.loadFromAssets("template/noSuchTemplates.json");
			fail();
		} catch (FileNotFoundException expected) {
		}
		// The failed asset load leaves the templates already loaded in place.
		assertEquals(4, manager.getTemplateList().size());

		// entries without cells or size are left out
		File file = new File(app.getCacheDir(), "templates.json");
		// Of the three entries only the first has both a size and a page; the second has an empty
		// Pages list and the third has no Width or Height.
		write(file, "{\"TemplateList\":[{\"Id\":1,\"Width\":10,\"Height\":10,\"Pages\":[{\"Path\":\"a.shape\"}]},"
				+ "{\"Id\":2,\"Width\":10,\"Height\":10,\"Pages\":[]},{\"Id\":3,\"Pages\":[{}]}]}");
		manager.loadFromFile(file.getPath());
		// One template, not the four from start plus one, shows that loadFromFile replaces the
		// list instead of adding to it.
		assertEquals(1, manager.getTemplateList().size());
		assertEquals("a.shape", manager.findTemplate(1).pages.get(0).path);

		// Cut off after a key, the JSON cannot be parsed, and Jackson's JsonParseException reaches
		// the caller.
		write(file, "{\"TemplateList\":[{\"Id\":1,");
		try {
			manager.loadFromFile(file.getPath());
			fail();
		} catch (JsonParseException expected) {
		}
		// the next start loads the shipped templates again
		manager.release();
	}

	private static void write(File file, String text) throws Exception {
		// Each call overwrites the file, so the second write replaces the first catalogue.
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
