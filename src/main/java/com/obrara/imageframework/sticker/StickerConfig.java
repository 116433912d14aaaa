/*
 * Holds settings for one sticker, either as defaults or read from a parsed map that also fills the
 * CollageItem fields.
 */
package com.obrara.imageframework.sticker;

import com.obrara.imageframework.collage.CollageItem;

import java.util.HashMap;

public class StickerConfig extends CollageItem {
    public String  image;
    public int     alpha;
    public boolean clipBackground;

    public StickerConfig() {
        type = 0;
        name = "sticker";

        scale = 1;
        offsetX = 0;
        offsetY = 0;
        angle = 0;

        alpha = 255;
        clipBackground = false;
    }

    public StickerConfig(HashMap<String, Object> data) {
        super(data);

        image = (String) data.get("Image");
        // Alpha must be present as an Integer; a missing key throws NullPointerException on
        // unboxing.
        alpha = (Integer) data.get("Alpha");

        // ClipBackground is true only for the Integer 1; an absent or non-Integer value keeps
        // false.
        if (data.get("ClipBackground") instanceof Integer) {
            clipBackground = ((Integer) data.get("ClipBackground")) == 1 ? true : false;
        }
    }
}
