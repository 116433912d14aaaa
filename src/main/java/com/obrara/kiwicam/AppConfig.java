/*
 * Holds app-wide constants and mutable static settings: activity request codes, preset JSON paths,
 * intent extra keys, server URLs and content versions, image size limits and store-type choices.
 * The non-final static fields are shared by the whole process, and any class can reassign them at
 * runtime.
 */
package com.obrara.kiwicam;

import android.os.Environment;

import java.io.File;

public class AppConfig {

    /**
     * Request codes for activity results must differ so a returning screen can be told apart; this
     * block runs consecutively from 1001 to 1019.
     */
    public static final int REQ_CODE_STIKER_SELECT = 1001;
    public static final int REQ_CODE_STIKER_PREVIEW = 1002;
    public static final int REQ_CODE_PICK_PICTURE = 1003;
    public static final int REQ_CODE_GALLERY = 1004;
    public static final int REQ_CODE_FILTER_SELECT = 1005;
    public static final int REQ_CODE_FILTER_DETAIL = 1006;
    public static final int REQ_CODE_EDIT_ROTATION = 1007;
    public static final int REQ_CODE_EDIT_RATIO = 1008;
    public static final int REQ_CODE_MARKET_FILTER_LIST = 1009;
    public static final int REQ_CODE_PHOTO_SAVE = 1010;
    public static final int REQ_CODE_SELECT_CAMERA_MODE = 1011;
    public static final int REQ_CODE_CAMERA_PREVIEW = 1012;
    public static final int REQ_CODE_SELECT_CAMERA_SETTING = 1013;
    public static final int REQ_CODE_BEAUTY_EFFECT = 1014;
    public static final int REQ_CODE_COLLAGE = 1015;
    public static final int REQ_CODE_COLLAGE_GALLERY = 1016;
    public static final int REQ_CODE_FRAME_EFFECT = 1017;
    public static final int REQ_CODE_DRAWING_EFFECT = 1018;
    public static final int REQ_CODE_COLLAGE_CAMERA = 1019;
    /**
     * Set apart from the 1001 block, so codes added there cannot collide with it until that block
     * reaches 2000.
     */
    public static final int REQ_CODE_OEM_MODE = 2000;

    public static final String KEYWORD_FOR_CHANGE_API_SERVER_TO_TEST = "example lab dev!:";
    public static final String KEYWORD_FOR_CHANGE_API_SERVER_TO_REAL = "example lab real!:";

    /**
     * Relative paths of bundled JSON presets; the frame-filter file sits at the top level, while
     * the others sit under filter/ or template/.
     */
    public static final String PRESET_FILTER_DATA_IN_ASSETS = "filter/defaultFilter.json";
    public static final String PRESET_TEMPLATES_DATA_IN_ASSETS = "template/defaultTemplates.json";
    public static final String PRESET_FRAME_FILTER_DATA_IN_ASSETS = "defaultFrameFilter.json";
    public static final String PRESET_FILTER_DATA_IN_ASSETS_FOR_ASUS_ZENFONE = "filter/defaultFilterWithoutCPAndP.json";
    public static final String PRESET_FILTER_DATA_IN_ASSETS_FOR_SAMSUNG_HK = "filter/defaultFilterForSamsungHK.json";
    public static final String PRESET_FISHEYE_FILTER_DATA_IN_ASSETS = "filter/defaultFilterFisheye.json";

    /**
     * Keys for Intent extras; sender and receiver must use the same constant, since a mismatched
     * key reads back as absent.
     */
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";
    public static final String EXTRA_STICKER_RES_ID = "extra_sticker_res_id";
    public static final String EXTRA_FILTER_LIST = "extra_filter_list";
    public static final String EXTRA_FROM_COLLAGE = "extra_from_collage";

    public static final String SCHEME_MAGICHOUR = "http://schemas.example/app";

    /** Server */
    public static boolean serverSwitchEnabled = true;
    /**
     * Base URLs have no trailing slash, and the stage URL carries an explicit port, so anything
     * appended to them has to begin with its own slash.
     */
    public static String stageServerUrl = "http://stage.api.example:4050";
    public static String apiServerUrl = "http://api.example";
    /**
     * Each content kind has its own version string, and all four start at the same value.
     */
    public static String filterVersion = "2";
    public static String templateVersion = "2";
    public static String stickerVersion = "2";
    public static String frameVersion = "2";

    public static int maxPhotoCount = 7;

    public static int jpegQuality = 90;
    /**
     * Pixel sizes rise by tier: thumbnail 320, preview 640, and 1600 as the largest image size.
     */
    public static int thumbnailSize = 320;
    public static int previewSize = 640;
    public static int maxImageSize = 1600;

    public static boolean isDebugLogEnabled = false;

    /**
     * Static, so a pending pack choice lasts across screens within one process but is lost when
     * the process restarts.
     */
    public static String pendingFilterPackId = "";
    public static String pendingFilterTitle = "";

    /** Store type */
    public static int defaultStoreType = 0;
    public static int currentStoreType = 1;
    /**
     * Copies defaultStoreType (0) once at class initialisation, so later changes to
     * defaultStoreType do not reach it; currentStoreType starts at 1 on its own.
     */
    public static int initialStoreType = defaultStoreType;
    public static String marketGoogle = "google";
    public static String marketSamsung = "samsung";
    /**
     * Takes the string marketGoogle holds at class initialisation; reassigning marketGoogle later
     * leaves defaultMarket unchanged.
     */
    public static String defaultMarket = marketGoogle;

    /**
     * Computed once when the class is initialised, as a fixed path under the public DCIM
     * directory, so every user of this constant refers to the same temp.jpg file.
     */
    public static final String IMAGE_DCIM_SHARE_CAMERA_TEMP_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "SharePhoto" + File.separator + "temp.jpg";

}
