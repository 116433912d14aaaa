/*
 * Persists user and camera settings in one private SharedPreferences file through a lazily created
 * singleton. Each setter opens an editor, writes one key and saves it through commitEditor. Each
 * getter returns a hard-coded default when its key was never written. Premium and interstitial
 * state are derived from the stored remove-ads value, and camera resolutions are stored per pair
 * of resolution setting and camera id. The constructor also queries the GL maximum texture size.
 */
package com.obrara.kiwicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;

public class AppSettings {
    /**
     * Every key below lives in this one preferences file; renaming the file or any key string
     * leaves values saved under the old name unreadable.
     */
    private static final String SHARED_PREFERENCES_ID = "KIWI";

    /** 최초 실행 여부 */
    private static final String IS_FIRST = "IS_FIRST";

    private static final String TAKE_MODE = "TAKE_MODE";

    private static final String SAVE_LOCATION = "SAVE_LOCATION";

    private static final String SAVE_ORIGINAL = "SAVE_ORIGINAL";

    private static final String ENABLE_LOGO = "ENABLE_LOGO";

    /** 설정 해상도 */
    private static final String SETTING_RESOLUTION = "SETTING_RESOLUTION";

    /** 광고 삭제 */
    private static final String SETTING_REMOVE_ADS = "SETTING_REMOVE_ADS";

    /** 카메라 최대 해상도 */
    private static final String CAMERA_RESOLUTION = "CAMERA_RESOLUTION";

    /** 편집시 최대 해상도 */
    private static final String EDIT_RESOLUTION = "EDIT_RESOLUTION";

    /** 플래쉬 */
    private static final String FLASH = "FLASH";

    /** 타이머 */
    private static final String TIMER = "TIMER";

    /** 셔터음 */
    private static final String SOUND = "SOUND";

    /** 안내음 */
    private static final String SOUND_GUIDE = "SOUND_GUIDE";

    /** 전면 카메라 */
    private static final String FRONT = "FRONT";

    /** 비네팅 모드 */
    private static final String VIGNETTE = "VIGNETTE";

    /** 아웃포커스 모드 */
    private static final String OUTFOCUS = "OUTFOCUS";

    /** 마지막으로 선택한 필터팩 ID */
    private static final String LAST_FILTER_PACK_ID = "LAST_FILTER_PACK_ID";

    /** 마지막으로 선택한 필터팩 타이틀 */
    private static final String LAST_FILTER_TITLE = "LAST_FILTER_TITLE";

    /** 노출 값 */
    private static final String EXPOSURE = "EXPOSURE";

    /** 필터 정렬 초기화 여부 */
    private static final String INITIALIZE_FILTER_ORDERING = "INITIALIZE_FILTER_ORDERING";

    /** 최초 실행 시간 */
    private static final String FIRST_RUN_TIME = "FIRST_RUN_TIME";

    /** Drag n drop guide 표시 여부 */
    private static final String DRAG_N_DROP_GUIDE = "DRAG_N_DROP_GUIDE";

    /** 그리드 표시 */
    private static final String GRID = "GRID";

    /** Request Test 서버 */
    private static final String REQ_TEST_API_SVR = "REQ_TEST_API_SVR";

    /** 터치 촬영 */
    private static final String TOUCH = "TOUCH";

    /** 광고 ON/OFF */
    private static final String ADVERTISEMENT = "ADVERTISEMENT";

    /** 픽처 사이즈 제한 여부 */
    private static final String IS_PICTURE_SIZE_RESTRICED = "IS_PICTURE_SIZE_RESTRICED";

    /**
     * Built on the first getInstance call and reused after that.
     */
    private static AppSettings sInstance;

    private SharedPreferences preferences;
    /**
     * A one-element array, because glGetIntegerv writes its result into an array at the given
     * offset; it is filled once, in the constructor.
     */
    private int[] maxTextureSize = new int[1];

