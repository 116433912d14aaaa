/*
 * Screen that blends a vignette overlay onto the shared bitmap. onCreate closes at once when
 * FilterManager holds no bitmap; otherwise it wires the header and views, then builds the black
 * and white thumbnail menus from vignette.json. Picking a thumbnail decodes the matching overlay
 * into the blend view, and holding a finger on the image shows the unfiltered original. The check
 * button merges the overlay into baseBitmap, stores it in BitmapHolder and returns RESULT_OK. X
 * finishes without setting a result.
 */
package com.obrara.kiwicam.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.kiwicam.base.AppLog;
import com.obrara.kiwicam.view.BlendFilterImageView;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ImageScrollView;

import java.util.ArrayList;
import java.util.List;

public class VignetteActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ImageScrollView.ItemSelectListener {
    
    private static final String TAG = VignetteActivity.class.getSimpleName();

    private ViewGroup vignetteLayout;
    
    /**
     * A null overlay on this view means no vignette is chosen; both the check button and onDestroy
     * depend on that.
     */
    BlendFilterImageView imageFilteringView;
    
    /**
     * Shows baseBitmap without any overlay; it is visible only while the blend view is pressed.
     */
    private ImageView imageFilteringViewOrigin;
    
    /**
     * Taken from BitmapHolder in setupViews; the check button merges the overlay into it and
     * stores the same reference back.
     */
    private Bitmap baseBitmap ;
    
    SeekBar vignetteSeekBar;
    
    private List<String> blackFilters;
    
    private List<String> whiteFilters;
    
    private ImageScrollView blackMenu;
    
    private ImageScrollView whiteMenu;
    
    /**
     * Holds none until a pick, then vignetting_ followed by the picked menu value.
     */
    private String selectedFilter;
    
    CustomTypefaceTextView blackText;
    
    CustomTypefaceTextView whiteText;
    
    CustomTypefaceTextView seekValueText;
    
    /**
     * Overlay alpha out of ALPHA_MAX_VALUE; it starts at 255 / 2 = 127 because of integer
     * division.
     */
    int overlayAlpha;

    CustomTypefaceTextView titleText;
    
    private Paint paint = new Paint();

    View headerLayout;

    ImageButton leftButton;

    ImageButton rightButton;

    ImageView iconImage;
    
