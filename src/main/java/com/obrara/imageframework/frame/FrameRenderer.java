/*
 * Loads the overlay bitmaps for one frame id and hands them to a BlendFrameImageView. drawFrame
 * looks the frame up through the shared FramePackManager, so packs must be loaded first. Each of
 * the main, top and bottom images is decoded only when its name is set. frameNameType picks the
 * source: an asset, a file under the given download folder, a plain file path for any other value,
 * or a drawable resource when the type is empty.
 */
package com.obrara.imageframework.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;

import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.imageframework.util.Logger;
import com.obrara.imageframework.view.BlendFrameImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FrameRenderer {

    /**
     * Log lines are tagged with FramePackManager's simple name.
     */
    private static final String TAG = FramePackManager.class.getSimpleName();
    private static FrameRenderer instance = null;
    private Context context = null;
    private Paint paint = new Paint();


    private FrameRenderer(Context context) {
        this.context = context;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    public static FrameRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new FrameRenderer(context);
        }
        return instance;
    }

    /**
     * A negative id clears the overlays by passing three nulls. For a found frame, the three
     * bitmaps are set in one call at the end, each null where its name is unset.
     */
    public void drawFrame(BlendFrameImageView bfiv, int frameId, String frameDownPath) {

        if (bfiv == null) {
            return;
        }
        if (frameId < 0) {
            bfiv.setOverlayImages(null, null, null);
            Logger.debug(TAG, "bitmap null Or frameId not valid");
            return;
        }

        // Finds nothing unless the manager's packs have been loaded.
        FrameData frameData = FramePackManager.getInstance(context).findFrame(frameId);
        if (frameData == null) {
            bfiv.setOverlayImages(null, null, null);
            Logger.debug(TAG, "not search frame data");
        }

        // The view's size only matters in the resource case, where it picks an aspect variant of
        // frame06. Before layout both values are 0, which counts as square.
        final int bw = bfiv.getWidth();
        final int bh = bfiv.getHeight();
        Bitmap frameBitmap = null;
        Bitmap frameTopBitmap = null;
        Bitmap frameBottomBitmap = null;

        // a missing frame ends in the catch below
        try {
            if (frameData.hasFrameName()) {
                Logger.info(TAG, "frameing frame start");

                InputStream inputStream = null;
                // Only the main frame's type is read, and it also decides the source of the top
                // and bottom images.
                if (!TextUtils.isEmpty(frameData.frameNameType)) {
                    if (frameData.frameNameType.equalsIgnoreCase("Asset")) {
                        inputStream = context.getResources().getAssets().open(frameData.frameName);
                    } else if (frameData.frameNameType.equalsIgnoreCase("Download")) {
                        // For example, folder "frames" and name "a.png" give "frames/a.png" on a
                        // system whose separator is "/".
                        String framePath = frameDownPath + File.separator + frameData.frameName;
                        inputStream = new FileInputStream(framePath);
                    } else {
                        inputStream = new FileInputStream(frameData.frameName);
                    }
                    // BitmapFactory returns null for data it cannot decode, which leaves that
                    // overlay empty.
                    frameBitmap = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } else {
                    // without a name type the frame comes from the app's resources
                    String filename = frameData.frameName;
                    boolean modify = false;

                    // Only frame06 has aspect variants. A 300x400 view gives
                    // frame_frame06_ratio34, a 400x300 view gives frame_frame06_ratio43, and a
                    // square view gives frame_frame06.
                    if (frameData.frameName.equals("frame06") && (bw != bh)) {
                        modify = true;
                    }

                    if (modify) {
                        if (bw < bh) {
                            filename = "frame_" + frameData.frameName + "_ratio34";
                        } else {
                            filename = "frame_" + frameData.frameName + "_ratio43";
                        }
                    } else {
                        // Every other name gets the same prefix, so "frame01" becomes the resource
                        // name "frame_frame01".
                        filename = "frame_" + frameData.frameName;
                    }

                    frameBitmap = BitmapFactory.decodeResource(context.getResources(), BitmapLoader.getResourceId(context, filename));
                }
            }

            if (frameData.hasTopFrameName()) {
                Logger.info(TAG, "frameing top frame start: " + frameData.topFrameName);

                InputStream stream = null;
                if (!TextUtils.isEmpty(frameData.frameNameType)) {
                    if (frameData.frameNameType.equalsIgnoreCase("Asset")) {
                        stream = context.getResources().getAssets().open(frameData.topFrameName);
                    } else if (frameData.frameNameType.equalsIgnoreCase("Download")) {
                        String framePath = frameDownPath + File.separator + frameData.topFrameName;
                        stream = new FileInputStream(framePath);
                    } else {
                        stream = new FileInputStream(frameData.topFrameName);
                    }
                    frameTopBitmap = BitmapFactory.decodeStream(stream);
                    if (stream != null) {
                        stream.close();
                    }
                } else {
                    // Unlike the main frame, top and bottom names are used as resource names with
                    // no prefix.
                    frameTopBitmap = BitmapFactory.decodeResource(context.getResources(),
                            BitmapLoader.getResourceId(context, frameData.topFrameName));
                }
            }

            if (frameData.hasBottomFrameName()) {
                Logger.info(TAG, "frameing bottom frame start");

                InputStream stream = null;
                if (!TextUtils.isEmpty(frameData.frameNameType)) {
                    if (frameData.frameNameType.equalsIgnoreCase("Asset")) {
                        stream = context.getResources().getAssets().open(frameData.bottomFrameName);
                    } else if (frameData.frameNameType.equalsIgnoreCase("Download")) {
                        String framePath = frameDownPath + File.separator + frameData.bottomFrameName;
                        stream = new FileInputStream(framePath);
                    } else {
                        stream = new FileInputStream(frameData.bottomFrameName);
                    }
                    frameBottomBitmap = BitmapFactory.decodeStream(stream);
                    if (stream != null) {
                        stream.close();
                    }
                } else {
                    frameBottomBitmap = BitmapFactory.decodeResource(context.getResources(), BitmapLoader.getResourceId(context, frameData.bottomFrameName));
                }
            }

            // This call is reached only if every load succeeded. Any exception skips it and leaves
            // the view's previous overlays in place.
            bfiv.setOverlayImages(frameBitmap, frameTopBitmap, frameBottomBitmap);
        } catch (Exception e) {
        }
    }
}
