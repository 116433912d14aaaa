/*
 * Describes one frame read from a JSON object: an id, a source kind, a thumbnail name and up to
 * three image names (main, top and bottom). parse fills the fields from the parser. The
 * has-methods then report whether each image name is set, treating an empty name or "none" as
 * absent.
 */
package com.obrara.imageframework.frame;

import android.text.TextUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FrameData {
    /**
     * Stays -1 when FrameId is absent or null in the JSON.
     */
    public int frameId = -1;
    public String frameNameType = "";
    public String frameThumbName = "";
    /**
     * "none" is the value the has-methods treat as no image, so an unlisted name counts as unset.
     */
    public String frameName = "none";
    public String topFrameName = "none";
    public String bottomFrameName = "none";

    /**
     * Expects the parser on this object's START_OBJECT. Each pass reads a field name, steps to its
     * value and stops at the matching END_OBJECT. Keys are matched case-insensitively, so
     * "frameid" also sets frameId, and scalar values under unknown keys are ignored.
     */
    public void parse(JsonParser jp) throws JsonParseException, IOException {
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();

            // Moves from the field name to its value, so the getters below read the value token.
            JsonToken jsonToken = jp.nextToken();
            // null values keep the field defaults
            if (jsonToken == JsonToken.VALUE_NULL) {
                continue;
            }

            if (name.equalsIgnoreCase("FrameId")) {
                this.frameId = jp.getIntValue();
            } else if (name.equalsIgnoreCase("FrameNameType")) {
                this.frameNameType = jp.getText();
            } else if (name.equalsIgnoreCase("FrameThumbName")) {
                this.frameThumbName = jp.getText();
            } else if (name.equalsIgnoreCase("FrameName")) {
                this.frameName = jp.getText();
            } else if (name.equalsIgnoreCase("TopFrameName")) {
                this.topFrameName = jp.getText();
            } else if (name.equalsIgnoreCase("BottomFrameName")) {
                this.bottomFrameName = jp.getText();
            }
        }
    }

    /**
     * For example, "None" and "" both give false, while "frame06" gives true.
     */
    public boolean hasFrameName() {
        return !TextUtils.isEmpty(this.frameName) && !this.frameName.equalsIgnoreCase("none") ? true : false;
    }

    public boolean hasTopFrameName() {
        return !TextUtils.isEmpty(this.topFrameName) && !this.topFrameName.equalsIgnoreCase("none") ? true : false;
    }

    public boolean hasBottomFrameName() {
        return !TextUtils.isEmpty(this.bottomFrameName) && !this.bottomFrameName.equalsIgnoreCase("none") ? true : false;
    }
}