    /**
     * Created when the field is initialised, before onCreate, and attached to the seek bar in
     * setupViews.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new VignetteSeekListener(this);
    
    private static final int ALPHA_MAX_VALUE = 255;

    //GA
    private static final int SCENE_MAIN_VIGNETTE = 6;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vignette_activity);
        // The check reads FilterManager's bitmap, while setupViews reads BitmapHolder's. When the
        // screen closes early, nothing is set up, and onResume and onDestroy fall back on their
        // null checks.
        if(FilterManager.getInstance(this).getBitmap()==null) {
            finish();
        } else {
            initUnitedHeader();

            // overlayAlpha must be set before setupViews, which applies it to both the blend view
            // and the seek bar.
            overlayAlpha = ALPHA_MAX_VALUE/2;

            setupViews();

            // loadFilters must follow setupViews, because it fills the menus and hides the
            // vignetteLayout found there.
            loadFilters();
         
            //GA
            com.google.android.gms.analytics.Tracker t = ((KiwiCameraApplication)getApplication()).getTracker();
            t.setScreenName("Edit_Vignette Screen");
            t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
        
    }

    private void initUnitedHeader() {
         headerLayout = findViewById(R.id.header_layout);
         leftButton = (ImageButton)headerLayout.findViewById(R.id.left_button);
         rightButton = (ImageButton)headerLayout.findViewById(R.id.right_button);
         iconImage = (ImageView)headerLayout.findViewById(R.id.icon_image);
         titleText = (CustomTypefaceTextView)headerLayout.findViewById(R.id.title_text);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        leftButton.setBackgroundResource(R.drawable.btn_x);
        rightButton.setBackgroundResource(R.drawable.btn_check);

        iconImage.setVisibility(View.GONE);
        titleText.setText(R.string.edit_vignette);
    }

    @Override
    protected void onResume() {
        if (imageFilteringView != null)
            imageFilteringView.setVisibility(View.VISIBLE);
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Logs a None event only when the blend view has no overlay at destroy time, for example
        // after X with nothing picked.
        if ((imageFilteringView != null) && (imageFilteringView.getOverlayImage() == null)) {
            //GA
            com.google.android.gms.analytics.Tracker t = ((KiwiCameraApplication)getApplication()).getTracker();
            t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Vignette").setAction("None").build());
        }
        super.onDestroy();
        // recycleMenuBitmaps returns early for menus that were never created.
        recycleMenuBitmaps(blackMenu);
        recycleMenuBitmaps(whiteMenu);
        System.gc();
    }

    public void setupViews() {
        imageFilteringView = (BlendFilterImageView) findViewById(R.id.ImageFilteringView);
        baseBitmap = BitmapHolder.getInstance().getBitmap();
        imageFilteringView.setBaseImage(baseBitmap);
        imageFilteringViewOrigin = (ImageView) findViewById(R.id.ImageFilteringViewOrigin);
        imageFilteringViewOrigin.setImageBitmap(baseBitmap);
        imageFilteringViewOrigin.setVisibility(View.INVISIBLE);
        imageFilteringView.setOnTouchListener(VignetteActivity.this);
        imageFilteringView.setOverlayImageAlpha(overlayAlpha);
        
        vignetteLayout = (ViewGroup) findViewById(R.id.VignetteLayout);
        
        vignetteSeekBar = (SeekBar) findViewById(R.id.VignetteSeekBar);
        vignetteSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Because the listener is attached on the line above, this call already reaches it, with
        // fromUser false, when the value differs from the current progress.
        vignetteSeekBar.setProgress(overlayAlpha);
        
        blackMenu = (ImageScrollView) findViewById(R.id.VignetteBlackMenu);
        blackMenu.setListener(VignetteActivity.this);
        
        whiteMenu = (ImageScrollView) findViewById(R.id.VignetteWhiteMenu);
        whiteMenu.setListener(VignetteActivity.this);
        
        blackText = (CustomTypefaceTextView) findViewById(R.id.black_text);
        whiteText = (CustomTypefaceTextView) findViewById(R.id.white_text);
        blackText.setOnClickListener(this);
        whiteText.setOnClickListener(this);
        
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        seekValueText = (CustomTypefaceTextView) findViewById(R.id.SeekValueTextView);
        seekValueText.setVisibility(View.GONE);
    }

    /**
     * Recycles every item thumbnail in a menu. It expects the menu's first child to be a
     * LinearLayout of RelativeLayouts, each with an ImageView first; any other structure throws a
     * ClassCastException.
     */
    private void recycleMenuBitmaps(ImageScrollView menu) {
        if (menu == null)
            return;

        ViewGroup menuchild = null;
        RelativeLayout child = null;
        ImageView image = null;
        BitmapDrawable drawable = null;

        if (menu.getChildCount() <= 0)
            return;

        menuchild = (LinearLayout) (menu.getChildAt(0));

        // Items whose drawable or bitmap is null are skipped.
        for (int i = menuchild.getChildCount() - 1; i >= 0; i--) {
            child = (RelativeLayout) (menuchild.getChildAt(i));
            image = (ImageView) (child.getChildAt(0));
            drawable = (BitmapDrawable) image.getDrawable();
            if (drawable != null && drawable.getBitmap() != null) {
                drawable.getBitmap().recycle();
            }
        }
    }
    
