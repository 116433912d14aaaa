/*
 * Lets the user straighten a photo. The picture path and rotation arrive in the intent extras. A
 * RotateImageTask run through TaskExecutor decodes and rotates the image and hands the bitmap to
 * resultHandler. A seek bar feeds AngleSeekBarListener, and touches on the ZoomAndCropImageView
 * toggle a grid overlay. The result defaults to RESULT_CANCELED; only the check button crops the
 * view, puts the bitmap in the BitmapHolder singleton and returns RESULT_OK. picturePath is
 * written by the task and lets onResume close the screen if the file is gone.
 */
package com.obrara.kiwicam.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.imageframework.util.WatermarkUtil;
import com.obrara.imageframework.util.key.IdentityKey;
import com.obrara.imageframework.util.key.TaskExecutor;
import com.obrara.imageframework.view.ZoomAndCropImageView;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.base.BaseShell;
import com.obrara.kiwicam.view.CustomTypefaceTextView;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

public class AngleActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = AngleActivity.class.getSimpleName();

    public static final String ANGLE = "ANGLE";

    View headerLayout;
    ImageButton leftButton;
    ImageButton rightButton;
    ImageView iconImage;
    CustomTypefaceTextView titleText;

    ZoomAndCropImageView contentView;
    SeekBar seekBar;
    CustomTypefaceTextView angleText;
    private ImageView gridImageView;

    private Handler resultHandler;
    private int counter = 0;
    /**
     * Rotation in degrees taken from the extras; -1 tells RotateImageTask to read the rotation
     * from the picture file instead.
     */
    int originalRotation = 0;
    float angleRotation = 0.0f;
    boolean flipped = false;

    private LinkedHashMap<Integer, String> entries = new LinkedHashMap<Integer, String>();
    /**
     * Stays empty until RotateImageTask runs, so onResume skips the file check until then.
     */
    private String picturePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angle_activity);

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

        titleText.setText(R.string.edit_angle);

        contentView = (ZoomAndCropImageView) findViewById(R.id.content_view);
        contentView.setImageRatio(0);
        contentView.setOnTouchListener(this);

        gridImageView = (ImageView) findViewById(R.id.camera_grid_image_view);
        gridImageView.setVisibility(View.VISIBLE);

        angleText = (CustomTypefaceTextView) findViewById(R.id.angle_text);
        angleText.setVisibility(View.GONE);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The thumb starts at 200, the middle of the 0 to 400 range.
        seekBar.setMax(400);
        seekBar.setProgress(200);
        seekBar.setOnSeekBarChangeListener(new AngleSeekBarListener(AngleActivity.this));

        // Made before the load task starts, which hands its result to it.
        resultHandler = new AngleRotationHandler(this);

        // Without extras no image is loaded, and picturePath stays empty.
        if (getIntent().getExtras() != null)

        {
            Log.d("KNE", "2." + getIntent().getExtras().getString("ORIGINAL_PICTURE") + ", "
                    + getIntent().getExtras().getInt("EXTRA_ORIGINAL_PICTURE_ROTATION"));

            originalRotation = getIntent().getExtras().getInt("EXTRA_ORIGINAL_PICTURE_ROTATION");
            angleRotation = getIntent().getExtras().getFloat("ANGLE_ROTATION", 0.0f);
            flipped = getIntent().getExtras().getBoolean("FLIP", false);

            TaskExecutor.getInstance().execute(new RotateImageTask());
        }

        // This is the default result, so the X button, back and a failed crop all report a cancel;
        // only a successful check overrides it.
        setResult(RESULT_CANCELED);
        com.google.android.gms.analytics.Tracker t = ((KiwiCameraApplication) getApplication()).getTracker();
        t.setScreenName("Edit_Straighten Screen");
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the screen if the source file no longer exists when the activity resumes.
        if (!TextUtils.isEmpty(picturePath)) {
            if (!new File(picturePath).exists()) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.right_button:
                try {
                    // The larger side of the view is passed on; for example, a 720 by 1080 view
                    // gives 1080.
                    int zoomRatio = Math.max(contentView.getWidth(), contentView.getHeight());
                    Bitmap bitmap = contentView.getCroppedBitmap(zoomRatio);

                    // No data intent is set, so the result carries only the code and the bitmap
                    // travels through this singleton.
                    BitmapHolder.getInstance().setBitmap(bitmap);

                    setResult(RESULT_OK);
                    finish();
                } catch (IllegalArgumentException e) {
                    finish();
                }
                break;
        }
    }

    /**
     * Loads the picture named by the ORIGINAL_PICTURE extra, applies the rotation and posts the
     * bitmap to resultHandler. It is started only when extras exist, so the getExtras() calls in
     * run have a bundle.
     */
    private class RotateImageTask extends IdentityKey {

        public RotateImageTask() {
            super(null);
        }

        @Override
        public void run() {
            System.gc();

            picturePath = getIntent().getExtras().getString("ORIGINAL_PICTURE");
            int rotation = originalRotation;

            // A value of -1 asks for the rotation stored in the file; if reading it throws
            // IOException, rotation stays -1 and is applied as a one-degree turn.
            if (rotation == -1) {
                try {
                    rotation = WatermarkUtil.getImageRotation(picturePath);
                } catch (IOException e1) {
                    BaseShell.error(TAG, "BitmapUtils.getImageRotation IOException", e1);
                }
            }
            Bitmap originalBitmap = null;

            try {
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                // Below API 9 the 16-bit config uses two bytes per pixel instead of four.
                if (Build.VERSION.SDK_INT < 9) {
                    config = Bitmap.Config.ARGB_4444;
                }
                originalBitmap = BitmapLoader.decodeImage(picturePath, 800, 800, config);
            } catch (OutOfMemoryError e) {
                BaseShell.error(TAG, "BitmapFactory.decodeImage OutOfMemoryError", e);
            } catch (IOException e) {
                BaseShell.error(TAG, "BitmapFactory.decodeImage IOException", e);
            }

            // A decode failure ends the task without a message, so the handler receives no bitmap.
            if (originalBitmap == null) {
                return;
            }

            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            // Rotates the whole bitmap with filtering off; at 90 degrees an 800 by 600 image comes
            // out 600 by 800.
            Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), matrix, false);

            Message msg = new Message();
            msg.obj = resultBitmap;
            resultHandler.sendMessage(msg);
        }
    }

    // Hides the grid overlay while the image is being touched
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Returning true consumes ACTION_DOWN, so the view's own onTouchEvent does not see it;
        // every other action returns false and reaches the view.
        boolean consumed = true;
        int action = arg1.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            gridImageView.setVisibility(View.INVISIBLE);
        } else {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_HOVER_EXIT
                    || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_UP) {
                gridImageView.setVisibility(View.VISIBLE);
            }
            consumed = false;
        }

        return consumed;
    }
}
