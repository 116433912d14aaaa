/*
 * Carries package request parameters from the launching Intent into a Bundle and hands them to
 * PackageMessageHandler as a single message posted 30 ms later. The class also defines the
 * delimiters, package type names, preference keys and request codes shared with that handler, and
 * it ignores the back button.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class KiwiPkgPrefActivity extends Activity {
    public static final String STRING_DELIMITER = "@";
    public static final String STRING_PACKAGE_DELIMITER = ";";                                                                  

    public static final String FEATURED_PACKAGE = "featured";
    public static final String FILTER_PACKAGE   = "filter";
    public static final String FRAME_PACKAGE    = "frame";
    public static final String STICKER_PACKAGE  = "sticker";
    public static final String SINGLE_PURCHASE_PREFIX = "single";
    public static final String KEY_PACKAGE_FREE = "free";
    public static final String KEY_PACKAGE_PAID = "paid";

    /**
     * These mode values are not final, so other code can reassign them.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_ADD = 1;

    public static final String PREF_KEY = "_download_pkg_ids_v2_";
    
    public static final String PREF_KEY_DETAIL = "_download_pkg_detail_info_v2_";
    
    public static final String GET_PACKAGE = "GET_PACKAGE";
    
    public static final String GET_PACKAGE_ALL = "GET_PACKAGE_ALL";
    
    public static final String GET_PACKAGE_DETAIL = "GET_PACKAGE_DETAIL";
    
    public static final String ADD_PACKAGE = "ADD_PACKAGE";
    
    public static final String ADD_PACKAGES = "ADD_PACKAGES";
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiwi_pkg_pref);
        
        String req = getIntent().getStringExtra("req");
        String package_ = getIntent().getStringExtra("package");
        String packageId = getIntent().getStringExtra("package_id");
        // The package_paid value is read and discarded, and it is not copied into the bundle.
        getIntent().getBooleanExtra("package_paid", true);
        // Missing extras come back as null; an extra of another type throws ClassCastException
        // here.
        ArrayList<String> except = (ArrayList<String>)getIntent().getSerializableExtra("package_except");
        ArrayList<String> list = (ArrayList<String>)getIntent().getSerializableExtra("package_list");
        String path = getIntent().getStringExtra("path");
        ArrayList<String> pkgIds = (ArrayList<String>)getIntent().getSerializableExtra("pkg_ids");
        Boolean initial_download_check = getIntent().getBooleanExtra("initial_download_check", false);

        // messageHandler is a field initialized at construction, so it already exists when
        // onCreate runs.
        Message message = messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("req", req);
        bundle.putString("package", package_);
        bundle.putString("package_id", packageId);
        bundle.putSerializable("package_except", except);
        bundle.putSerializable("pkg_ids", pkgIds);
        bundle.putSerializable("package_list", list);
        bundle.putString("path", path);
        bundle.putBoolean("initial_download_check", initial_download_check);
        message.setData(bundle);
        // The delay lets onCreate finish and the layout appear before the handler works on the
        // request.
        messageHandler.sendMessageDelayed(message, 30); 
    }
    
    @Override
    public void onBackPressed() {
    	// Back navigation is disabled on this screen
    	return;
    }
    
    Handler messageHandler = new PackageMessageHandler(this);
}
