package com.obrara.kiwicam.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Application내 모든 Activity가 상속 받아야 할 Base Activity.
 * 
 * \~korean Application내 모든 Activity가 상속 받아야 할 Base Activity.
 * 
 */
public class KiwiBaseActivity extends FragmentActivity {
    private static final String TAG = KiwiBaseActivity.class.getSimpleName() + "_4";

    /**
     * True from API level 9 upward.
     */
    public static final boolean SUPPORT_STRICT_MODE = Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
    private static boolean debugFlag = false;

    private Bitmap cachedBitmap;
    protected final KiwiBaseActivity self = this;
    
   /**
    * Activity 생성시 호출.
    * 
    * \\~korean Activity 생성시 호출.
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives every subclass a transparent window background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Context settings are skipped when the activity is already finishing during onCreate.
        if(!isFinishing()) {
            applyContextSettings(getApplicationContext());
        }
    }

   /**
    * Activity가 resume될 때 호출.
    * 
    * \~korean Activity가 resume될 때 호출.
    */
    @Override
    protected void onResume() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        if (metrics.widthPixels > 1024 || metrics.heightPixels > 1024) {
            if (Debug.getNativeHeapAllocatedSize() > 25000000) {

            }
        }
        else {
            if (Debug.getNativeHeapAllocatedSize() > 23000000) {

            }
        }

        System.gc();

        super.onResume();

        // Keep-screen-on is held only between onResume and onPause, and onPause clears it again.
        refreshKeepScreenOn();
    }

   /**
    * Activity가 pause될 때 호출
    * 
    * \~korean Activity가 pause될 때 호출
    */
    @Override
    protected void onPause() {
        super.onPause();

        clearKeepScreenOn();
    }

   /**
    * Activity가 destroy될 때 호출
    * 
    * \~korean Activity가 destroy될 때 호출
    */
    @Override
    protected void onDestroy() {
        // The cached bitmap is recycled and dropped before super.onDestroy runs.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        super.onDestroy();
    }

    public static void applyContextSettings(Context context) {
    }

   /**
    * 화면 켜짐 유지를 해제한다.
    * 
    * \~korean 화면 켜짐 유지를 해제한다.
    */
    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

   /**
    * 화면 켜짐 유지를 설정한다.
    * 
    * \~korean 화면 켜짐 유지를 설정한다.
    */
    private void refreshKeepScreenOn() {
        // Clearing before adding resets the flag on every resume, even if it was already set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
