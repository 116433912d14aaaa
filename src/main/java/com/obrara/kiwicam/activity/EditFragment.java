/*
 * Runs a single-photo editor. The picture path from the fragment arguments is decoded on a
 * background task into the shared BitmapHolder and shown in cropImageView, with
 * cropImageViewOrigin beneath it for a press-and-hold view of the original. Filter, frame,
 * vignette, tilt-shift, sticker, text, crop and angle edits run in separate activities started for
 * a result, and on RESULT_OK the view is reloaded from BitmapHolder, so that holder carries the
 * current image between them and this fragment. Rotate-by-90 and flip are applied here in place.
 * The cropImageView tag serves as the edit flag ("edit" after a change, "" after reset or save),
 * and sharing, back handling and exiting all read it through hasEdits.
 */
package com.obrara.kiwicam.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrara.imageframework.util.key.IdentityKey;
import com.obrara.imageframework.util.key.TaskExecutor;
import com.obrara.imageframework.view.ZoomAndCropImageView;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.FilterSelectActivity;
import com.obrara.kiwicam.FragmentNavigator;
import com.obrara.kiwicam.FrameSelectActivity;
import com.obrara.kiwicam.ImageLoader;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.StickerSelectActivity;
import com.obrara.kiwicam.TextSelectActivity;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.base.AppLog;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ToastHelper;

import java.io.File;
import java.io.IOException;

/**
 * Also acts as the touch listener of cropImageView and the click listener for the toolbar,
 * sub-menu, reset, share and drawer views. Every click is ignored while a sub-menu close animation
 * is running.
 */
public class EditFragment extends EmptyFragment implements View.OnClickListener, View.OnTouchListener {

    public static final String SingleEditFragment = "SingleEditFragment";

    private static final String TAG = EditFragment.class.getSimpleName();

    /**
     * Request codes for startActivityForResult. onActivityResult handles all of them the same way,
     * so a new editor activity needs its code added to that case list, and each must differ from
     * shareRequestCode.
     */
    public static final int FILTER = 100;
    public static final int TILTSHIFT = 101;
    public static final int VIGNTTE = 102;
    public static final int FRAME = 103;
    public static final int STICKER = 105;
    public static final int STICKER2 = 106;
    public static final int ANGLE = 200;
    public static final int CROP = 201;


    /**
     * Values stored as sub-menu button tags by toggleSubMenu and switched on in onClick. They must
     * stay distinct because one button can carry any of them, depending on which parent menu
     * opened it.
     */
    private static final int SUB_MENU_ADJUST1 = 0;
    private static final int SUB_MENU_ADJUST2 = 1;
    private static final int SUB_MENU_CROP = 2;
    private static final int SUB_MENU_ROTATE = 3;
    private static final int SUB_MENU_ROTATE_90 = 4;
    private static final int SUB_MENU_FLIP = 5;
    private static final int SUB_MENU_STICKER1 = 6;
    private static final int SUB_MENU_STICKER2 = 7;

    /**
     * EXTRA_ORIGINAL_PICTURE is read from the fragment arguments and is also the key used to pass
     * the original path to the crop and angle activities.
     */
    public static final String ARG_PLANET_NUMBER = "planet_number";
    public static final String EXTRA_TAKE_PICTURE = "TAKE_PICTURE";
    public static final String EXTRA_ORIGINAL_PICTURE = "ORIGINAL_PICTURE";
    public static final String EXTRA_CROP_PICTURE = "CROP_PICTURE";
    public static final String EXTRA_FLIP = "FLIP";
    public static final String EXTRA_ANGLE_ROTATION = "ANGLE_ROTATION";
    public static final String EXTRA_ORIGINAL_PICTURE_ROTATION = "EXTRA_ORIGINAL_PICTURE_ROTATION";

    private View rootView;

    ImageView drawerImage;
    ImageView shareImage;
    ImageView resetImage;

    CustomTypefaceTextView filterButton;
    CustomTypefaceTextView adjustButton;
    CustomTypefaceTextView frameButton;
    CustomTypefaceTextView cropButton;
    CustomTypefaceTextView stickerButton;

    ZoomAndCropImageView cropImageView;
    ZoomAndCropImageView cropImageViewOrigin;


    private String picturePath;

    /**
     * A final field with a literal initializer is a compile-time constant, which lets it serve as
     * a case label in onActivityResult.
     */
    private final int shareRequestCode = 302;

    // for TEST
    private ImageView testImageView = null;
    private ImageView testImageView2 = null;


    View subMenuLayout;
    private LinearLayout bottomMenuLayout;


    ImageButton subMenu1Button;
    ImageButton subMenu2Button;
    ImageButton subMenu3Button;
    ImageButton subMenu4Button;

    /**
     * Pixel height of the open sub-menu, set in onCreateView from 60 dp. The open and close height
     * animations run between 0 and this value.
     */
    private int subMenuHeight = 0;

