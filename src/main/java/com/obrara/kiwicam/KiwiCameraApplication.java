/*
 * Sets up process-wide state when the app starts: it records a static instance, configures
 * Universal Image Loader, picks store and market flags from the debug flag, and loads filter,
 * frame and template packs from assets into their manager singletons. initializeData then scans
 * the app's external Downloads folder and adds any downloaded filter pack whose folder name
 * appears in the given list. A Volley request queue and an Analytics tracker are created lazily on
 * first request. releaseManagers undoes the manager setup and runs from onTerminate.
 */
package com.obrara.kiwicam;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obrara.imageframework.collage.TemplateManager;
import com.obrara.imageframework.core.ResourceManager;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.filter.FilterPack;
import com.obrara.imageframework.frame.FramePackManager;
import com.obrara.imageframework.util.AsyncImageLoader;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.kiwicam.base.AppLog;
import com.obrara.kiwicam.base.BaseShell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * Apllication Instance Class
 *
 */
public class KiwiCameraApplication extends Application {
    /**
     * Used as the log tag and as the fallback tag for queued Volley requests.
     */
    private static final String TAG = KiwiCameraApplication.class.getSimpleName();

    private ArrayList<String> packageIds = null;
    private ArrayList<String> excludedPackages = null;
    private ArrayList<String> packageFilters = null;
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application
     * object has been created.
     */
    private static KiwiCameraApplication instance;
    private com.android.volley.RequestQueue requestQueue;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The image loader is configured before initializeData, which creates the other image
        // managers.
        initImageLoader(getApplicationContext());
        applyModeFlags();
        // With a null list, the downloads scan in initializeData is skipped and the call returns
        // false once the asset packs are loaded.
        initializeData(null);
    }

    /**
     * 
     * @return current application class object
     */
    public static synchronized KiwiCameraApplication getInstance() {
        return instance;
    }

    /**
     * init uil
     * @param context current context
     */
    public static void initImageLoader(Context context) {
        // Thread priority 3, one cached size per image in memory, and first-in-first-out task
        // order; init is a one-time setup on the loader singleton.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    public com.android.volley.RequestQueue getRequestQueue() {
        // The queue is created on first use and reused for every later request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     *  responsible to apply Debug operation mode flags
     * <br> when debug mode was enabled 
     *       : initial store type will use store type which set for debug 
     *       : default market is Samsung
     * <br> else initial sotre type will use the type as what user are using
     *       : default market is Google
     *       
     */
    private void applyModeFlags() {
        // The debug flag picks both the initial store type and the default market, so the two
        // always change together.
        if (AppConfig.isDebugLogEnabled == true) {
            AppConfig.initialStoreType = AppConfig.currentStoreType;
            AppConfig.defaultMarket = AppConfig.marketSamsung;
        } else {
            AppConfig.initialStoreType = AppConfig.defaultStoreType;
            AppConfig.defaultMarket = AppConfig.marketGoogle;
        }
    }

    /**
     * The parameter shadows the excludedPackages field, so a list stored through
     * setExcludedPackages is not read here.
     */
    public boolean initializeData(ArrayList<String> excludedPackages) {
        AppLog.debug(TAG, "initSingleton");
        // Makes sure the PhotoInfoManager singleton exists before the filter and file managers are
        // set up.
        PhotoInfoManager.getInstance(getApplicationContext());

        // The isLoaded check keeps a second call from loading the asset filters again.
        if (!FilterManager.getInstance(getApplicationContext()).isLoaded()) {
            try {
                Log.i("hoho", "model(" + Build.MODEL + ")device(" + Build.DEVICE + ")display("
                        + Build.DISPLAY + ")board(" + Build.BOARD + ")hardware(" + Build.HARDWARE
                        + ")");

                Log.i("hoho", "BRAND(" + Build.BRAND + ")HOST(" + Build.HOST + ")PRODUCT("
                        + Build.PRODUCT + ")ID(" + Build.ID + ")");

                // Debug builds load a different default filter asset.
                if (AppConfig.isDebugLogEnabled) {
                    FilterManager.getInstance(getApplicationContext())
                            .loadFromAssets("filter/defaultFilterForSamsungHK.json");
                } else {
                    FilterManager.getInstance(getApplicationContext()).loadFromAssets("filter/defaultFilter.json");
                }
                // The frame packs share the filter try block, so an IOException while loading
                // filters also skips loading frames.
                FramePackManager.getInstance(getApplicationContext()).loadFromAssets("defaultFrameFilter.json");
            } catch (IOException e) {
                AppLog.error(TAG, "FilterData initialize exception", e);
            }
        }

        FileManager.getInstance(getApplicationContext());
        AppSettings.getInstance(getApplicationContext());
        // Reads FileManager.sPersistancePath only after FileManager.getInstance has run.
        AsyncImageLoader.init(getApplicationContext(), FileManager.sPersistancePath);

        if (!TemplateManager.getInstance(getApplicationContext()).isLoaded()) {
            try {
                TemplateManager.getInstance(getApplicationContext()).loadFromAssets(
                        "template/defaultTemplates.json");
            } catch (IOException e) {
                BaseShell.error(TAG, "DesignTemplateManager getInstance Error", e);
            }
        }

        // getExternalFilesDir returns null when external storage is unavailable; the method then
        // returns false.
        File file = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (file != null) {

            String path = file.getAbsolutePath();
            file = new File(path);
            // list() returns null when the path is not a readable directory.
            String[] files = file.list();
            // Returns false when either the listing or the list argument is null.
            if (files != null && excludedPackages != null) {
                for (int i = 0; i < files.length; i++) {
                    boolean found = false;
                    String fileName = files[i];
                    // Only entries whose name exactly matches an item of the list go on; for
                    // example, with a list of filter_a and a folder holding filter_a and frame_b,
                    // only filter_a is processed.
                    for (int j = 0; j < excludedPackages.size(); j++) {
                        String pId = excludedPackages.get(j);
                        if (fileName.compareTo(pId) == 0) {
                            found = true;
                            break;
                        }
                    }
                    if (found == false) {
                        continue;
                    }
                    // The entry must also start with filter_; its config is read from
                    // Downloads/filter_a/downloadDefaultFilter.json.
                    if (fileName.startsWith("filter_")) {
                        String configPath = file.getAbsolutePath() + File.separator + fileName
                                + File.separator + "downloadDefaultFilter.json";
                        FileInputStream fileInputStream = null;
                        try {
                            fileInputStream = new FileInputStream(configPath);
                            // Check Valid Json File
                            FileChannel fileChannel = fileInputStream.getChannel();
                            // Maps the whole file read-only and decodes it with the platform
                            // default charset; mapping does not move the stream position, so the
                            // parser still reads from the start.
                            MappedByteBuffer byteBuffer = fileChannel.map(
                                    FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                            String jsonStr = Charset.defaultCharset().decode(byteBuffer).toString();

                            JsonParser parser = null;

                            if (jsonStr != null) {
                                try {
                                    JsonFactory factory = new JsonFactory();
                                    // The parser reads the same stream the buffer was mapped from.
                                    parser = factory.createJsonParser(fileInputStream);
                                    FilterPack filterdata = new FilterPack();
                                    filterdata.parse(parser);
                                    FilterManager filterManager = FilterManager
                                            .getInstance(getApplicationContext()
                                                    .getApplicationContext());
                                    // The downloaded pack is added to the same FilterManager
                                    // singleton that holds the asset filters.
                                    filterManager.addFilterPack(filterdata);
                                    AppLog.info(TAG,
                                            "add downloaded filter(" + filterdata.packId + ")");
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // The stream is closed here and again by the outer finally;
                                    // closing an already closed stream has no effect.
                                    if (fileInputStream != null) {
                                        try {
                                            fileInputStream.close();
                                        } catch (IOException e) {
                                        }
                                    }

                                    if (parser != null) {
                                        try {
                                            parser.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                }
                            }
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        // Reaching here returns true even if no pack was added.
        return true;
    }

    /**
     * Release Managers
     */
    public void releaseManagers() {
        // FilterManager and FileManager releases are wrapped so their failures are only logged; an
        // exception from the other calls propagates and skips the later releases.
        ResourceManager.getInstance().release();
        try {
            FilterManager.getInstance(getApplicationContext()).release();
        } catch (Exception e) {
            BaseShell.error(TAG, "FilterManagerWrapper getInstance Error", e);
        }
        AsyncImageLoader.release();
        try {
            FileManager.getInstance(getApplicationContext()).release();
        } catch (Exception e) {
            BaseShell.error(TAG, "FileManager getInstance Error", e);
        }
        PhotoInfoManager.getInstance(getApplicationContext()).release();
    }

    /**
     * Releases the managers when the application terminates.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseManagers();
    }

    public ArrayList<String> getPackageIds() {
        return packageIds;
    }

    public void setPackageIds(ArrayList<String> packageIds) {
        // A null or empty list is stored as null, so after setPackageIds(new ArrayList<>())
        // getPackageIds returns null.
        this.packageIds = null;

        if (packageIds != null && packageIds.size() > 0) {
            this.packageIds = packageIds;
        }
    }
    /**
     * 
     * @param packageId given a package id
     * @return true : When input package is camera package
     */
    public boolean isCameraPackage(String packageId) {
        // isEmpty guards null before compareTo; the match is exact and case-sensitive, so Camera
        // returns false.
        return (TextUtils.isEmpty(packageId) == false)
                && (packageId.compareTo("camera") == 0);
    }

    public void setExcludedPackages(ArrayList<String> excludedPackages) {
        this.excludedPackages = excludedPackages;
    }

    /**
     * Stays -1 until setFilterIndex is called.
     */
    private int filterIndex = -1;

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int index) {
        this.filterIndex = index;
    }

    /**
     * Synchronized so that concurrent callers get a single tracker and install the exception
     * handler once.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) this);

            analytics.getLogger().setLogLevel(0);

            tracker = analytics.newTracker(R.xml.app_tracker);
            tracker.enableAdvertisingIdCollection(true);

            // The reporter wraps the current default handler, so uncaught exceptions go to the
            // tracker and are then passed on to the earlier handler.
            ExceptionReporter handler = new ExceptionReporter(
                    tracker,
                    java.lang.Thread.getDefaultUncaughtExceptionHandler(),
                    this
                    );
            handler.setExceptionParser(new ThreadExceptionParser());
            // Installing the reporter as the default handler covers every thread that has no
            // handler of its own.
            java.lang.Thread.setDefaultUncaughtExceptionHandler(handler);

        }
        return tracker;
    }
}
