/*
 * Loads frame packs from a JSON document whose root object holds a FramePackList array, and keeps
 * them in one shared list for lookups. getInstance returns a single shared instance bound to the
 * first Context passed in. loadFromAssets replaces the list, while loadFromFile adds to it. Both
 * go through parsePacks, which puts each new pack at the front, and findPack and findFrame search
 * the list in that order.
 */
package com.obrara.imageframework.frame;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FramePackManager {

    private static final String FRAME_PACK_LIST = "FramePackList";
    private static FramePackManager instance = null;
    protected Context context = null;
    protected ArrayList<FramePack> packs = new ArrayList<FramePack>();
    protected boolean loaded = false;

    private FramePackManager(Context context) {
        super();
        this.context = context;
        loaded = false;
    }

    /**
     * Later calls ignore their context argument, because the instance keeps the first one.
     */
    public static FramePackManager getInstance(Context context) {
        if (instance == null) {
            instance = new FramePackManager(context);
        }
        return instance;
    }

    public void loadFromAssets(String path) throws IOException {
        InputStream inputStream = context.getResources().getAssets().open(path);
        loadPacks(packs, inputStream);
    }

    protected void loadPacks(final ArrayList<FramePack> packList, final InputStream is) throws IOException {
        packList.clear();
        // loaded is set before parsing, so it stays true even if parsing throws.
        loaded = true;
        JsonFactory jf = new JsonFactory();
        JsonParser jp = null;
        try {
            jp = jf.createJsonParser(is);
            parsePacks(packList, jp);
        } finally {
            // The stream and the parser are each closed on every path. Close failures are
            // swallowed, so a parse exception from the try block still reaches the caller.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (jp != null) {
                    jp.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public void loadFromFile(String path) throws IOException {
        InputStream is = new FileInputStream(path);
        readPacks(packs, is);
    }

    // unlike loadPacks, keeps the packs already in the list
    protected void readPacks(final ArrayList<FramePack> packList, final InputStream is) throws IOException {
        loaded = true;
        JsonFactory jf = new JsonFactory();
        JsonParser jp = null;
        try {
            jp = jf.createJsonParser(is);
            parsePacks(packList, jp);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (jp != null) {
                    jp.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public ArrayList<String> getDownloadPackIds() {
        ArrayList<String> ids = new ArrayList<String>();
        ids.clear();

        if (packs != null) {
            for (int i = 0; i < packs.size(); i++) {
                // Only packs whose type is exactly "Download" (case-sensitive) and whose id is
                // non-empty are returned.
                if (!TextUtils.isEmpty(packs.get(i).packId) && !TextUtils.isEmpty(packs.get(i).packType) && packs.get(i).packType.compareTo("Download") == 0) {
                    ids.add(packs.get(i).packId);
                }
            }
        }

        return ids;
    }

    private void parsePacks(final ArrayList<FramePack> packList, final JsonParser jp) throws JsonParseException, IOException {
        // Skips the root START_OBJECT so that the loop reads the root's fields.
        jp.nextToken();

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            final String name = jp.getCurrentName();
            // For FramePackList this leaves the parser on START_ARRAY, so each inner nextToken
            // reaches a pack's START_OBJECT for FramePack.parse.
            jp.nextToken();

            if (FRAME_PACK_LIST.equals(name)) {
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    FramePack pack = new FramePack();
                    pack.parse(jp);
                    // Inserting at index 0 reverses file order: packs A, B and C end up as C, B,
                    // A. In readPacks they also come before the packs already held.
                    packList.add(0, pack);
                }
            }
        }
    }

    /**
     * Returns the manager's own list, so changes to it affect later lookups.
     */
    public ArrayList<FramePack> getPacks() {
        return packs;
    }

    /**
     * A null or empty id returns null without searching. Otherwise the first pack in list order
     * with an equal id is returned.
     */
    public FramePack findPack(String packId) {

        if (!TextUtils.isEmpty(packId)) {
            for (FramePack pack : packs) {
                if (packId.equals(pack.packId)) {
                    return pack;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first match in list order. Because packs are prepended, when two packs share a
     * frame id, the pack listed later in the JSON wins.
     */
    public FrameData findFrame(int frameId) {
        for (FramePack pack : packs) {
            for (FrameData data : pack.frameList) {
                if (data.frameId == frameId) {
                    return data;
                }
            }
        }
        return null;
    }
}