    View dialogLayout;
    private CustomTypefaceButton dialogButton;
    private ImageView dialogDivider;
    private CustomTypefaceButton dialogButton2;
    private CustomTypefaceTextView dialogText;

    /**
     * Both path fields are set from the same argument. originalPath is what crop and angle
     * receive, so those activities start from the file on disk rather than the current bitmap.
     */
    private String originalPath = "";
    /**
     * Forwarded to CropActivity together with flipped, which each flip tap toggles. The angle
     * activity receives angleRotation but always a false flip.
     */
    private float angleRotation = 0;
    private boolean flipped = false;


    /**
     * Snapshot of hasEdits, taken each time exitEditor runs.
     */
    private boolean hasUnsavedEdits = false;
    private RelativeLayout guidePopup = null;
    private ImageView guideCloseButton = null;

    /**
     * Bound to the main looper. It receives an empty message 400 ms after each rotate-90 or flip
     * tap, both of which first make the reset and sub-menu buttons unclickable.
     */
    private Handler handler = new EnableClickHandler(this, Looper.getMainLooper());
    /**
     * Resource id of the parent toolbar button whose sub-menu is open, or -1 for none. The "> 0"
     * checks rely on resource ids being positive.
     */
    private int openedMenuId = -1;
    /**
     * Set true here only when a close animation starts. While it is true, onClick returns early
     * and handleBackPress consumes the back press.
     */
    boolean animating = false;

    public EditFragment() {
        super();
    }

    /**
     * Finishes the host with a toast if the picture file was deleted while the fragment was
     * paused, rather than editing a missing file. An empty path skips the check, and the drawer is
     * closed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        FragmentNavigator.closeDrawer(getActivity());

        if (!TextUtils.isEmpty(picturePath)) {
            File original = new File(picturePath);
            if (!original.exists()) {
                if (getActivity() != null) {
                    ToastHelper.show(getActivity(),
                            getString(R.string.msg_err_image_removed), Toast.LENGTH_SHORT);
                    getActivity().finish();
                }

            }

        }
    }


    /**
     * Checks in priority order and returns true when it consumes the press. A running animation
     * swallows the press, an open sub-menu is closed, and a visible exit dialog is dismissed and
     * logged as a "NO" answer. Otherwise, if there are edits, exitEditor shows the confirmation.
     * When none of these apply it returns false, so the host handles back itself.
     */
    public boolean handleBackPress() {
        boolean handled = false;
        if (animating) {
            handled = true;
        } else if (subMenuLayout.getVisibility() == View.VISIBLE && openedMenuId > 0) {
            toggleSubMenu(openedMenuId);
            handled = true;
        } else if (dialogLayout.getVisibility() == View.VISIBLE) {
            ((KiwiCameraApplication) getActivity().getApplication()).getTracker()
                    .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Main")
                            .setAction("Stop Editing").setLabel("NO").build());
            dialogLayout.setVisibility(View.GONE);
            handled = true;
        } else if (hasEdits()) {
            exitEditor();
            handled = true;
        }

