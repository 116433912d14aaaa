package com.obrara.kiwicam.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obrara.imageframework.view.ZoomAndCropImageView;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.view.CustomTypefaceTextView;

import java.io.File;

/**
 * Screen for cropping the working bitmap by zooming and moving it in the crop view. On confirm, the
 * visible part goes through BitmapHolder and the result is RESULT_OK; any other exit leaves
 * RESULT_CANCELED. The angle and flip the editor passes are already in the working bitmap.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

    View headerLayout;
    ImageButton leftButton;
    ImageButton rightButton;
    ImageView iconImage;
    CustomTypefaceTextView titleText;

    ZoomAndCropImageView cropView;

    private String picturePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // Set first so that finishing by any path other than the check button reports a cancel.
        setResult(RESULT_CANCELED);
        if (BitmapHolder.getInstance().getBitmap() == null) {
            finish();
            return;
        }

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
        titleText.setText(R.string.screen_crop_title);

        cropView = (ZoomAndCropImageView) findViewById(R.id.crop_view);
        cropView.setImageRatio(0);
        cropView.setImageBitmap(BitmapHolder.getInstance().getBitmap());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            picturePath = extras.getString("ORIGINAL_PICTURE");
            int originalRotation = extras.getInt("EXTRA_ORIGINAL_PICTURE_ROTATION");
            if (originalRotation != 0) {
                cropView.setBaseRotation(originalRotation);
            }
        }
        // Runs once the view is laid out, so the image is fitted to its real size.
        cropView.post(new CropRefreshRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A source photo deleted while this screen was paused closes it.
        if (!TextUtils.isEmpty(picturePath) && !new File(picturePath).exists()) {
            finish();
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
                    // The crop output size is the larger view side, e.g. 1080 for a 1080x1440
                    // view.
                    int cropSize = Math.max(cropView.getWidth(), cropView.getHeight());
                    Bitmap bitmap = cropView.getCroppedBitmap(cropSize);

                    BitmapHolder.getInstance().setBitmap(bitmap);

                    setResult(RESULT_OK);
                    finish();
                } catch (IllegalArgumentException e) {
                    finish();
                }
                break;
        }
    }
}
