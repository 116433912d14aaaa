package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.adapter.FilterPreviewPagerAdapter;
import com.obrara.kiwicam.view.CustomTypefaceTextView;

/**
 * Full-screen browser of filter packs shown in a pager. Back and the X button both go through
 * cancelApplyFilter, which acts only after the activity has been resumed.
 */
public class FilterPreviewActivity extends FragmentActivity implements View.OnClickListener {
    public static final String EXTRA_FILTER_PACK_ID = "EXTRA_FILTER_PACK_ID";
    public static final String EXTRA_FILTER_ID = "EXTRA_FILTER_ID";

    ViewPager pager;
    FilterPreviewPagerAdapter filterAdapter;

    /**
     * Holds the filter pack title, not the pack id from the intent, because the adapter looks
     * pages up by title.
     */
    private String filterPackId = "";
    private int filterId = 0;
    private Handler handler = new FilterPreviewHandler(this, Looper.getMainLooper());
    private ViewPager.OnPageChangeListener pageChangeListener = new FilterPreviewPageListener(this);
    private FilterPreviewPagerAdapter.OnFilterSelectedListener filterApplyListener = new FilterPreviewResultListener(this);

    View headerLayout;
    ImageButton leftButton;
    ImageButton rightButton;
    ImageView iconImage;
    CustomTypefaceTextView titleText;

   /**
     *  Activity에서 사용할 광고 ID.
     * 
     * \~korean Activity에서 사용할 광고 ID.
     * 
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String LOG_TAG = "BannerAdListener";
    
    private AdView adView;
    
    /**
     * Activity가 화면에 Resume되어있는 시간을 추적하기 위한 플래그.
     * 
     * \~korean Activity가 화면에 Resume되어있는 시간을 추적하기 위한 플래그.
     * 
     */
    private boolean resumed = false;

   /**
    * Activity 생성시 호출.
    * 
    * \\~korean Activity 생성시 호출.
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called here and again in onResume, so filter application is resumed before the pager and
        // its adapter are built.
        FilterManager.getInstance(this).resumeApplyFilter();

        setContentView(R.layout.filter_preview_activity);

        loadFilterFromIntent();
        headerLayout = findViewById(R.id.header_layout);

        leftButton = (ImageButton)headerLayout.findViewById(R.id.left_button);
        rightButton = (ImageButton)headerLayout.findViewById(R.id.right_button);
        iconImage = (ImageView)headerLayout.findViewById(R.id.icon_image);
        titleText = (CustomTypefaceTextView)headerLayout.findViewById(R.id.title_text);

        leftButton.setOnClickListener(this);
        leftButton.setBackgroundResource(R.drawable.btn_x);

        rightButton.setVisibility(View.GONE);

        iconImage.setImageResource(R.drawable.btn_filter_ctgr_art_sel);

        iconImage.setVisibility(View.GONE);

        Button leftArrowBtn = (Button)findViewById(R.id.leftArrowBtn);
        leftArrowBtn.setOnClickListener(this);
        Button rightArrowBtn = (Button)findViewById(R.id.rightArrowBtn);
        rightArrowBtn.setOnClickListener(this);

        pager = (ViewPager)findViewById(R.id.pager);

        filterAdapter = new FilterPreviewPagerAdapter(this);

        // The position comes from the title stored by loadFilterFromIntent, so that method must
        // run before this line.
        int position = filterAdapter.indexOfTitle(filterPackId);
        filterAdapter.setSelected(position, filterId);
        filterAdapter.setListener(filterApplyListener);

        pager.setAdapter(filterAdapter);

        pager.setOnPageChangeListener(pageChangeListener);

        // With a single page there is nothing to move between, so the pager stays on its first
        // item and both arrows are hidden.
        if (filterAdapter.getCount() > 1) {
            pager.setCurrentItem(position);
        } else {
            leftArrowBtn.setVisibility(View.GONE);
            rightArrowBtn.setVisibility(View.GONE);
        }
        
        // 배너 광고 활성화 여부 확인
        boolean isNeedAd = AppSettings.getInstance(this).isAdvertisement();
        Log.i("FilterPreviewActivity", "Ad(" + isNeedAd + ")");
        
        //D 광고 상시 on/off에 따라 광고 on/off
        KiwiCameraApplication app = (KiwiCameraApplication)getApplication();
        // Forced mode 0 turns the banner off and 1 turns it on. Any other value keeps the setting
        // from AppSettings.
        if( app.getFilterIndex() == 0 ) {        	
        	Log.i("FilterPreviewActivity", "Forced Ad off!");
        	isNeedAd = false;
        } else if( app.getFilterIndex() == 1) {
        	Log.i("FilterPreviewActivity", "Forced Ad on!");
        	isNeedAd = true;
        }
        
        // 광고 무료혜택 받은 사용자는 광고 배너 노출하지 않음.
      	if( AppSettings.getInstance(this).getSettingRemoveAds() == 1 )
      	{
      		isNeedAd = false;
      	}
        
        // 광고가 필요한 경우 배너 광고 뷰 추가
        if (isNeedAd) {
            setupAdBanner();
        }
        
        //C GA Tracker
		com.google.android.gms.analytics.Tracker cTracker = ((KiwiCameraApplication)getApplication()).getTracker();
		cTracker.setScreenName("Live Filter Collection View Screen");
		
		cTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
        
    }
    
    /**
    * 광고 배너 뷰를 추가한다.
    * 
    * \~korean 광고 배너 뷰를 추가한다.
    */
	private void setupAdBanner(){
		 // Create an ad.
        this.adView = new AdView(this);
        
        adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		 
        // Set an AdListener.
        this.adView.setAdListener(new FilterPreviewAdListener(this));

        LinearLayout layout = (LinearLayout)findViewById(R.id.filter_preview_ad_linearLayout);
        // Clearing the container first keeps it holding at most one banner.
        layout.removeAllViews();
        layout.addView(adView);

        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
        .build();

        adView.loadAd(adRequest);
	}

