/*
 * Holds one filter pack as an id and its list of Segment frames, with optional name, type and
 * thumbnail text. The short constructor leaves those three as empty strings and sets detailed to
 * false, while the full constructor sets all of them and sets detailed to true.
 */
package com.obrara.imageframework.filter2;

import java.util.ArrayList;

public class FilterPack {

    public String packId;
    public String packName = "";
    public String packType = "";
    public String thumbImage = "";
    public ArrayList<Segment> frames;
    public boolean detailed;

    public FilterPack(String packId, ArrayList<Segment> frames) {
        super();
        this.packId = packId;
        this.frames = frames;
        detailed = false;
    }

    public FilterPack(String packId, ArrayList<Segment> frames, String packName, String packType, String thumbImage) {
        super();
        this.packId = packId;
        this.frames = frames;
        this.packName = packName;
        this.packType = packType;
        this.thumbImage = thumbImage;
        detailed = true;
    }
}