    /**
     * A pick in one menu clears the other menu's selection, records the new filter, and shows
     * vignetteLayout unless the value is none. The overlay is then either decoded or cleared.
     */
    @Override
    public void onItemSelected(ImageScrollView parent, String value) {
        String filterName = null;
        seekValueText.clearAnimation();
        seekValueText.setVisibility(View.GONE);
        if (parent.equals(blackMenu)) {
            // A value equal to selectedFilter leaves filterName null; for example, picking none
            // while none is still selected, so the overlay is cleared below.
            if (!selectedFilter.equals(value)) {
                filterName = "vignetting_" + value;
                selectedFilter = filterName;
                if("none".equals(value)){
                    vignetteLayout.setVisibility(View.INVISIBLE);
                } else {
                    vignetteLayout.setVisibility(View.VISIBLE);
                }
                whiteMenu.clearSelection();
            }
        } else if (parent.equals(whiteMenu)) {
            if (!selectedFilter.equals(value)) {
                filterName = "vignetting_" + value;
                selectedFilter = filterName;
                if("none".equals(value)){
                    vignetteLayout.setVisibility(View.INVISIBLE);
                } else {
                    vignetteLayout.setVisibility(View.VISIBLE);
                }
                blackMenu.clearSelection();
            }
        }
        // For a picked value v, the drawable named vignetting_v is decoded and set as the overlay.
        if(!TextUtils.isEmpty(filterName) && (!"none".equals(value))) {
            // If decoding runs out of memory, the error is swallowed and the overlay is cleared.
            try {
                imageFilteringView.setOverlayImage(BitmapFactory.decodeResource(getResources(), BitmapLoader.getResourceId(this, filterName)));
            } catch (OutOfMemoryError e) {
                imageFilteringView.setOverlayImage(null);
            }
        } else {
            imageFilteringView.setOverlayImage(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                finish();
                break;
            // The analytics label the colour by whether selectedFilter contains white, and report
            // Default only while overlayAlpha is still 127.
            case R.id.right_button:
                    // With no overlay, check acts like X: no analytics, no merge and no result.
                    if (imageFilteringView.getOverlayImage() == null) {
                        finish();
                        break;
                    }

                    //GA
                    ((KiwiCameraApplication)getApplication()).getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Vignette").setAction("Color").setLabel(selectedFilter.contains("white")? "White" : "Black").build());
                    ((KiwiCameraApplication)getApplication()).getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Vignette").setAction(selectedFilter).setLabel((overlayAlpha == ALPHA_MAX_VALUE/2)? "Default" : "Customized").build());
                    // The merge happens before storing, so BitmapHolder holds the blended bitmap
                    // when RESULT_OK is returned.
                    imageFilteringView.mergeOverlay(baseBitmap, imageFilteringView.getOverlayImage());
                    
                    BitmapHolder.getInstance().setBitmap(baseBitmap);
                    setResult(RESULT_OK);
                    finish();
                    break;
            // Each label hides itself and shows the other label and the other menu.
            case R.id.black_text:
                whiteText.setVisibility(View.VISIBLE);
                blackText.setVisibility(View.GONE);
                whiteMenu.setVisibility(View.VISIBLE);
                blackMenu.setVisibility(View.GONE);
                break;
            case R.id.white_text:
                whiteText.setVisibility(View.GONE);
                blackText.setVisibility(View.VISIBLE);
                whiteMenu.setVisibility(View.GONE);
                blackMenu.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Fills both menus from vignette.json, each beginning with a none item that shares one
     * thumbnail, then selects none in the black menu.
     */
    public void loadFilters() {
        blackFilters = new ArrayList<String>();
        blackFilters.addAll(FilterManager.getFilterNames(getApplicationContext(), "vignette.json", "black"));
        
        whiteFilters = new ArrayList<String>();
        whiteFilters.addAll(FilterManager.getFilterNames(getApplicationContext(), "vignette.json", "white"));
        
        Bitmap thumb = null;

        String filterKey = "vignetting_thumb_none";
        
        thumb = FileManager.getInstance(this).loadCoverImage(filterKey, AppConfig.thumbnailSize, AppConfig.thumbnailSize, false, false);
        
        // With no black filters the method returns here, so neither menu gets items and
        // selectedFilter stays null.
        if(blackFilters==null || blackFilters.isEmpty()) {
            return;
        }
        
        blackMenu.addItem(thumb, "none", false, true);
        
        for(int i = 0; i < blackFilters.size(); i++) {
            filterKey = "vignetting_thumb_" + blackFilters.get(i);
            try {
                Bitmap itemThumb = FileManager.getInstance(this).loadCoverImage(filterKey, AppConfig.thumbnailSize, AppConfig.thumbnailSize, false, false);
                // Only the last filter passes true as the third addItem argument, and only none
                // passes true as the fourth.
                if (i == blackFilters.size() - 1) 
                    blackMenu.addItem(itemThumb, blackFilters.get(i).toString(), true, false);
                else
                    blackMenu.addItem(itemThumb, blackFilters.get(i).toString(), false, false);
            } catch (Exception e) {
                // A failed thumbnail load is logged and that filter is skipped, while the rest
                // still load.
                AppLog.error(TAG, "Vigette image resource not found : " + filterKey, e);
            }
        }
        
        // An empty white list leaves the white menu empty while the black menu still works.
        if(whiteFilters!=null && !whiteFilters.isEmpty()) {
            whiteMenu.addItem(thumb, "none", false, true);
            
            for(int i = 0; i < whiteFilters.size(); i++) {
                filterKey = "vignetting_thumb_" + whiteFilters.get(i);
                try {
                    Bitmap itemThumb = FileManager.getInstance(this).loadCoverImage(filterKey, AppConfig.thumbnailSize, AppConfig.thumbnailSize, false, false);
                    if (i == whiteFilters.size() - 1) 
                        whiteMenu.addItem(itemThumb, whiteFilters.get(i).toString(), true, false);
                    else
                        whiteMenu.addItem(itemThumb, whiteFilters.get(i).toString(), false, false);
                } catch (Exception e) {
                    AppLog.error(TAG, "Vigette image resource not found : " + filterKey, e);
                }
            }
        }
        
        selectedFilter = "none";
        blackMenu.setSelectView(selectedFilter);
        vignetteLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returning true on ACTION_DOWN keeps the rest of the gesture coming here, so the release
     * reliably hides the original again.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imageFilteringViewOrigin.setVisibility(View.VISIBLE);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                imageFilteringViewOrigin.setVisibility(View.INVISIBLE);
                return false;
        }
        return false;
    }

}
