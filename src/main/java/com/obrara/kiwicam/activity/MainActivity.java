/*
 * Hosts the app's main screen: a navigation drawer with four entries that swaps camera, gallery,
 * collage and store fragments into one content frame, plus a banner ad inside the drawer. onCreate
 * builds the drawer, decides whether ads are enabled from stored settings and launch extras, and
 * shows the camera fragment on a fresh start. showFragment and onBackPressed both work out which
 * fragment is currently shown by type and track the drawer indices in currentIndex and
 * previousIndex. Drawer open or close state drives updateSettingAndAd, which shows or hides the
 * setting button and lazily creates the ad view. Back presses use a two-second exit confirmation,
 * and volume keys zoom the camera.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.BaseFragment;
import com.obrara.kiwicam.DrawerMenuAdapter;
import com.obrara.kiwicam.DrawerMenuAdapter.DrawerItem;
import com.obrara.kiwicam.FragmentNavigator;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.Logger;
import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.SettingMainActivity;
import com.obrara.kiwicam.view.RotateImageView;
import com.obrara.kiwicam.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
	
    /**
     * Request code passed to startActivityForResult for the settings screen and matched in
     * onActivityResult.
     */
    private static final int ON_SETTING_RESULT = 1;
        
    private static String className = MainActivity.class.getSimpleName();

    /** Navigation drawer's container. */
    public DrawerLayout drawerLayout;

    /** Navigation drawer's list view. */
    public ListView drawerList;

    /**
     * Receives the four drawer items in onCreate; its badge is marked shown whenever the store
     * fragment is opened.
     */
    private DrawerMenuAdapter drawerAdapter;
    
    private List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();

    /** Labels for the menu items (corresponding to section contents). */
    private String[] drawerTitles;

    private FragmentManager fragmentManager;

    /**
     * Set to true while an ExitTimer is running, so a second back press within that window
     * finishes the activity.
     */
    private boolean exitPending = false;  // exit flag
    
    /**
     * Hidden at start and shown only while updateSettingAndAd is called with opened set to true.
     */
    RotateImageView settingButton = null;
    
    // Drawer indices of the previously and the currently shown fragment
    private int previousIndex = 0;
    private int currentIndex = 0;
    
    /** Activity's life-cycle methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);       
        
        drawerTitles = getResources().getStringArray(R.array.drawer_array);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Alpha 178 of 255 makes the dim layer behind the open drawer about 70% opaque.
        drawerLayout.setScrimColor(Color.argb(178, 17, 17, 17));
        drawerList = (ListView)findViewById(R.id.drawer_list);
                
        // The adapter receives four launch extras, which may be null if the launching intent did
        // not set them.
        drawerAdapter = new DrawerMenuAdapter(this, getIntent().getStringExtra("server_datetime"), getIntent().getStringExtra("store_new_badge"), getIntent().getStringExtra("store_new_st_dt"), getIntent().getStringExtra("store_new_end_dt"));
        // Item order must match the indices used in showFragment: 0 camera, 1 gallery, 2 collage,
        // 3 store.
        drawerItems.add(new DrawerItem(drawerTitles[0], R.drawable.btn_drawer_camera));
        drawerItems.add(new DrawerItem(drawerTitles[1], R.drawable.btn_drawer_gallery));
        drawerItems.add(new DrawerItem(drawerTitles[2], R.drawable.btn_drawer_collage));
        drawerItems.add(new DrawerItem(drawerTitles[3], R.drawable.btn_drawer_store));
                    
        settingButton = (RotateImageView) findViewById(R.id.btn_drawer_setting);
        settingButton.setOnClickListener(this);
        settingButton.setVisibility(View.INVISIBLE);
	
		
        drawerAdapter.setItems(drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        
        AppSettings.getInstance(this).setDragNDropGuide("");
        
        // A stored value of -1 means no first-run time has been recorded yet, so the current time
        // is saved once and re-read.
        long firstRun = AppSettings.getInstance(this).getFirstRunTime(); 
        long now = System.currentTimeMillis();
        
        if(firstRun == -1 && now > 0) {
            AppSettings.getInstance(this).setFirstRunTime(now);
        }
        
        firstRun = AppSettings.getInstance(this).getFirstRunTime(); 
        
        if(firstRun > 0 && now > 0) {
            if(now >= firstRun) {
                // Whole days since first run, using integer division by 86,400,000 ms. For
                // example, a first run 3.5 days ago gives 3.
                long daysDiff = (now - firstRun) / (24 * 60 * 60 * 1000 );
                
                // Ads stay off while the day count is below AppConfig.maxPhotoCount and switch on
                // from that day onward. The result is persisted, not just kept in adEnabled.
                if(daysDiff < AppConfig.maxPhotoCount) AppSettings.getInstance(this).setAdvertisement(false);
                else AppSettings.getInstance(this).setAdvertisement(true);
                
                Log.i("MainActivity", "days diff("+daysDiff+")");
            }
        }
        
        adEnabled = AppSettings.getInstance(this).isAdvertisement();
        Log.i("MainActivity", "Ad("+adEnabled+")");
        
        KiwiCameraApplication app = (KiwiCameraApplication) getApplication();
        // The filter index starts at -1 and keeps that value unless the launch extra below sets
        // it.
        app.setFilterIndex(-1);
        
        final String adFlag = getIntent().getStringExtra("ad_fl");
        
        Log.i("MainActivity", "Forced Ad flag("+adFlag+")");
        
        // The "ad_fl" extra overrides the day-based decision for this session only. "1" turns ads
        // on with filter index 1, "2" turns them off with filter index 0, and any other value
        // changes nothing.
        if(!TextUtils.isEmpty(adFlag)) {
            if(adFlag.compareTo("1") == 0) {
                adEnabled = true;
                app.setFilterIndex(1);
                Log.i("MainActivity", "Forced Ad on!");
            } else if(adFlag.compareTo("2") == 0) {
                adEnabled = false;
                app.setFilterIndex(0);
                Log.i("MainActivity", "Forced Ad off!");
            }
        }
        
        // A remove-ads setting of 1 wins over both the day count and the forced flag, and it also
        // clears the persisted advertisement setting.
        if(AppSettings.getInstance(this).getSettingRemoveAds() == 1) {
            AppSettings.getInstance(this).setAdvertisement(false);
            adEnabled = false;
        }
        
        fragmentManager = getFragmentManager();

        // After a configuration change the fragment manager restores the previous fragment, so the
        // camera is added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(0, true);
        }
        
    }

    /**
     * Replaces the content frame with the fragment for a drawer index. Unless forced, selecting
     * the fragment type already shown just closes the drawer. Indices outside 0 to 3 create no
     * fragment but still set the list's checked item.
     */
    public void showFragment(final int index, boolean forced) {
        
        final Fragment cameraFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        
        // currentIndex is updated only for the four drawer fragment types. If another fragment,
        // such as EditFragment, is shown, the old value stays and may still match index.
        if(cameraFragment != null && !forced) {
            if (cameraFragment instanceof CameraFragment) {
                currentIndex = 0;
            } else if (cameraFragment instanceof GalleryFragment) {
                currentIndex = 1;
            } else if (cameraFragment instanceof CollageStyleFragment) {
                currentIndex = 2;
            } else if(cameraFragment instanceof StoreFragment) {
                currentIndex = 3;
            }
            
            if(currentIndex == 0 && index == 0) {
                closeDrawer();
                return;
            } else if(currentIndex == 1 && index == 1) {
                closeDrawer();
                return;
            } else if(currentIndex == 2 && index == 2) {
                closeDrawer();
                return;
            } else if(currentIndex == 3 && index == 3) {
                closeDrawer();
                return;
            }
        }
        // Create a new Fragment to be placed in the activity layout
        BaseFragment fragment = null;
        String tag = "";

        // If the fragment is different, now replace fragment.
        switch (index) {
        case 0:
            fragment = new CameraFragment();
            tag = "CameraFragment";
            break;
        case 1:
            fragment = new GalleryFragment();
            tag = "GalleryFragment";
            break;
        case 2:
            fragment = new CollageStyleFragment();
            tag = "CollageFragment";
            break;
        case 3:
            fragment = new StoreFragment();
            tag = StoreFragment.class.getSimpleName();
            // Opening the store clears the adapter's new-item badge.
            drawerAdapter.markBadgeShown();
            break;
        }

        // Records which drawer fragment is being left so a back press in the store can return to
        // it. The store and any other type fall back to 0, the camera.
        if (fragment != null) {
            Fragment c = getFragmentManager().findFragmentById(R.id.content_frame);
            if (c instanceof CameraFragment) {
                // The camera's overlays are hidden before it is replaced. This lookup uses the tag
                // given in the replace transaction.
                Fragment currentFragment = getFragmentManager().findFragmentByTag("CameraFragment");
                if(currentFragment != null) {
                    ((CameraFragment) currentFragment).hideOverlays();
                }
                previousIndex = 0;
            } else if (c instanceof GalleryFragment) {
                previousIndex = 1;
            } else if (c instanceof CollageStyleFragment) {
                previousIndex = 2;
            } else {
                previousIndex = 0;
            }

            // Insert the fragment by replacing any existing fragment
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
        }       

        // Highlight the selected item
        drawerList.setItemChecked(index, true);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer. Otherwise the shown fragment gets the
        // chance to consume it before the exit confirmation.
        if(!closeDrawer()) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
            if(fragment instanceof CameraFragment) {
                Fragment cameraFragment = getFragmentManager().findFragmentByTag("CameraFragment");
                
                if(cameraFragment != null) {
                    if(!((CameraFragment)cameraFragment).handleBackPressed()) {
                        confirmExit();
                    }
                } else {
                    confirmExit();
                }
            } else if(fragment instanceof EditFragment) {
                if(!((EditFragment)fragment).handleBackPress()) {
                    // If the edit screen does not handle the back press itself, navigation goes
                    // back to the camera instead of exiting.
                    FragmentNavigator.showFragment(this, "CameraFragment", null);
                }
            } else if(fragment instanceof StoreFragment) {
                // With the store's dialog showing, back returns to the fragment recorded in
                // previousIndex rather than asking to exit.
                if(((StoreFragment)fragment).isDialogVisible()) {
                    showFragment(previousIndex, false);
                } else {
                    confirmExit();
                }
            } else {
                confirmExit();
            }
        }
    }

    /**
     * 종료시 물어보기
     */
    private void confirmExit() {
        // The first call shows a toast and arms a 2000 ms timer. A second call while exitPending
        // is still true lets the default back handling finish the activity.
        if(!exitPending) {
            ToastHelper.show(this, getString(R.string.main_exit) , 0);	
            new ExitTimer(2000L, 1L).start();
		} else {
		    super.onBackPressed();
		}
    }
    
    /**
     * The click listener for ListView in the navigation drawer
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position doubles as the fragment index, so it relies on the item order set
            // in onCreate.
            showFragment(position, false);
        }
    }

    /**
     * Returns true only if the drawer was open and is now closing. Every call hides the setting
     * button and the ad, even when the drawer is already closed.
     */
    public boolean closeDrawer() {
        boolean retVal = false;
        
        updateSettingAndAd(false);
        
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            retVal = true;
        }
        
        return retVal;
    }

    /**
     * Only takes effect once settingButton exists. When opened is true and ads are enabled, the ad
     * view is created on first use and shown afterwards, and it is hidden again when opened is
     * false. A remove-ads setting of 1 always hides any existing ad view.
     */
    public void updateSettingAndAd(Boolean opened) {
        if (settingButton != null) {
            if(opened) settingButton.setVisibility(View.VISIBLE);
            else settingButton.setVisibility(View.INVISIBLE);

            if(AppSettings.getInstance(this).getSettingRemoveAds() == 1) {
                if(adView != null) adView.setVisibility(View.INVISIBLE);
            } else {
                if(adEnabled) {
                    if(opened) {
                        if(adView != null) adView.setVisibility(View.VISIBLE);
                        else createAdView();
                    } else {
                        if(adView != null) adView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
    
    /**
     * Only the setting button's alpha changes; its visibility stays under updateSettingAndAd.
     */
    public void setSettingAlpha(float alpha) {
        if (settingButton != null) {
            settingButton.setAlpha(alpha);
        }
    }

    /**
     * The edit fragment is added without a tag, so onBackPressed finds it by type rather than by
     * tag.
     */
    public void showPictureFragment(Bundle bundle) {
        Fragment editFragment = new EditFragment();
        editFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.content_frame, editFragment).commit();
    }

    /**
     * Turns the "ORIGINAL_PICTURE" value from a content URI into a file path. It uses the
     * MediaStore DATA column when the query returns a row, and otherwise falls back to the URI's
     * own path. It also loads EXIF data from that path into PhotoInfoManager. The returned bundle
     * carries the path with the rotation and TAKE_PICTURE values copied over, and TAKE_PICTURE
     * defaults to false.
     */
    public static Bundle resolvePictureBundle(Context context, Bundle bundle) {
        if(bundle != null) Log.d("KNE", "3." + bundle.getString("ORIGINAL_PICTURE") + ", " + bundle.getInt("EXTRA_ORIGINAL_PICTURE_ROTATION") + ", " + bundle.getBoolean("TAKE_PICTURE", false));

        Cursor cursor = context.getContentResolver().query(Uri.parse(bundle.getString("ORIGINAL_PICTURE")), null, null, null, null);
        String path = "";

        if (cursor != null && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } else {
            Uri uri = Uri.parse(bundle.getString("ORIGINAL_PICTURE"));
            path = uri.getPath();
        }
        if (cursor != null) cursor.close();

        try {
            // A failure to read EXIF is only logged, so the bundle is still returned with the
            // resolved path.
            ExifInterface exif = new ExifInterface(path);
            PhotoInfoManager.getInstance(context.getApplicationContext()).setExif(exif);
        } catch (Exception e) {
            Logger.BaseShell.logError(className, "Global.getInstance Exception", e);
        }

        Bundle extras = new Bundle();
        extras.putString("ORIGINAL_PICTURE", path);
        extras.putInt("EXTRA_ORIGINAL_PICTURE_ROTATION", bundle.getInt("EXTRA_ORIGINAL_PICTURE_ROTATION"));
        extras.putBoolean("TAKE_PICTURE", bundle.getBoolean("TAKE_PICTURE", false));

        return extras;
    }
    
    
    // exit timer
  	public class ExitTimer extends CountDownTimer {
  
  		/**
  		 * exitPending is set here in the constructor, so the flag is already true before start()
  		 * is called.
  		 */
  		public ExitTimer(long millisInFuture, long countDownInterval)
  		{
  			super(millisInFuture, countDownInterval);
  			/* set property */
  			exitPending =	true;
  		}	
  	
  		@Override
  		public void onFinish() {
  			/* cancel exit flag after 2 seconds */
  			exitPending = false;
  		}
  
  		@Override
  		public void onTick(long millisUntilFinished) {
  			/* 	do nothing 	 */
  		}
  	}

    @Override
    public void onClick(View v) {
        // Only clicks on the setting button are handled. The drawer is closed before the settings
        // activity starts.
        if(v.getId() != settingButton.getId()) {
            return;
        }
        
        closeDrawer();
        Intent setting = new Intent(this, SettingMainActivity.class);
        startActivityForResult(setting, ON_SETTING_RESULT);
    }
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	switch(requestCode) {
    	case ON_SETTING_RESULT:
    		Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
    		// Coming back from settings while the camera is shown forces a brand-new
    		// CameraFragment to replace the current one, even though the type is the same.
    		if(fragment instanceof CameraFragment) {
    			showFragment(0, true);
    		}
    		break;
    	}
    }
    
    
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String LOG_TAG = "BannerAdListener";
	private AdView adView = null;
	
	boolean adEnabled = false;
	
	/**
	 * resumeAd and pauseAd do nothing until createAdView has run, and they follow the activity's
	 * onResume and onPause.
	 */
	public void resumeAd() {
        if(adView != null) {
            adView.resume();
        } 
    }
    
    public void pauseAd() {
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAd();
    }
    
    @Override
    protected void onPause() {
        // The ad is paused before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        pauseAd();
        super.onPause();
    }

    @Override
	protected void onDestroy() {
        AppSettings.getInstance(this).setExposure(-9999);
        // The ad view is detached from its container and destroyed only if it was ever created.
        if(adView != null) {
            LinearLayout adLayout = (LinearLayout)findViewById(R.id.drawer_ad_linearLayout);
            adLayout.removeAllViews();
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
	}
	
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = false;
        
        // While the stored front flag is set, all keys get default handling. Otherwise, with the
        // camera fragment shown, volume up zooms in and volume down zooms out.
        if(AppSettings.getInstance(this).isFront()) {
            res = super.dispatchKeyEvent(event);
        } else {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
            if(fragment instanceof CameraFragment) {
                int action = event.getAction();
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if(action == KeyEvent.ACTION_DOWN && fragment != null) {
                        ((CameraFragment)fragment).zoomIn();
                    }
                    // Both press and release of a volume key are consumed, so the system volume
                    // does not change while zooming. Zoom happens only on ACTION_DOWN.
                    res = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN && fragment != null) {
                        ((CameraFragment)fragment).zoomOut();
                    }
                    res = true;
                    break;
                default:
                    res = super.dispatchKeyEvent(event);
                    break;
                }
            } else {
                res = super.dispatchKeyEvent(event);
            }
        }
        
        return res;
    }
	
	/**
	 * Maps the four AdRequest error codes to short text. Any other code gives an empty string.
	 */
	static String errorMessage(int code) {
		String retVal = "";
		switch(code) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:	retVal = "Internal error";	break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:	retVal = "Invalid request";	break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:	retVal = "Network Error";	break;
		case AdRequest.ERROR_CODE_NO_FILL:			retVal = "No fill";			break;
		default:
			retVal = "";
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Builds a banner ad, attaches MainAdListener, and puts it in the drawer's ad container. Any
	 * views already in that container are removed first.
	 */
	private void createAdView() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdListener(new MainAdListener(this));
        
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.drawer_ad_linearLayout);
        adLayout.removeAllViews();
        adLayout.addView(adView);
        
        // The emulator and the listed hashed device ID are registered as test devices for the
        // request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)                     
                .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

        adView.loadAd(adRequest);
    }
}