   /**
    * Activity가 pause 될 때 호출
    * 
    * \~korean Activity가 pause 될 때 호출
    */
    @Override
    protected void onPause() {
        // Pause the ad.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

   /**
    * Activity가 resume 될 때 호출
    * 
    * \~korean Activity가 resume 될 때 호출
    */
    @Override
    protected void onResume() {
        super.onResume();

        FilterManager.getInstance(this).resumeApplyFilter();

        // Resume the ad.
        if (adView != null) {
            adView.resume();
        }

        resumed = true;
    }

   /**
    * Activity가 destroy 될 때 호출
    * 
    * \~korean Activity가 destroy 될 때 호출
    */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            
            // The banner is taken out of its container before destroy is called on it.
            LinearLayout layout = (LinearLayout)findViewById(R.id.filter_preview_ad_linearLayout);
            layout.removeAllViews();
           
            adView.removeAllViews();
            // Destroy the ad.
            adView.destroy();
            
        }

        super.onDestroy();
    }    
    

   /**
    * Activity가 back 버튼이 눌려졌을 때 호출. 적용된 필터 면들Activity의 결과로 반환되지 않는다.
    * 
    * \~korean Activity가 back 버튼이 눌려졌을 때 호출. 적용된 필터 면들Activity의 결과로 반환되지 않는다.
    */
    @Override
    public void onBackPressed() {
        cancelApplyFilter();
    }

   /**
    * Intent로 부터 필터 정보를 추출한다.
    * 
    * \~korean Intent로 부터 필터 정보를 추출한다.
    */
    private void loadFilterFromIntent() {
        Intent intent = getIntent();
        String filterPackId = intent.getStringExtra(EXTRA_FILTER_PACK_ID);
        int filterId = intent.getIntExtra(EXTRA_FILTER_ID, 0);

        // A null or empty pack id falls back to the romance pack and filter 0.
        if (TextUtils.isEmpty(filterPackId)) {
            filterPackId = "com.obrara.filter.romance";
            filterId = 0;
        }

        this.filterPackId = FilterManager.getInstance(this).getFilterPackInfo(filterPackId).title;
        
        // Case-insensitive suffix match on the title. Packs whose title ends in Original or
        // TimeFilter always open at filter 0.
        if (this.filterPackId.toUpperCase().endsWith("Original".toUpperCase())
            || this.filterPackId.toUpperCase().endsWith("TimeFilter".toUpperCase())) {
            filterId = 0;
        }

        this.filterId = filterId;
    }

   /**
    * 필터 리스트를 사용자 입력에 따라 이동하면서 프리뷰까지 변경한다.
    * 
    * \~korean 필터 리스트를 사용자 입력에 따라 이동하면서 프리뷰까지 변경한다.
    */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftArrowBtn: {
                // Arrow moves never land on position 0 or getCount() - 1. Going left from 1 jumps
                // to getPageCount(), and going right from getCount() - 2 jumps to 1. Both moves
                // skip the page animation.
                int newIndex = pager.getCurrentItem() - 1;

                if (newIndex == 0) {
                    pager.setCurrentItem(filterAdapter.getPageCount(), false);
                }
                else {
                    pager.setCurrentItem(newIndex, false);
                }
                break;
            }
            case R.id.rightArrowBtn: {
                int newIndex = pager.getCurrentItem() + 1;

                if (newIndex == filterAdapter.getCount() - 1) {
                    pager.setCurrentItem(1, false);
                }
                else {
                    pager.setCurrentItem(newIndex, false);
                }
                break;
            }
            case R.id.left_button: {
                // RESULT_CANCELED is set only for the X button. Back goes straight to
                // cancelApplyFilter.
                setResult(Activity.RESULT_CANCELED);
                cancelApplyFilter();
                break;
            }
            default: {
                break;
            }
        }
    }

   /**
    * 필터 적용이 취소됨에 따른 Activity 후처리
    * 
    * \~korean 필터 적용이 취소됨에 따른 Activity 후처리
     */
    final void cancelApplyFilter() {
        // resumed is set in onResume and never cleared in this class, so this only skips calls
        // made before the first resume.
        if (resumed == true) {
            Log.i("FilterPreviewActivity", "cancelAllApplyFilter");
            FilterManager.getInstance(this).cancelAllApplyFilter();
            FilterManager.getInstance(this).clearApplyFilter();

            Message cMsg = handler.obtainMessage();
            Bundle cBundle = new Bundle();
            cMsg.setData(cBundle);
            // The message carries an empty Bundle. FilterPreviewHandler receives it on the main
            // looper 10 ms later, after pending filter work has been cancelled and cleared.
            handler.sendMessageDelayed(cMsg, 10);
        }
    }    

}
