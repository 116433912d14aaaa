/*
 * Reads one frame pack from a JSON object: its id, name, type, thumbnail, an opacity flag and the
 * FrameList array. Each element of that array is handed to FrameData.parse. Fields missing from
 * the JSON stay null, or false for the flag and an empty list for the frames.
 */
package com.obrara.imageframework.frame;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FramePack {

    /**
     * Keys are compared with equals, so unlike FrameData's keys they are case-sensitive.
     */
    protected static final String FRAME_PACK_ID = "FramePackId";
    protected static final String IS_FRAME_OPACITY = "IsFrameOpacity";
    protected static final String FRAME_PACK_NAME = "FramePackName";
    protected static final String FRAME_PACK_TYPE = "FramePackType";
    protected static final String FRAME_PACK_THUMB_IMAGE = "FrameFilterPackThumbImage";
    protected static final String FRAME_LIST = "FrameList";

    public String packId = null;
    public boolean frameOpacity = false;
    public String packName = null;
    public String packType = null;
    public String thumbImage = null;
    public ArrayList<FrameData> frameList = new ArrayList<FrameData>();

    public void parse(JsonParser jp) throws JsonParseException, IOException {

        while (jp.nextToken() != JsonToken.END_OBJECT) {

            String name = jp.getCurrentName();
            // For FrameList this leaves the parser on START_ARRAY. The inner loop's nextToken then
            // lands on each element's START_OBJECT, which FrameData.parse expects.
            jp.nextToken();

            if (FRAME_PACK_ID.equals(name)) {
                this.packId = jp.getText();

            } else if (FRAME_PACK_NAME.equals(name)) {
                this.packName = jp.getText();

            } else if (FRAME_PACK_TYPE.equals(name)) {
                this.packType = jp.getText();

            } else if (IS_FRAME_OPACITY.equals(name)) {
                // getBooleanValue is only valid on a JSON true or false token.
                this.frameOpacity = jp.getBooleanValue();

            } else if (FRAME_PACK_THUMB_IMAGE.equals(name)) {
                this.thumbImage = jp.getText();

            } else if (FRAME_LIST.equals(name)) {
                // A second FrameList key replaces the earlier list instead of adding to it.
                frameList = new ArrayList<FrameData>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    FrameData frameData = new FrameData();
                    frameData.parse(jp);
                    frameList.add(frameData);
                }

            }
        }
    }
}
