/*
 * Process-wide holder for shared photo state. A lazily created single instance keeps the context,
 * a location manager and listener, the current EXIF data, and a timer. Creating it also loads a
 * static light typeface. release removes location updates and drops the instance, so the next
 * getInstance builds a new one from the context it is given.
 */
package com.obrara.kiwicam;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;

import java.util.Locale;
import java.util.Timer;

public class PhotoInfoManager {
    private static final String TAG = PhotoInfoManager.class.getSimpleName();

    public static int UNSET_VALUE = -2;
    public static int NO_SELECTION = -1;
    public static int HALF_TURN_DEGREES = 180;
    public static int MAX_IMAGE_SIZE = 1024;

    public final static String SCHEME_KIWI = "http://schemas.photoapp.example/ns";

    public final static String PRESET_FILTER_DATA_IN_ASSETS = "defaultFilter.json";
    public final static String PRESET_TEMPLATES_DATA_IN_ASSETS = "template/defaultTemplates.json";

    private static PhotoInfoManager instance;

    private Context context;

    private boolean locationStarted = false;

    private ExifInterface exif;

    private Timer timer;

    // Default Font Type
    private static Typeface robotoLight = Typeface.DEFAULT;

    private PhotoInfoManager(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        loadFont();
    }

    /**
     * The context passed on the first call is kept until release; later calls ignore their
     * argument and return the same instance.
     */
    public static PhotoInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoInfoManager(context);
        }
        return instance;
    }

    /**
     * Location updates are removed before the instance is dropped, because locationListener was
     * built with a reference back to this manager.
     */
    public void release() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        instance = null;
    }

    // LOCATION
    LocationManager locationManager;
    LocationListener locationListener = new LocationReceiver(this);
    Location lastLocation;
    boolean hasLocation;

    private void loadFont() {
        // Fall back to the system light font when the bundled one can't be loaded
        try {
            robotoLight = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Roboto-Light.ttf");
        } catch (Exception e) {
            // If the system font also fails, robotoLight keeps its earlier value, which on first
            // load is Typeface.DEFAULT.
            try {
                Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
                robotoLight = tf;
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Matching ignores case because the name is upper-cased with Locale.ROOT, so "roboto_light"
     * also returns the light typeface. Any other name returns null, and a null name throws
     * NullPointerException.
     */
    public static Typeface getTypeface(String fontType) {
        Typeface tf = null;

        fontType = fontType.toUpperCase(Locale.ROOT);
        if (fontType.equals(ROBOTO_LIGHT)) {
            tf = robotoLight;
        }
        return tf;
    }

    public final static String ROBOTO_LIGHT = "ROBOTO_LIGHT";

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is cleared to let a new
     * one be created. Calling this again when no timer exists does nothing.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static final String FILTER_DATA = "FILTER_DATA";
    public static final String PURPOSE = "PURPOSE";
    public static final int USE_FOR_CREATE = 1;
    public static final int USE_FOR_RECREATE = 2;

    public static final int PICTURE_TYPE = 1;
    public static final int THUMBNAIL_TYPE = 2;
    public static final int PREVIEW_TYPE = 3;

    public void setExif(ExifInterface exif) {
        this.exif = exif;
    }

    public ExifInterface getExif() {
        return exif;
    }

}
