/*
 * Applies a tilt-shift effect to the bitmap held in BitmapHolder and puts the result back in the
 * holder when the user confirms. onCreate finishes at once if the holder is empty; otherwise it
 * wires the views, restores saved circle and line settings and starts BlurThread. That thread
 * builds a blurred copy of the source at half size and publishes it under the activity's lock.
 * onDestroy shares the lock and the destroyed flag, so either side recycles an unused blur. Until
 * the blur exists applyTiltEffect does nothing; after that it blends source and blur using the
 * overlay geometry rescaled from view to bitmap size.
 */
package com.obrara.kiwicam.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.obrara.imageframework.filter.Filter;
import com.obrara.imageframework.filter.renderscript.FilterManager;
import com.obrara.imageframework.util.BitmapUtils;
import com.obrara.imageframework.view.ZoomAndCropImageView;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.effect.CircleTiltOverlay;
import com.obrara.kiwicam.effect.LineTiltOverlay;
import com.obrara.kiwicam.effect.TiltShiftHelper;
import com.obrara.kiwicam.effect.TiltShiftHelper.CircleTiltParams;
import com.obrara.kiwicam.effect.TiltShiftHelper.LineTiltParams;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.TiltShiftView;

public class TiltShiftActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = TiltShiftActivity.class.getSimpleName();
    
    View headerLayout;
    ImageButton leftButton;
    ImageButton rightButton;
    ImageView iconImage;
    CustomTypefaceTextView titleText;
    
    private ZoomAndCropImageView resultImageView;
    private SeekBar saturationSeekBar;
    
    TiltShiftView tiltView;
    View circleButton;
    View rectangleButton;
    
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private Bitmap scaledBitmap;
    /**
     * Volatile because the blur thread writes it and applyTiltEffect reads it on the UI thread
     * without the lock.
     */
    private volatile Bitmap blurredBitmap;
    /**
     * Read and written only while holding the activity's monitor, together with blurredBitmap.
     */
    private boolean destroyed;
    
    private boolean circleSelected;
    private boolean linearSelected;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tiltshift_layout);
        
        // Without a source bitmap the screen closes before any view is wired or the blur thread
        // starts.
        boolean loadSourceResult = loadSourceBitmap();
        if (!loadSourceResult) {
            finish();
        } else {
            initViews();
            // Derives the selection flags from the tilt view's type, which initViews may just have
            // restored from saved settings.
            linearSelected = false;
            circleSelected = false;
            // tilt type 1 is the circle, 2 the line
            if (tiltView.getTiltType() == 1) {
                circleSelected = true;
                tiltView.setTiltType(1);
            } else if (tiltView.getTiltType() == 2) {
                linearSelected = true;
                tiltView.setTiltType(2);
            }
            
            // Started after initViews because the thread later posts to tiltView.
            new BlurThread().start();
            
            com.google.android.gms.analytics.Tracker tracker = ((KiwiCameraApplication) getApplication()).getTracker();
            
            tracker.setScreenName("Edit_Tilt-Shift Screen");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultImageView != null) {
            resultImageView.setImageBitmap(null);
        }
        
        // Shares the lock with BlurThread: if the thread publishes first, the blur is recycled
        // here; if destroyed is set first, the thread recycles its own copy.
        synchronized (this) {
            destroyed = true;
            if (blurredBitmap != null && blurredBitmap.isRecycled() == false) {
                blurredBitmap.recycle();
                blurredBitmap = null;
            }
        }
        
        // Recycled only when the image framework's FilterManager singleton isn't holding this same
        // bitmap.
        if (resultBitmap != null && resultBitmap.isRecycled() == false
                && com.obrara.imageframework.filter.FilterManager.getInstance(this).getBitmap() != resultBitmap) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        
    }
    
    class BlurThread extends Thread {
        /**
         * The outer activity, used as the lock shared with onDestroy.
         */
        final TiltShiftActivity activity = TiltShiftActivity.this;
        public BlurThread() {
        };
        
        public void run() {
            // The full-size target is separate from the half-size work bitmap; with integer
            // division a 1001x751 source gives a 500x375 work bitmap.
            Bitmap blurred = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            scaledBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, Bitmap.Config.ARGB_8888);
            BitmapUtils.scaleTo(sourceBitmap, scaledBitmap);
            
            Filter scaledFilter = new Filter();
            scaledFilter.info.name = "Gaussian blur";
            // The blur's single parameter is passed as a string.
            scaledFilter.info.params.add("8");
            
            // The renderer is set up for the scaled size and filters the half-size bitmap in
            // place, so blurring costs about a quarter of the full-size pixels.
            FilterManager.getInstance(getApplicationContext()).setFilter(scaledFilter, scaledBitmap.getWidth(), scaledBitmap.getHeight(), 1);
            FilterManager.getInstance(getApplicationContext()).getRenderer().filterBitmapInto(scaledBitmap, scaledBitmap);
            
            // Scaling back to the source size keeps the blur aligned pixel for pixel with the
            // source during blending.
            BitmapUtils.scaleTo(scaledBitmap, blurred);
            synchronized (activity) {
                // Once the activity is gone, the blur is dropped here and the follow-up is never
                // posted.
                if (destroyed) {
                    blurred.recycle();
                    return;
                }
                blurredBitmap = blurred;
            }
            // View updates must run on the UI thread. Posted to the tilt view, the follow-up waits
            // for its first layout, which sets the overlay geometry that the runnable reads.
            tiltView.post(new TiltTypeRunnable(this));
        }
    }
    
    /**
     * SourceBitmap을 할당한다.
     */
    public boolean loadSourceBitmap() {
        // Takes the bitmap from the shared holder; returns false when the holder is empty.
        sourceBitmap = BitmapHolder.getInstance().getBitmap();
        return (sourceBitmap != null);
    }
    
    private void initViews() {
        headerLayout = findViewById(R.id.header_layout);
        leftButton = (ImageButton) headerLayout.findViewById(R.id.left_button);
        rightButton = (ImageButton) headerLayout.findViewById(R.id.right_button);
        iconImage = (ImageView) headerLayout.findViewById(R.id.icon_image);
        titleText = (CustomTypefaceTextView) headerLayout.findViewById(R.id.title_text);
        
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        
        leftButton.setBackgroundResource(R.drawable.btn_x);
        rightButton.setBackgroundResource(R.drawable.btn_check);
        
        iconImage.setVisibility(View.GONE);
        titleText.setText(R.string.edit_tilt_shift);
        
        tiltView = (TiltShiftView) findViewById(R.id.CircleLineView);
        
        circleButton = findViewById(R.id.TiltShiftCircle);
        rectangleButton = findViewById(R.id.TiltShiftRectangle);
        
        circleButton.setOnClickListener(this);
        rectangleButton.setOnClickListener(this);
        
        circleButton.setTag(0);
        rectangleButton.setTag(0);
        
        // -1 means no saved type; only then are saved params loaded, and the second call passes
        // the view's current type as the fallback.
        int tiltType = TiltShiftHelper.getTiltShiftType(this, -1);
        if (tiltType != -1) {
            CircleTiltParams circleParams = TiltShiftHelper.loadCircleParams(this);
            LineTiltParams lineParams = TiltShiftHelper.loadLineParams(this);
            tiltView.setLayouts(circleParams, lineParams);
            tiltView.setTiltType(TiltShiftHelper.getTiltShiftType(this, tiltView.getTiltType()));
            
            // Seeds each shape's last slider value from its saved direction, so applyTiltEffect
            // reuses the saved setting.
            tiltView.circleShape.sliderLastValue = circleParams.direction;
            tiltView.lineShape.sliderLastValue = lineParams.direction;
        }
        
        resultImageView = (ZoomAndCropImageView) findViewById(R.id.ResultImageView);
        resultImageView.setImageBitmap(sourceBitmap);
        resultImageView.setImageRatio(0);
        
        saturationSeekBar = (SeekBar) findViewById(R.id.SaturationSeekBar);
        saturationSeekBar.setOnSeekBarChangeListener(new TiltShiftSeekListener(this));
        // Starts the slider centred, for example 50 when the max is 100.
        saturationSeekBar.setProgress(saturationSeekBar.getMax() / 2);
        
        tiltView.setOnInvalidateListener(new TiltShiftListener(this));
    }
    
    public void selectCircle() {
        
        if (circleSelected) {
            linearSelected = false;
        }
        
        // Switches to the circle overlay, moves the slider to that shape's value and re-renders.
        tiltView.setTiltType(1);
        saturationSeekBar.setProgress(tiltView.getTiltShape().sliderValue);
        saturationSeekBar.setVisibility(View.VISIBLE);
        circleButton.setSelected(true);
        rectangleButton.setSelected(false);
        
        applyTiltEffect();
    }
    
    public void selectLinear() {
        if (linearSelected) {
            linearSelected = false;
        }
        
        // Switches to the line overlay, moves the slider to that shape's value and re-renders.
        tiltView.setTiltType(2);
        saturationSeekBar.setProgress(tiltView.getTiltShape().sliderValue);
        saturationSeekBar.setVisibility(View.VISIBLE);
        circleButton.setSelected(false);
        rectangleButton.setSelected(true);
        
        applyTiltEffect();
    }
    
    /**
     * Does nothing until the blur thread has published; after that each call recycles the previous
     * result and builds a new one.
     */
    final void applyTiltEffect() {
        if (blurredBitmap == null) {
            return;
        }
        
        if (resultBitmap != null && resultBitmap.isRecycled() == false) {
            resultBitmap.recycle();
        }
        
        if (tiltView.getTiltShape() instanceof CircleTiltOverlay) {
            CircleTiltParams circleParams = new CircleTiltParams();
            circleParams.center.x = ((CircleTiltOverlay) tiltView.getTiltShape()).center.x;
            circleParams.center.y = ((CircleTiltOverlay) tiltView.getTiltShape()).center.y;
            circleParams.innerRadius = ((CircleTiltOverlay) tiltView.getTiltShape()).innerRadius;
            circleParams.outerRadius = ((CircleTiltOverlay) tiltView.getTiltShape()).outerRadius;
            circleParams.direction = tiltView.getTiltShape().sliderLastValue;
            // Turns overlay coordinates measured in the tilt view into source-bitmap pixels before
            // blending.
            circleParams.rescale(sourceBitmap.getWidth(), sourceBitmap.getHeight(), tiltView.getWidth(), tiltView.getHeight(), this);
            
            resultBitmap = TiltShiftHelper.applyTiltShift(sourceBitmap, blurredBitmap, circleParams);
        } else if (tiltView.getTiltShape() instanceof LineTiltOverlay) {
            LineTiltParams lineParams = new LineTiltParams();
            // The line overlay's rotated points carry its angle into the blend.
            lineParams.points = ((LineTiltOverlay) tiltView.getTiltShape()).getRotatedPoints();
            lineParams.direction = tiltView.getTiltShape().sliderLastValue;
            lineParams.rescale(sourceBitmap.getWidth(), sourceBitmap.getHeight(), tiltView.getWidth(), tiltView.getHeight(), this);
            
            resultBitmap = TiltShiftHelper.applyTiltShift(sourceBitmap, blurredBitmap, lineParams);
        }
        
        resultImageView.setImageBitmap(resultBitmap);
    }
    
    private void saveAndFinish() {
        ((KiwiCameraApplication) getApplication()).getTracker().send(
                new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Tilt Shift").setAction("Type")
                        .setLabel(circleButton.getVisibility() == View.VISIBLE ? "Circle" : "Linear").build());
        // The result goes back through the same holder the source came from, and RESULT_OK tells
        // the caller to read it.
        BitmapHolder.getInstance().setBitmap(resultBitmap);
        this.setResult(RESULT_OK);
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.right_button:
                saveAndFinish();
                break;
            // The visible button names the current mode; tapping it swaps in the other button and
            // switches to the other mode.
            case R.id.TiltShiftCircle:
                circleButton.setVisibility(View.GONE);
                rectangleButton.setVisibility(View.VISIBLE);
                selectLinear();
                break;
            case R.id.TiltShiftRectangle:
                circleButton.setVisibility(View.VISIBLE);
                rectangleButton.setVisibility(View.GONE);
                selectCircle();
                break;
            default:
                break;
        }
    }
    
}