    /**
     * Wraps the application context, so the singleton holds no calling Activity; only the first
     * caller's context is used, and later contexts are ignored.
     */
    public static AppSettings getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AppSettings(context.getApplicationContext());
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    private static void commitEditor(final SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public AppSettings(final Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
        // Runs on the thread of the first getInstance call, because that call is what constructs
        // the singleton.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
    }

    public void setNotFirstRun() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST, false);
        AppSettings.commitEditor(editor);
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install reports a first run until setNotFirstRun has been
        // called.
        return preferences.getBoolean(IS_FIRST, true);
    }

    public void setTakeMode(final boolean takeMode) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TAKE_MODE, takeMode);
        AppSettings.commitEditor(editor);
    }

    public boolean isTakeMode() {
        return preferences.getBoolean(TAKE_MODE, true);
    }

    public void setSaveOriginal(final boolean saveOriginal) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SAVE_ORIGINAL, saveOriginal);
        AppSettings.commitEditor(editor);
    }

    public boolean isSaveOriginal() {
        return preferences.getBoolean(SAVE_ORIGINAL, false);
    }

    public void setSaveLocation(final boolean saveLocation) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SAVE_LOCATION, saveLocation);
        AppSettings.commitEditor(editor);
    }

    public boolean isSaveLocation() {
        return preferences.getBoolean(SAVE_LOCATION, true);
    }

    public void setEnableLogo(final boolean enable) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ENABLE_LOGO, enable);
        AppSettings.commitEditor(editor);
    }

    public boolean isEnableLogo() {
        return preferences.getBoolean(ENABLE_LOGO, true);
    }

    public void setSettingResolution(int position) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SETTING_RESOLUTION, position);
        AppSettings.commitEditor(editor);
    }

    public int getSettingResolution() {
        // Defaults to index 1; this index is part of the camera-resolution key, so changing it
        // changes which stored camera sizes are read back.
        return preferences.getInt(SETTING_RESOLUTION, 1);
    }

    public void setSettingRemoveAds(int position) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SETTING_REMOVE_ADS, position);
        AppSettings.commitEditor(editor);
    }

    public int getSettingRemoveAds() {
        return preferences.getInt(SETTING_REMOVE_ADS, 0);
    }

    /**
     * True only once the remove-ads purchase is recorded (SETTING_REMOVE_ADS is 1, the settings
     * screen's REMOVE_AD_DONE).
     */
    public boolean isPremium() {
        // Any other stored value, including the default 0, counts as not premium.
        return getSettingRemoveAds() == 1;
    }

    /**
     * 1 suppresses interstitial ads, which is the case once the remove-ads purchase is recorded;
     * otherwise 0.
     */
    public int getInterstitialMode() {
        return isPremium() ? 1 : 0;
    }

    public void setCameraResolution(final int settingResolution, final int cameraId, final Camera.Size size) {
        final SharedPreferences.Editor editor = preferences.edit();
        // The key is CAMERA_RESOLUTION followed by the setting index and the camera id, so setting
        // 1 with camera 0 gives CAMERA_RESOLUTION10. Only the longer side is stored, so both
        // 1920x1080 and 1080x1920 store 1920.
        editor.putInt(AppSettings.CAMERA_RESOLUTION + String.valueOf(settingResolution) + String.valueOf(cameraId), (size.width > size.height) ? size.width : size.height);
        AppSettings.commitEditor(editor);
    }

    public int getCameraResolution(final int settingResolution, final int cameraId) {
        // Falls back to 1024 when nothing was stored for this setting and camera pair.
        return preferences.getInt(AppSettings.CAMERA_RESOLUTION + String.valueOf(settingResolution) + String.valueOf(cameraId), 1024);
    }

    public int getCameraResolutionByIndex(int cameraId) {
        // Reads with whatever resolution setting is currently stored.
        return getCameraResolution(getSettingResolution(), cameraId);
    }

    /**
     * Only ever raises EDIT_RESOLUTION. It compares the size's longer side with the stored value
     * (1024 by default) and writes only when that side is larger; for example, 4000x3000 stores
     * 4000, and a later 1280x720 leaves 4000. A square size takes the height branch.
     */
    public void updateEditResolution(Camera.Size size) {
        int resolution = getEditResolution();
        if (size.width > size.height) {
            if (size.width > resolution) {
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(EDIT_RESOLUTION, size.width);
                AppSettings.commitEditor(editor);
            }
        } else {
            if (size.height > resolution) {
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(EDIT_RESOLUTION, size.height);
                AppSettings.commitEditor(editor);
            }
        }
    }

    public int getEditResolution() {
        return preferences.getInt(EDIT_RESOLUTION, 1024);
    }

    public void setFlash(String flash) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(FLASH, flash);
        AppSettings.commitEditor(editor);
    }

    public String getFlash() {
        // Stored as a free-form string with no validation, so whatever was set is returned as-is;
        // the default is "off".
        return preferences.getString(FLASH, "off");
    }

    public void setTimer(final int timer) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TIMER, timer);
        AppSettings.commitEditor(editor);
    }

    public int getTimer() {
        // 0 is returned when no timer was ever stored.
        return preferences.getInt(TIMER, 0);
    }

    public void setSound(final boolean sound) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SOUND, sound);
        AppSettings.commitEditor(editor);
    }

    public boolean isSound() {
        return preferences.getBoolean(SOUND, false);
    }

    public void disableSoundGuide() {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SOUND_GUIDE, false);
        AppSettings.commitEditor(editor);
    }

    public boolean isSoundGuide() {
        // Starts enabled and can only be switched off, through disableSoundGuide; no method sets
        // it back to true.
        return preferences.getBoolean(SOUND_GUIDE, true);
    }

    public void setFront(final boolean front) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FRONT, front);
        AppSettings.commitEditor(editor);
    }

    public boolean isFront() {
        return preferences.getBoolean(FRONT, false);
    }

    public void setVignette(final boolean vignette) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VIGNETTE, vignette);
        AppSettings.commitEditor(editor);
    }

    public boolean isVignette() {
        return preferences.getBoolean(VIGNETTE, false);
    }

    public void setOutfocus(final boolean outfocus) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(OUTFOCUS, outfocus);
        AppSettings.commitEditor(editor);
    }

    public boolean isOutfocus() {
        return preferences.getBoolean(OUTFOCUS, false);
    }

    public void setLastFilterPackId(final String lastFilterPackId) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_FILTER_PACK_ID, lastFilterPackId);
        AppSettings.commitEditor(editor);
    }

    public String getLastFilterPackId() {
        return preferences.getString(LAST_FILTER_PACK_ID, "");
    }

    public void setLastFilterTitle(final String lastFilterTitle) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_FILTER_TITLE, lastFilterTitle);
        AppSettings.commitEditor(editor);
    }

    public String getLastFilterTitle() {
        return preferences.getString(LAST_FILTER_TITLE, "");
    }

    public void setExposure(final int exposure) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(EXPOSURE, exposure);
        AppSettings.commitEditor(editor);
    }

    public int getExposure() {
        // -9999 is returned when no exposure was stored, which keeps an unset value apart from a
        // stored 0.
        return preferences.getInt(EXPOSURE, -9999);
    }

    public void setFirstRunTime(long time) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(FIRST_RUN_TIME, time);
        AppSettings.commitEditor(editor);
    }

    public long getFirstRunTime() {
        // -1 is returned when setFirstRunTime was never called.
        return preferences.getLong(FIRST_RUN_TIME, -1);
    }

    public void setDragNDropGuide(String title) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DRAG_N_DROP_GUIDE, title);
        AppSettings.commitEditor(editor);
    }

    public String getDragNDropGuide() {
        // Holds a String, the title passed to setDragNDropGuide, and is empty until that has been
        // called.
        return preferences.getString(DRAG_N_DROP_GUIDE, "");
    }

    public void setGrid(final boolean grid) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(GRID, grid);
        AppSettings.commitEditor(editor);
    }

    public boolean isGrid() {
        // The grid starts on until it is explicitly turned off.
        return preferences.getBoolean(GRID, true);
    }

    public void setTestApiServer(final boolean enabled) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(REQ_TEST_API_SVR, enabled);
        AppSettings.commitEditor(editor);
    }

    public boolean isTestApiServer() {
        // Off by default, so the test API server is used only after setTestApiServer(true).
        return preferences.getBoolean(REQ_TEST_API_SVR, false);
    }

    public void setTouch(final boolean enabled) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TOUCH, enabled);
        AppSettings.commitEditor(editor);
    }

    public boolean isTouch() {
        return preferences.getBoolean(TOUCH, false);
    }

    public void setAdvertisement(boolean enabled) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ADVERTISEMENT, enabled);
        AppSettings.commitEditor(editor);
    }

    public boolean isAdvertisement() {
        // Advertising starts on for a fresh install.
        return preferences.getBoolean(ADVERTISEMENT, true);
    }

    public void setPictureSizeRestricted(boolean restricted) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_PICTURE_SIZE_RESTRICED, restricted);
        AppSettings.commitEditor(editor);
    }

    public boolean isPictureSizeRestricted() {
        return preferences.getBoolean(IS_PICTURE_SIZE_RESTRICED, false);
    }
}