        return handled;
    }

    /**
     * Looks up and wires every view, sizes the sub-menu, prepares the two-button exit dialog,
     * decides whether to show the guide, and logs an analytics screen view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_fragment, container, false);

        drawerImage = (ImageView) rootView.findViewById(R.id.drawer_image_view);
        shareImage = (ImageView) rootView.findViewById(R.id.share_image_view);
        resetImage = (ImageView) rootView.findViewById(R.id.reset_image);

        LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resetImage.setLayoutParams(imageLayoutParam);
        resetImage.setVisibility(View.VISIBLE);
        resetImage.setImageResource(R.drawable.btn_edit_reset);
        resetImage.setOnClickListener(this);
        // Reset starts disabled because no edit exists yet; it is enabled only when an edit marks
        // cropImageView.
        setResetEnabled(false);
        drawerImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        subMenuLayout = rootView.findViewById(R.id.sub_menu_layout);


        bottomMenuLayout = (LinearLayout) rootView.findViewById(R.id.llo_bottom_menu);
        filterButton = (CustomTypefaceTextView) rootView.findViewById(R.id.filter_button);
        adjustButton = (CustomTypefaceTextView) rootView.findViewById(R.id.adjust_button);
        frameButton = (CustomTypefaceTextView) rootView.findViewById(R.id.frame_button);
        cropButton = (CustomTypefaceTextView) rootView.findViewById(R.id.crop_button);
        stickerButton = (CustomTypefaceTextView) rootView.findViewById(R.id.sticker_button);

        cropImageView = (ZoomAndCropImageView) rootView.findViewById(R.id.crop_image_view);

        cropImageViewOrigin = (ZoomAndCropImageView) rootView.findViewById(R.id.crop_image_view_origin);
        // The original-image view stays hidden until onTouch reveals it during a press.
        cropImageViewOrigin.setVisibility(View.INVISIBLE);


        // Only the edited view listens to touches, so pressing it swaps in the original view
        // underneath.
        cropImageView.setOnTouchListener(this);
        cropImageView.setImageRatio(0);
        cropImageView.setGestureEnabled(4);

        cropImageViewOrigin.setImageRatio(0);
        cropImageViewOrigin.setGestureEnabled(4);

        testImageView = (ImageView) rootView.findViewById(R.id.imgViewTest);
        testImageView2 = (ImageView) rootView.findViewById(R.id.imgViewTest2);
        testImageView.setVisibility(View.INVISIBLE);
        testImageView2.setVisibility(View.INVISIBLE);


        subMenu1Button = (ImageButton) subMenuLayout.findViewById(R.id.sub_menu1_button);
        subMenu2Button = (ImageButton) subMenuLayout.findViewById(R.id.sub_menu2_button);
        subMenu3Button = (ImageButton) subMenuLayout.findViewById(R.id.sub_menu3_button);
        subMenu4Button = (ImageButton) subMenuLayout.findViewById(R.id.sub_menu4_button);


        bottomMenuLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);

        subMenu1Button.setOnClickListener(this);
        subMenu2Button.setOnClickListener(this);
        subMenu3Button.setOnClickListener(this);
        subMenu4Button.setOnClickListener(this);

        subMenu1Button.setOnClickListener(this);
        subMenu2Button.setOnClickListener(this);
        subMenu3Button.setOnClickListener(this);
        subMenu4Button.setOnClickListener(this);

        float density = getActivity().getResources().getDisplayMetrics().density;
        // 60 dp converted to pixels: 120 at density 2.0, 180 at density 3.0.
        subMenuHeight = (int) (60 * density);

        dialogLayout = rootView.findViewById(R.id.kiwi_common_dialog_layout);
        dialogButton = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button);
        dialogDivider = (ImageView) rootView.findViewById(R.id.vertical_line_1);
        dialogButton2 = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button2);
        dialogDivider.setVisibility(View.VISIBLE);
        dialogButton2.setVisibility(View.VISIBLE);
        dialogText = (CustomTypefaceTextView) rootView.findViewById(R.id.common_dlg_text_contents);
        // make dialog not clickable
        dialogLayout.setOnClickListener(new EmptyClickListener(this));
        // The blocking layer swallows taps outside the buttons, and with sound effects off those
        // swallowed taps make no click sound.
        dialogLayout.setSoundEffectsEnabled(false);
        // Labels are filled in by exitEditor: dialogButton shows the OK string and dialogButton2
        // the cancel string.
        dialogButton.setOnClickListener(
                new StopEditYesClickListener(this)
        );

        dialogButton2.setOnClickListener(
                new StopEditNoClickListener(this)
        );

        guidePopup = (RelativeLayout) rootView.findViewById(R.id.layout_guide_pop_01);
        guidePopup.setVisibility(View.INVISIBLE);

        guideCloseButton = (ImageView) rootView.findViewById(R.id.imageGuideClose);
        guideCloseButton.setVisibility(View.INVISIBLE);
        // The guide appears only when nothing has been stored under its preference key.
        showGuideIfNeeded();

        com.google.android.gms.analytics.Tracker tracker = ((KiwiCameraApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Edit Main Screen");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        return rootView;
    }

    /**
     * Loading waits for the activity, because the load task needs getActivity for AppSettings and
     * the UI thread. Passing true lets the just-captured toast appear.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadOriginalPicture(true);
    }

    /**
     * Reads the path from the arguments and starts LoadImageTask; with no arguments nothing loads.
     * Reset calls this with false, so the capture toast shows only on the first launch.
     */
    private void loadOriginalPicture(boolean firstLaunch) {
        // Extract the Image path

        if (getArguments() != null) {
            picturePath = getArguments().getString(EXTRA_ORIGINAL_PICTURE);
            originalPath = getArguments().getString(EXTRA_ORIGINAL_PICTURE);
            boolean isTakePicture = getArguments().getBoolean(EXTRA_TAKE_PICTURE, false);
            if (isTakePicture && firstLaunch) {
                ToastHelper.show(getActivity(), getString(R.string.collage_complete_msg), Toast.LENGTH_SHORT);
            }
            TaskExecutor.getInstance().execute(new LoadImageTask());
        }
    }

    @Override
    public void onClick(View v) {
        if (animating || animating) {
            return;
        }
        switch (v.getId()) {
            case R.id.reset_image:
                ((KiwiCameraApplication) getActivity().getApplication()).getTracker()
                        .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Edit_Main")
                                .setAction("Reset").build());
                // Reset reloads the file from disk, which replaces the BitmapHolder content, then
                // clears the edit tag so hasEdits turns false.
                loadOriginalPicture(false);
                cropImageView.setTag("");
                setResetEnabled(false);

                break;

            case R.id.share_image_view:

                Intent intent = new Intent(getActivity(), SaveShareMenuActivity.class);
                Bundle b = new Bundle();
                // IS_EDIT tells the share screen whether the shown image differs from the file on
                // disk.
                if (hasEdits()) {
                    b.putBoolean("IS_EDIT", true);
                } else {
                    b.putBoolean("IS_EDIT", false);
                }

                // The watermark flag comes from the application's package check for single edit.
                b.putBoolean("IS_WATER_MARK", ((KiwiCameraApplication) getActivity().getApplication()).isCameraPackage("single_edit"));
                b.putString("EXTRA_FROM_ACTIVITY", EditActivity.class.getSimpleName());
                intent.putExtras(b);
                startActivityForResult(intent, shareRequestCode);

                // Hidden while the share screen is open. onActivityResult shows them again
                // whatever the result code.
                drawerImage.setVisibility(View.INVISIBLE);
                shareImage.setVisibility(View.INVISIBLE);

                break;

            case R.id.drawer_image_view:
                exitEditor();
                break;


            case R.id.llo_bottom_menu:
                // Tapping the toolbar background closes an open sub-menu.
                if (subMenuLayout.getVisibility() == View.VISIBLE && openedMenuId > 0) {
                    toggleSubMenu(openedMenuId);
                }
                break;

            case R.id.layout_guide_pop_01:
                guidePopup.setVisibility(View.INVISIBLE);
                setGuideShown("show");
                break;

            case R.id.filter_button:
                // The filter, frame and sticker screens get empty bundles; their outcome comes
                // back only through BitmapHolder and the result code.
                Intent filterIntent = new Intent(getActivity(), FilterSelectActivity.class);
                Bundle b2 = new Bundle();

                filterIntent.putExtras(b2);
                startActivityForResult(filterIntent, FILTER);
                break;

            case R.id.adjust_button:
                toggleSubMenu(v.getId());
                break;

            case R.id.frame_button:
                Intent frameIntent = new Intent(getActivity(), FrameSelectActivity.class);
                Bundle b3 = new Bundle();

                frameIntent.putExtras(b3);
                startActivityForResult(frameIntent, FRAME);
                break;

            case R.id.crop_button:
                toggleSubMenu(v.getId());
                break;

            case R.id.sticker_button:
                toggleSubMenu(v.getId());
                break;

            case R.id.sub_menu1_button:
                // The tag written by toggleSubMenu picks the action, so this button means
                // vignette, crop or sticker depending on which parent menu opened it. The cast
                // unboxes the Integer tag.
                Log.d("KNE", subMenu1Button.getTag().toString() + "");
                switch ((int) subMenu1Button.getTag()) {
                    case SUB_MENU_ADJUST1:
                        Intent vignetteIntent = new Intent(getActivity(), VignetteActivity.class);
                        startActivityForResult(vignetteIntent, VIGNTTE);
                        break;
                    case SUB_MENU_CROP:
                        startCropActivity();
                        break;
                    case SUB_MENU_STICKER1:
                        Intent StickerIntent = new Intent(getActivity(), StickerSelectActivity.class);
                        Bundle b4 = new Bundle();
                        StickerIntent.putExtras(b4);
                        startActivityForResult(StickerIntent, STICKER);
                        break;
                }
                break;

            case R.id.sub_menu2_button:
                Log.d("KNE", subMenu2Button.getTag().toString() + "");
                switch ((int) subMenu2Button.getTag()) {
                    case SUB_MENU_ADJUST2:
                        Intent tiltShiftIntent = new Intent(getActivity(), TiltShiftActivity.class);
                        startActivityForResult(tiltShiftIntent, TILTSHIFT);

                        break;
                    case SUB_MENU_ROTATE:
                        Intent angleIntent = new Intent(getActivity(), AngleActivity.class);
                        // Angle editing starts from the original file, with file rotation 0, the
                        // current angleRotation and no flip.
                        angleIntent.putExtra(EXTRA_ORIGINAL_PICTURE, originalPath);
                        angleIntent.putExtra(EXTRA_ORIGINAL_PICTURE_ROTATION, 0);
                        angleIntent.putExtra(EXTRA_ANGLE_ROTATION, angleRotation);
                        angleIntent.putExtra(EXTRA_FLIP, false);
                        startActivityForResult(angleIntent, ANGLE);
                        break;
                    case SUB_MENU_STICKER2:
                        Intent StickerIntent = new Intent(getActivity(), TextSelectActivity.class);
                        Bundle b4 = new Bundle();
                        StickerIntent.putExtras(b4);
                        startActivityForResult(StickerIntent, STICKER2);
                        break;

                }
                break;

            case R.id.sub_menu3_button:
                Log.d("KNE", subMenu3Button.getTag().toString() + "");
                switch ((int) subMenu3Button.getTag()) {
                    case SUB_MENU_ROTATE_90:
                        // Buttons are made unclickable before the bitmap work, so a second tap
                        // cannot start an overlapping rotation.
                        resetImage.setClickable(false);
                        subMenu1Button.setClickable(false);
                        subMenu2Button.setClickable(false);
                        subMenu3Button.setClickable(false);
                        subMenu4Button.setClickable(false);
                        // The crop size is the longer side of the view; a 1080x1440 view gives
                        // 1440.
                        int cropImageViewSize = Math.max(cropImageView.getWidth(), cropImageView.getHeight());
                        try {
                            cropImageView.prepareRotate();

                            Bitmap testBitmap = cropImageView.getCroppedBitmap(cropImageViewSize);
                            Matrix matrix = new Matrix();
                            // The applied rotation is 90 plus the view's current rotation: 0 gives
                            // 90, and 90 gives 180. The first branch is the same sum with zero.
                            if (cropImageView.getRotation() == 0) {
                                matrix.postRotate(90);
                            } else {
                                matrix.postRotate(90 + cropImageView.getRotation());
                            }
                            Bitmap rotateBM = Bitmap.createBitmap(testBitmap, 0, 0, testBitmap.getWidth(), testBitmap.getHeight(), matrix, true); //rotating bitmap
                            // This branch only stores the rotated bitmap in BitmapHolder;
                            // cropImageView is not handed it here.
                            BitmapHolder.getInstance().setBitmap(rotateBM);

                            // Marks the image as edited. This is skipped when an
                            // IllegalArgumentException, which Bitmap.createBitmap throws for a
                            // non-positive size, jumps to the catch.
                            cropImageView.setTag("edit");
                            setResetEnabled(true);
                        } catch (IllegalArgumentException e) {

                        }

                        // Posted whether or not the rotation succeeded.
                        Message msg = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        handler.sendMessageDelayed(msg, 400);
                        break;
                }
                break;

            case R.id.sub_menu4_button:
                switch ((int) subMenu4Button.getTag()) {
                    case SUB_MENU_FLIP:

                        resetImage.setClickable(false);
                        subMenu1Button.setClickable(false);
                        subMenu2Button.setClickable(false);
                        subMenu3Button.setClickable(false);
                        subMenu4Button.setClickable(false);

                        try {
                            // Toggles, so two flips return flipped to false. CropActivity later
                            // receives this value.
                            if (flipped) {
                                flipped = false;
                            } else {
                                flipped = true;
                            }

                            cropImageView.prepareFlip();
                            int cropImageViewSize1 = Math.max(cropImageView.getWidth(), cropImageView.getHeight());
                            Bitmap testBitmap = cropImageView.getCroppedBitmap(cropImageViewSize1);
                            // testImageView stays invisible. The bitmap is set on it and read back
                            // from its drawable, and setRotation turns only the view, not the
                            // pixels.
                            testImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            testImageView.setRotation(90 + cropImageView.getRotation());
                            testImageView.setImageBitmap(testBitmap);

                            Bitmap realBitmapConvert = ((BitmapDrawable) testImageView.getDrawable()).getBitmap();

                            testImageView.setVisibility(View.INVISIBLE);
                            testImageView2.setVisibility(View.INVISIBLE);

                            Matrix matrix = new Matrix();
                            // Rotates by the view's current rotation, so at rotation 0 the bitmap
                            // is copied unrotated.
                            matrix.postRotate(0 + cropImageView.getRotation());


                            Bitmap rotateBM = Bitmap.createBitmap(realBitmapConvert, 0, 0, realBitmapConvert.getWidth(), realBitmapConvert.getHeight(), matrix, true);  //rotating bitmap
                            BitmapHolder.getInstance().setBitmap(rotateBM);

                            // Unlike rotate-90, this branch also pushes the result into
                            // cropImageView and refreshes it.
                            cropImageView.setImageBitmap(BitmapHolder.getInstance().getBitmap());
                            cropImageView.refreshImage();

                            cropImageView.setTag("edit");
                            setResetEnabled(true);
                        } catch (IllegalArgumentException e) {

                        }

                        Message msg = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        handler.sendMessageDelayed(msg, 400);

                        break;
                }
                break;
        }
    }

    /**
     * Opens the sub-menu for parent if it is hidden; otherwise it closes whichever menu is open.
     * Opening disables the toolbar buttons that would collide with the menu and records
     * openedMenuId, and closing re-enables them. In both directions it re-tags the sub-menu
     * buttons and starts three 250 ms shift animations. The close targets are the negation of the
     * open ones: adjust opens with -41, 74, 182 dp and closes with 41, -74, -182.
     */
    private void toggleSubMenu(int parent) {

        int toolbarShiftSize = 0;
        int stikcerShiftSize = 0;
        int buttonShiftSize = 0;
        if (subMenuLayout.getVisibility() == View.VISIBLE) {
            animating = true;
            //close menu
            if (openedMenuId > 0) {
                // When closing, the open menu overrides the passed id, so a tap on another parent
                // or on the toolbar background reverts the menu actually open.
                parent = openedMenuId;
            }

            ValueAnimator closeSubMenuAnimator = ValueAnimator.ofInt(subMenuHeight, 0);
            closeSubMenuAnimator.setDuration(250);
            closeSubMenuAnimator.addUpdateListener(new PanelHeightAnimListener(this));
            closeSubMenuAnimator.addListener(new SubMenuCloseListener(this));
            closeSubMenuAnimator.start();

            if (parent == R.id.adjust_button) {
                adjustButton.setSelected(false);

                toolbarShiftSize = 41;
                stikcerShiftSize = -74;
                buttonShiftSize = -182;

                filterButton.setClickable(true);
                // Closing restores the normal color state list, replacing the fixed gray that
                // opening set.
                filterButton.setTextColor(getResources().getColorStateList(R.drawable.text_color_a8a9a9));
                frameButton.setClickable(true);
                frameButton.setTextColor(getResources().getColorStateList(R.drawable.text_color_a8a9a9));


            } else if (parent == R.id.crop_button) {
                cropButton.setSelected(false);

                toolbarShiftSize = 177;
                stikcerShiftSize = 65;
                buttonShiftSize = -52;

                frameButton.setClickable(true);
                frameButton.setTextColor(getResources().getColorStateList(R.drawable.text_color_a8a9a9));
                stickerButton.setClickable(true);
                stickerButton.setTextColor(getResources().getColorStateList(R.drawable.text_color_a8a9a9));

            } else if (parent == R.id.sticker_button) {
                stickerButton.setSelected(false);

                toolbarShiftSize = 240;
                stikcerShiftSize = 135;
                buttonShiftSize = 0;

                cropButton.setClickable(true);
                cropButton.setTextColor(getResources().getColorStateList(R.drawable.text_color_a8a9a9));
            }
        } else {
            hideGuide();
            // Made visible before the height animation, which grows from 0 to subMenuHeight.
            subMenuLayout.setVisibility(View.VISIBLE);
            ValueAnimator openSubMenuAnimator = ValueAnimator.ofInt(0, subMenuHeight);
            openSubMenuAnimator.setDuration(250);
            openSubMenuAnimator.addUpdateListener(new PanelHeightAnimListenerAlt(this));
            openSubMenuAnimator.start();

            if (parent == R.id.adjust_button) {
                adjustButton.setSelected(true);

                toolbarShiftSize = -41;
                stikcerShiftSize = 74;
                buttonShiftSize = 182;

                filterButton.setClickable(false);
                filterButton.setTextColor(Color.parseColor("#ffa8a9a9"));
                frameButton.setClickable(false);
                frameButton.setTextColor(Color.parseColor("#ffa8a9a9"));

                // Recorded so the next toggle, toolbar tap or back press closes this same menu.
                openedMenuId = R.id.adjust_button;
            } else if (parent == R.id.crop_button) {
                cropButton.setSelected(true);

                toolbarShiftSize = -177;
                stikcerShiftSize = -65;
                buttonShiftSize = 52;

                frameButton.setClickable(false);
                stickerButton.setClickable(false);
                frameButton.setTextColor(Color.parseColor("#ffa8a9a9"));
                stickerButton.setTextColor(Color.parseColor("#ffa8a9a9"));

                openedMenuId = R.id.crop_button;
            } else if (parent == R.id.sticker_button) {
                stickerButton.setSelected(true);

                toolbarShiftSize = -240;
                stikcerShiftSize = -135;
                buttonShiftSize = 0;

                cropButton.setClickable(false);
                cropButton.setTextColor(Color.parseColor("#ffa8a9a9"));

                openedMenuId = R.id.sticker_button;
            }
        }


        // Runs for closes as well, writing the same parent's images, tags and visibilities again.
        switch (parent) {
            case R.id.adjust_button:

                subMenu1Button.setImageResource(R.drawable.btn_edit_overlay_vinette);
                subMenu2Button.setImageResource(R.drawable.btn_edit_overlay_tiltshift);

                subMenu1Button.setTag(SUB_MENU_ADJUST1);
                subMenu2Button.setTag(SUB_MENU_ADJUST2);

                subMenu1Button.setVisibility(View.VISIBLE);
                subMenu2Button.setVisibility(View.VISIBLE);
                subMenu3Button.setVisibility(View.GONE);
                subMenu4Button.setVisibility(View.GONE);
                break;


            case R.id.crop_button:
                subMenu1Button.setImageResource(R.drawable.btn_edit_crop_crop);
                subMenu2Button.setImageResource(R.drawable.btn_edit_crop_rotate);
                subMenu3Button.setImageResource(R.drawable.btn_edit_crop_rotate90);
                subMenu4Button.setImageResource(R.drawable.btn_edit_crop_flip);

                subMenu1Button.setTag(SUB_MENU_CROP);
                subMenu2Button.setTag(SUB_MENU_ROTATE);
                subMenu3Button.setTag(SUB_MENU_ROTATE_90);
                subMenu4Button.setTag(SUB_MENU_FLIP);

                subMenu1Button.setVisibility(View.VISIBLE);
                subMenu2Button.setVisibility(View.VISIBLE);
                subMenu3Button.setVisibility(View.VISIBLE);
                subMenu4Button.setVisibility(View.VISIBLE);
                break;


            case R.id.sticker_button:
                subMenu1Button.setImageResource(R.drawable.btn_edit_sticker_sticker);
                subMenu2Button.setImageResource(R.drawable.btn_edit_sticker_text);

                subMenu1Button.setTag(SUB_MENU_STICKER1);
                subMenu2Button.setTag(SUB_MENU_STICKER2);

                subMenu1Button.setVisibility(View.VISIBLE);
                subMenu2Button.setVisibility(View.VISIBLE);
                subMenu3Button.setVisibility(View.GONE);
                subMenu4Button.setVisibility(View.GONE);
                break;
        }

        float density = getActivity().getResources().getDisplayMetrics().density;
        // Targets are in dp, scaled to pixels: at density 3.0 the adjust opening toolbar shift is
        // -41 * 3 = -123 px. A zero target, such as the sticker button shift, animates from 0 to
        // 0.
        ValueAnimator openSubMenuAnimator = ValueAnimator.ofInt(0, (int) (toolbarShiftSize * density));
        openSubMenuAnimator.setDuration(250);
        openSubMenuAnimator.addUpdateListener(new ToolbarShiftAnimListener(this, parent));

        ValueAnimator openSubMenuAnimator2 = ValueAnimator.ofInt(0, (int) (stikcerShiftSize * density));
        openSubMenuAnimator2.setDuration(250);
        openSubMenuAnimator2.addUpdateListener(new StickerShiftAnimListener(this, parent));

        ValueAnimator openSubMenuAnimator3 = ValueAnimator.ofInt(0, (int) (buttonShiftSize * density));
        openSubMenuAnimator3.setDuration(250);
        openSubMenuAnimator3.addUpdateListener(new ButtonShiftAnimListener(this, parent));

        openSubMenuAnimator.start();
        openSubMenuAnimator2.start();
        openSubMenuAnimator3.start();
    }

    /**
     * Hands the save to TaskExecutor and returns at once; the result is reported by toast.
     */
    private void saveEditedImage() {
        TaskExecutor.getInstance().execute(new SaveImageTask());
    }

    /**
     * Writes the current BitmapHolder bitmap as a JPEG through FileManager and requests a media
     * scan of the new file. It then clears the edit tag, so later exits skip the confirmation. Any
     * exception is logged and reported with a toast instead.
     */
    class SaveImageTask extends IdentityKey {
        final EditFragment fragment = EditFragment.this;
        public SaveImageTask() {
            super(-1);
        }

        @Override
        public void run() {
            Bitmap croppedImage = BitmapHolder.getInstance().getBitmap();
            // getActivity is read once here. The null checks gate only the toasts posted back to
            // the UI thread.
            final Activity activity = getActivity();
            try {
                String filepath = FileManager.getInstance(activity).saveBitmap(croppedImage, Bitmap.CompressFormat.JPEG);
                FileManager.getInstance(activity).scanMediaFile(filepath);

                cropImageView.setTag("");

                if (activity != null) {
                    activity.runOnUiThread(new CollageCompleteToastRunnable(this));
                }
            } catch (Exception e) {
                AppLog.e(TAG, "save Fail");
                if (activity != null) {
                    activity.runOnUiThread(new SaveFailToastRunnable(this));
                }
            }
        }
    }

    /**
     * Decodes picturePath scaled to the edit resolution from AppSettings, stores the result in
     * BitmapHolder and posts ShowFilteredImageRunnable to show it. A null decode finishes the host
     * activity. An IOException is only logged, which leaves whatever image was already on screen.
     */
    class LoadImageTask extends IdentityKey {
        final EditFragment fragment = EditFragment.this;
        public LoadImageTask() {
            super(-1);
        }

        @Override
        public void run() {
            final Activity activity = getActivity();
            // A detached fragment has no activity for settings or the UI thread, so loading stops.
            if (activity == null) {
                return;
            }
            try {
                final Bitmap bm = ImageLoader.loadScaledBitmap(picturePath,
                        AppSettings.getInstance(activity).getEditResolution(), Bitmap.Config.ARGB_8888);
                if (bm != null) {
                    // Stored before display, so a save with no later edit writes this freshly
                    // loaded bitmap.
                    BitmapHolder.getInstance().setBitmap(bm);
                    activity.runOnUiThread(new ShowFilteredImageRunnable(this, bm));
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }

                }
            } catch (IOException e) {
                AppLog.error(TAG, "Decode image failed", e);
            }
        }
    }

    /**
     * Every editor code takes the new image from BitmapHolder rather than from data, marks it
     * edited and enables reset; cancelled results leave the view untouched. For sharing, only a
     * user_click of "save_gallery" triggers a save, and the hidden top icons come back for any
     * outcome.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
            case FILTER:
            case TILTSHIFT:
            case VIGNTTE:
            case FRAME:
            case STICKER:
            case STICKER2:
            case CROP:
            case ANGLE:
                if (resultCode == Activity.RESULT_OK) {
                    cropImageView.setImageBitmap(BitmapHolder.getInstance().getBitmap());
                    cropImageView.refreshImage();
                    cropImageView.setTag("edit");
                    setResetEnabled(true);
                }
                break;

            case shareRequestCode:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String userClick = data.getStringExtra("user_click");

                    if (!TextUtils.isEmpty(userClick) && userClick.compareTo("save_gallery") == 0) {
                        saveEditedImage();
                    }
                }

                drawerImage.setVisibility(View.VISIBLE);
                shareImage.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Crop works from originalPath with file rotation 0, the stored angle and the current flip
     * state.
     */
    public void startCropActivity() {
        Intent intent = null;
        intent = new Intent(this.getActivity(), CropActivity.class);

        intent.putExtra(EXTRA_ORIGINAL_PICTURE, originalPath);
        intent.putExtra(EXTRA_ORIGINAL_PICTURE_ROTATION, 0);
        intent.putExtra(EXTRA_ANGLE_ROTATION, angleRotation);
        intent.putExtra(EXTRA_FLIP, flipped); // flip
        startActivityForResult(intent, CROP);
    }

    private void setResetEnabled(boolean enabled) {
        resetImage.setEnabled(enabled);
    }

    /**
     * True only while the cropImageView tag is a non-empty string. A tag that was never set
     * (null), or the "" written by reset and save, means no edits.
     */
    private boolean hasEdits() {
        String tag = (String) cropImageView.getTag();
        return !TextUtils.isEmpty(tag);
    }

    /**
     * With unsaved edits, it fills in and shows the confirmation dialog instead of leaving.
     * Otherwise a MainActivity host switches back to CameraFragment and any other host finishes.
     */
    private void exitEditor() {
        hasUnsavedEdits = hasEdits();
        // ask for confirmation when there are unsaved edits
        if (hasUnsavedEdits) {
            String exitMessage = getString(R.string.msg_img_edit_quit_confirm);
            String confirm = getString(R.string.popup_ok);
            String cancel = getString(R.string.popup_cancel);
            dialogText.setText(exitMessage);
            dialogButton.setText(confirm);
            dialogButton2.setText(cancel);
            dialogLayout.setVisibility(View.VISIBLE);
        } else {
            Activity activity = getActivity();
            if (activity != null && activity instanceof MainActivity) {
                FragmentNavigator.showFragment(getActivity(), "CameraFragment", null);
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Press-and-hold comparison: while a finger is down, the original view replaces the edited
     * one, and the press also hides the guide and records it as seen. Returning true on
     * ACTION_DOWN keeps the rest of the gesture coming to this listener. Release, cancel, outside
     * and hover-exit swap the views back.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int motionAction = event.getAction();

        switch (motionAction) {
            case MotionEvent.ACTION_DOWN:
                cropImageViewOrigin.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.INVISIBLE);
                guidePopup.setVisibility(View.INVISIBLE);
                setGuideShown("show");
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_UP:
                cropImageViewOrigin.setVisibility(View.INVISIBLE);
                cropImageView.setVisibility(View.VISIBLE);
                return false;
        }
        return false;
    }

    /**
     * Shows the guide when its stored value is null or empty, that is, when it has never been
     * dismissed.
     */
    final void showGuideIfNeeded() {
        boolean different = TextUtils.isEmpty(readGuideState());
        if (different) {
            guidePopup.setVisibility(View.VISIBLE);
        }
    }

    private void hideGuide() {
        guidePopup.setVisibility(View.INVISIBLE);
    }

    /**
     * getPreferences(0) opens the activity's private preferences. The result is null until
     * setGuideShown stores a value.
     */
    private String readGuideState() {
        SharedPreferences prefs = getActivity().getPreferences(0);
        String isHidden = prefs.getString("_is_original_guide_", null);
        return isHidden;
    }

    /**
     * Empty values are ignored so they cannot mark the guide as seen, and commit writes
     * synchronously.
     */
    private void setGuideShown(String value) {
        if (!TextUtils.isEmpty(value)) {
            SharedPreferences.Editor editor = getActivity().getPreferences(0).edit();
            editor.putString("_is_original_guide_", value);
            editor.commit();
        }
    }


}
