/*
 * Checks FramePackManager: the frame packs the app loads at start, lookups of packs and frames by
 * id, and how loading treats a missing asset, broken JSON and null or differently cased fields.
 * Both tests use the same singleton instance, so the second must leave the packs from start in
 * place.
 */
package com.obrara.imageframework.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FramePackManagerTest {

    /** The frame packs the app loaded at start from defaultFrameFilter.json, read through Jackson. */
    @Test
    public void appLoadsTheShippedFramePacks() {
        FramePackManager manager = FramePackManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(2, manager.getPacks().size());
        // file order is reversed: the later pack comes first
        assertEquals("com.obrara.frame.line", manager.getPacks().get(0).packId);
        FramePack basic = manager.findPack("com.obrara.frame.basic");
        assertEquals("Basic", basic.packName);
        // frameOpacity is read per pack: off for the basic pack, on for the line pack.
        assertFalse(basic.frameOpacity);
        assertTrue(manager.findPack("com.obrara.frame.line").frameOpacity);
        assertEquals(2, basic.frameList.get(1).frameId);
        // findFrame takes only a frame id, with no pack id, and finds frame 2 of the basic pack.
        assertEquals("frame/black.png", manager.findFrame(2).frameName);
        FrameData line = manager.findFrame(3);
        // Frame 3 has top and bottom images but no single frame image.
        assertFalse(line.hasFrameName());
        assertTrue(line.hasTopFrameName());
        assertEquals("frame/line_bottom.png", line.bottomFrameName);
        assertNull(manager.findFrame(99));
        // An empty pack id finds nothing.
        assertNull(manager.findPack(""));
    }

    @Test
    public void missingAssetAndMalformedOrNullEntries() throws Exception {
        FramePackManager manager = FramePackManager.getInstance(RuntimeEnvironment.getApplication());
        try {
            manager.loadFromAssets("noSuchFrames.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        // The failed asset load leaves the two packs from start in place.
        assertEquals(2, manager.getPacks().size());

        // loadPacks adds to the list passed in, which the test then reads.
        ArrayList<FramePack> packs = new ArrayList<FramePack>();
        try {
            // The trailing comma after the pack id is invalid JSON.
            manager.loadPacks(packs, stream("{\"FramePackList\":[{\"FramePackId\":\"x\",}]}"));
            fail();
        } catch (JsonParseException expected) {
        }
        // A parse failure adds no pack to the list.
        assertTrue(packs.isEmpty());

        // a null value keeps the default; names match in any case
        manager.loadPacks(packs, stream("{\"FramePackList\":[{\"FramePackId\":\"x\",\"FrameList\":"
                + "[{\"frameid\":7,\"FrameName\":null,\"TopFrameName\":\"top.png\"}]}]}"));
        FrameData frame = packs.get(0).frameList.get(0);
        assertEquals(7, frame.frameId);
        assertFalse(frame.hasFrameName());
        assertTrue(frame.hasTopFrameName());
    }

    private static ByteArrayInputStream stream(String json) {
        return new ByteArrayInputStream(json.getBytes());
    }
}
