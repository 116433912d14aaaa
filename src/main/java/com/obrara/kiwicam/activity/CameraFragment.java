/*
 * Runs the live camera screen: it builds the controls, opens and previews the camera through
 * CameraManager, and turns taps, swipes, pinches and menu choices into filter, zoom, focus, flash,
 * timer and capture actions. onCreateView creates the controller and restores saved settings,
 * onResume opens the camera and applies the current filter, and onPause or a destroyed surface
 * stops the preview and releases the camera. filterPackIndex and filterItemIndex name the active
 * filter and are shared by swipe, list and result handling; applyFilter turns them into a renderer
 * filter and persists them. PictureSaveTask filters, watermarks and saves captured data while the
 * capturing flag blocks another shot, and GalleryLoadTask fills the recent-photo thumbnail.
 */
package com.obrara.kiwicam.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.filter.FilterPack;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.imageframework.util.WatermarkUtil;
import com.obrara.imageframework.util.key.IdentityKey;
import com.obrara.imageframework.view.CameraFilterView;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.BaseFragment;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.camera.CameraManager;
import com.obrara.kiwicam.camera.LocationReceiver;
import com.obrara.kiwicam.base.AppLog;
import com.obrara.kiwicam.media.MediaStoreQuery;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.kiwicam.view.CircleListView;
import com.obrara.kiwicam.view.CircleRotateImageView;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.IndicatorView;
import com.obrara.kiwicam.view.PopupView;
import com.obrara.kiwicam.view.RotateImageView;
import com.obrara.kiwicam.view.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CameraFragment extends BaseFragment implements TextureView.SurfaceTextureListener, View.OnClickListener,
		View.OnTouchListener {
	public static final String CameraFragment = "CameraFragment";

	/**
	 * Columns read for each image in GalleryLoadTask; they are looked up by name with
	 * getColumnIndex, so their order in the array does not matter.
	 */
	public static final String[] ORIGINAL_IMAGE_PROJECTION = { Images.Media._ID, Images.Media.DATA,
			Images.Media.DATE_TAKEN, Images.Media.TITLE, Images.Media.ORIENTATION };
	/**
	 * Columns for the first GalleryLoadTask query, which lists the buckets before each bucket is
	 * queried for its images.
	 */
	private static final String[] BUCKET_PROJECTION = { Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME };
	/**
	 * Formats DATE_TAKEN as year-month-day in the default locale for item descriptions when
	 * sortType is by time.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * True from API 19 on; it gates every decorView use, so decorView stays null below that level
	 * and hideSystemUi or restoreSystemUi must only run when this is true.
	 */
	private static final boolean SUPPORT_FULL_SCREEN_MODE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * System UI visibility flags that hideSystemUi passes unchanged to setSystemUiVisibility.
     */
    private static final int HIDE_OPTION = 3846;
	static final String TAG = CameraFragment.class.getSimpleName();
	/**
	 * Pack index used when no saved pack id and filter title match a loaded pack.
	 */
	private static final int DEFAULT_FILTER_PACKAGE_INDEX = 0;

	/**
	 * Chooses what GalleryLoadTask writes into item.description: the image title when sorting by
	 * name, the formatted date taken when sorting by time.
	 */
	private enum SortType {
		SORT_TYPE_BY_TIME, SORT_TYPE_BY_NAME
	};

	private SortType sortType = SortType.SORT_TYPE_BY_TIME;

	/**
	 * X position of timerLayout saved the first time updateCameraControls sees a positive value,
	 * so the timer menu can be shifted left when the flash button is hidden and moved back when it
	 * returns; timerLayoutXMissing records that no positive value was available yet.
	 */
	float timerLayoutOriginX = 0;
	boolean timerLayoutXMissing = false;
	TextView firstGuideText = null;
	private FrameLayout firstGuideFrame = null;
	private TextView timeFilterText = null;
	private TextView timeFilterSubText = null;
	private View timeFilterLayout;
	private RotateImageView cameraImageView;
	private RotateImageView drawerImageView;
	private RotateImageView cameraSettingImageView;
	RotateImageView flashImageView;
	RotateImageView timeImageView;
	private RotateImageView touchToggleView;
	private RotateImageView soundToggleView;
	private RotateImageView gridToggleView;
	private RotateImageView flashOffView;
	private RotateImageView flashOnView;
	private RotateImageView flashAutoView;
	private RotateImageView flashTorchView;
	RotateImageView filterPreviewView;
	private RotateImageView takePictureView;
	CircleRotateImageView previewImageView;

	private RotateImageView filterView;
	private RotateImageView timerOffView;
	private RotateImageView timer3sView;
	private RotateImageView timer5sView;
	private RotateImageView timer7sView;
	private RotateImageView exposureView;

	private RotateImageView vignetteToggle;
	private RotateImageView outfocusToggle;

	private ImageView gridOverlayView;
	private ImageView touchOverlayView;
	ImageView focusView;

	LinearLayout flashLayout;
	LinearLayout timerLayout;
	LinearLayout exposureLayout;
	RelativeLayout categoryLayout;
	LinearLayout cameraSettingLayout;
	LinearLayout categoryContainer;
	ImageView categoryPkgSelector;
	TextView timerText;
	TextView zoomText;
	TextView categoryText;

	IndicatorView indicatorView;
	View mainSettingLayout;
	PopupView infoPopupView;

	View commonDialogLayout;
	private CustomTypefaceButton commonDialogButton;
	private CustomTypefaceTextView commonDialogText;

	private SeekBar exposureSeekBar;

	private CircleListView categoryListView;

	CameraManager cameraController;
	private CameraFilterView filterFormatView;
	private TextureView previewTextureView;
	private View rootView;
	private View decorView;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector multiTouchDetector;

	Timer zoomTimer;
	TimerTask zoomTimerTask;

	Timer idleTimer;
	TimerTask idleTimerTask;

	OrientationEventListener orientationListener;

	/**
	 * Camera id; onCreateView sets it to 0 or 1 from the saved front-camera preference, and
	 * openCamera treats 0 as the back camera and any other id as the front camera.
	 */
	int cameraId = -1;
	private boolean cameraConnected = true;

	/**
	 * Self-timer delay in seconds; the timer buttons store only 0, 2, 5 or 10, and setTimerIcon
	 * has an icon only for those four values.
	 */
	int timerSeconds = 0;
	/**
	 * True until the first setSoundState call, so the sound state restored in onCreateView does
	 * not pop up the mute info; later toggles can show it.
	 */
	private boolean soundInitialized = true;
	/**
	 * Lets FilterSwipeListener move one filter per gesture: a second finger or a completed step
	 * clears it, and ACTION_UP or ACTION_CANCEL in onTouch sets it again.
	 */
	private boolean swipeEnabled = true;
	private boolean soundEnabled = false;
	private boolean gridEnabled = false;
	private boolean touchShootEnabled = false;
	private boolean vignetteEnabled = false;
	private boolean outfocusEnabled = false;
	/**
	 * Reported by sendAnalytics as Customized or Default; setting a focus area sets it and
	 * resetFocusState clears it.
	 */
	private boolean focusCustomized = false;
	private LocationReceiver locationHelper;

	/**
	 * Quarter-turn index read by rotateViews, PictureSaveTask and sendAnalytics; 1 and 3 are
	 * treated as landscape and 0 and 2 as portrait by the analytics event.
	 */
	int deviceOrientation = 0;
	/**
	 * Filled in updateCameraControls from the last value of camera param 9; PictureSaveTask uses
	 * it as the expected long side, in pixels, of a back-camera picture.
	 */
	private int sensorOrientation;
	boolean previewActive = false;
	int pendingFilterIndex = -1;
	int pendingState = 1;
	/**
	 * zoomRatio moves in steps of 0.5 from 1.0 and zoomIndex is the index findZoomIndex returned
	 * for it; both change only after setZoom succeeds, so they stay consistent with the camera.
	 */
	int zoomIndex = 0;
	double zoomRatio = 1.0f;
	float zoomScale = 1.0f;
	/**
	 * X 축의 움직임을 감지하기 위함
	 */
	int swipeDistance = 0;
	/**
	 * Set by openCamera on each successful open; PictureSaveTask uses it to pick the rotation
	 * offset for orientations 0 and 2 and beyond.
	 */
	private boolean frontCamera = false;

	private boolean saveEnabled = true;
	private float currentRotation = 0f;
	/**
	 * True while PictureSaveTask.run is working and cleared in its finally block; the shutter and
	 * touch-shoot paths start no new capture while it is set.
	 */
	private boolean capturing = false;
	private CameraManager.CameraListener cameraEventListener;
	private CircleListView.SelectionListener circleListListener;
	/**
	 * Current filter as a pack index and an item index into FilterManager's pack list; restored in
	 * onCreateView, moved by swipes, replaced by the filter preview result and applied by
	 * applyFilter.
	 */
	int filterPackIndex = DEFAULT_FILTER_PACKAGE_INDEX;
	int filterItemIndex = 0;

	/**
	 * for full screen mode
	 */
	private Integer savedSystemUiVisibility;

	int pendingSeek = 0;
	int lastSeek = 0;

	/**
	 * Request codes for startActivityForResult; being final with constant initializers they can
	 * serve as case labels, and only requestFilterPreview is handled in onActivityResult.
	 */
	public final int requestPreview = 10;
	public final int requestFilterPreview = 11;

	/**
	 * The camera and list listeners are made once per fragment instance, so each onCreateView
	 * hands the same objects to a new CameraManager and CircleListView.
	 */
	public CameraFragment() {
		super();

		cameraEventListener = new CameraEventCallback(this);
		circleListListener = new CircleItemSelectAdapter(this);
	}

	/**
	 * Posts the hide work to the UI thread, so it may be called from Timer threads; getActivity
	 * must be non-null, which holds only while the fragment is attached.
	 */
	public void hideOverlays() {
		getActivity().runOnUiThread(new TimerHideRunnable(this));
	}

	/**
	 * These handlers are created with the fragment; timerHandler receives countdownState when a
	 * countdown starts and fullScreenHandler has message 0 removed before each hideSystemUi call.
	 */
	Handler timerHandler = new CountdownHandler(this);
	Handler cameraHandler = new TimerLabelHandler(this);
	Handler shutterHandler = new FocusOutHandler(this);
	Handler filterChangeHandler = new FocusInHandler(this);
	final Handler fullScreenHandler = new CallbackHandler(this);

	/**
	 * Countdown state starts at 1 for each countdown; countdownTimer and countdownTask are
	 * replaced on each start and cancelled by back press, zoom or a new start.
	 */
	int countdownState = 1;
	Timer countdownTimer = null;
	TimerTask countdownTask = null;

	/**
	 * Acts only for countdown 0 with a timer set, restoring the label to the configured delay; for
	 * example timerSeconds 5 shows "5", and any other countdown value changes nothing.
	 */
	public void updateTimerText(final int countdown) {
		if (countdown == 0 && timerSeconds > 0) {
			timerText.setText("" + timerSeconds);
			timerText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes one layer per back press in priority order (dialog, popup, running countdown, filter
	 * or settings panel) and returns false when nothing was open so the caller can handle the
	 * press.
	 */
	public boolean handleBackPressed() {
		boolean handled = true;
		if (commonDialogLayout.getVisibility() == View.VISIBLE) {
			commonDialogLayout.setVisibility(View.GONE);
		} else if (infoPopupView.getVisibility() == View.VISIBLE) {
			infoPopupView.setVisibility(View.GONE);
		} else if (timerText.getVisibility() == View.VISIBLE && timerText.getAnimation() != null) {
			// Both the Timer and its task are cancelled so no further tick can fire after the
			// label is reset.
			if (countdownTimer != null)
				countdownTimer.cancel();
			if (countdownTask != null)
				countdownTask.cancel();
			timerText.setVisibility(View.GONE);
			// The label was just hidden, but with a timer configured this shows it again holding
			// the configured seconds instead of the last countdown digit.
			updateTimerText(0);
		} else if (filterView.isSelected() || cameraSettingLayout.getVisibility() == View.VISIBLE) {
			// Reusing the onClick cases closes the panels with the same animations and state
			// changes as tapping their buttons.
			if (filterView.isSelected()) {
				onClick(filterView);
			}
			if (cameraSettingLayout.getVisibility() == View.VISIBLE) {
				onClick(cameraSettingLayout);
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.camera_fragment, container, false);

		// Camera 1 is opened first when the front preference is saved, otherwise camera 0; the
		// camera itself opens later in onResume.
		boolean frontCameraFirst = AppSettings.getInstance(getActivity()).isFront();
		cameraId = 0;
		if (frontCameraFirst) {
			cameraId = 1;
		}

		previewTextureView = (TextureView) rootView.findViewById(R.id.preview_view);
		// onSurfaceTextureAvailable hands this texture to the controller, which needs it before
		// the preview can show.
		previewTextureView.setSurfaceTextureListener(this);

		String[] cameraTypes;
		int numCameras = Camera.getNumberOfCameras();
		cameraTypes = new String[numCameras];
		for (int i = 0; i < numCameras; i++) {
			cameraTypes[i] = "Camera " + i;
		}

		// Display size passed to the CameraManager constructor.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		filterFormatView = (CameraFilterView) rootView.findViewById(R.id.format_view);

		// A new controller is made for each view creation and gets its filter view, preview layout
		// and listener before onResume calls openCamera.
		cameraController = new CameraManager(getActivity(), metrics);
		cameraController.setFilterView(filterFormatView);
		cameraController.setPreviewView(rootView.findViewById(R.id.camera_preview_layout));
		cameraController.setListener(cameraEventListener);

		cameraImageView = (RotateImageView) rootView.findViewById(R.id.camera_image_view);
		drawerImageView = (RotateImageView) rootView.findViewById(R.id.drawer_image_view);
		cameraSettingImageView = (RotateImageView) rootView.findViewById(R.id.camera_setting_image_view);
		flashImageView = (RotateImageView) rootView.findViewById(R.id.flash_image_view);
		timeImageView = (RotateImageView) rootView.findViewById(R.id.time_image_view);

		touchToggleView = (RotateImageView) rootView.findViewById(R.id.touch_image_view);
		soundToggleView = (RotateImageView) rootView.findViewById(R.id.sound_image_view);
		gridToggleView = (RotateImageView) rootView.findViewById(R.id.grid_image_view);

		flashOffView = (RotateImageView) rootView.findViewById(R.id.flash_off_image_view);
		flashOnView = (RotateImageView) rootView.findViewById(R.id.flash_on_image_view);
		flashAutoView = (RotateImageView) rootView.findViewById(R.id.flash_auto_image_view);
		flashTorchView = (RotateImageView) rootView.findViewById(R.id.flash_torch_image_view);
		timerOffView = (RotateImageView) rootView.findViewById(R.id.timer_off_image_view);
		timer3sView = (RotateImageView) rootView.findViewById(R.id.timer_3s_image_view);
		timer5sView = (RotateImageView) rootView.findViewById(R.id.timer_5s_image_view);
		timer7sView = (RotateImageView) rootView.findViewById(R.id.timer_7s_image_view);
		exposureView = (RotateImageView) rootView.findViewById(R.id.exposure_imgae_view);

		filterView = (RotateImageView) rootView.findViewById(R.id.filter_image_view);
		gridOverlayView = (ImageView) rootView.findViewById(R.id.camera_grid_image_view);
		touchOverlayView = (ImageView) rootView.findViewById(R.id.camera_touch_image_view);
		focusView = (ImageView) rootView.findViewById(R.id.focus_image_view);

		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.bottom_controll_layout);
		// Setting any click listener makes this layout clickable, so taps on its empty area stop
		// here instead of reaching the preview beneath; sound effects are off so these taps make
		// no click sound.
		layout.setOnClickListener(new NoOpClickListener(this));
		layout.setSoundEffectsEnabled(false);

		filterPreviewView = (RotateImageView) rootView.findViewById(R.id.filter_preview_image_view);
		takePictureView = (RotateImageView) rootView.findViewById(R.id.take_image_view);
		previewImageView = (CircleRotateImageView) rootView.findViewById(R.id.preview_image_view);
		previewImageView.setOnClickListener(this);
		// The tag holds "true" or "false" as a string to record whether a thumbnail is shown;
		// onClick parses it with Boolean.valueOf and onDestroy reports when it is still "false".
		previewImageView.setTag("false");

		indicatorView = (IndicatorView) rootView.findViewById(R.id.indicator_view);

		drawerImageView.setOnClickListener(this);
		cameraImageView.setOnClickListener(this);
		cameraSettingImageView.setOnClickListener(this);
		flashImageView.setOnClickListener(this);
		timeImageView.setOnClickListener(this);

		touchToggleView.setOnClickListener(this);
		soundToggleView.setOnClickListener(this);
		gridToggleView.setOnClickListener(this);
		flashOffView.setOnClickListener(this);
		flashOnView.setOnClickListener(this);
		flashAutoView.setOnClickListener(this);
		flashTorchView.setOnClickListener(this);
		takePictureView.setOnClickListener(this);
		timerOffView.setOnClickListener(this);
		timer3sView.setOnClickListener(this);
		timer5sView.setOnClickListener(this);
		timer7sView.setOnClickListener(this);

		flashLayout = (LinearLayout) rootView.findViewById(R.id.flash_layout);
		timerLayout = (LinearLayout) rootView.findViewById(R.id.timer_layout);
		cameraSettingLayout = (LinearLayout) rootView.findViewById(R.id.camera_setting_layout);
		mainSettingLayout = (View) rootView.findViewById(R.id.camera_main_setting_layout);
		exposureLayout = (LinearLayout) rootView.findViewById(R.id.exposure_layout);

		categoryLayout = (RelativeLayout) rootView.findViewById(R.id.category_layout);
		categoryContainer = (LinearLayout) rootView.findViewById(R.id.category_layout_plus_vignette);
		// The settings layout listens to its own clicks, so tapping it runs the
		// camera_setting_layout case that closes it; it starts INVISIBLE until the settings button
		// opens it.
		cameraSettingLayout.setOnClickListener(this);
		cameraSettingLayout.setVisibility(View.INVISIBLE);

		filterView.setOnClickListener(this);
		filterView.setSelected(false);

		filterPreviewView.setVisibility(View.INVISIBLE);
		filterPreviewView.setOnClickListener(this);

		// Every touch on the filtered preview goes to onTouch, which feeds the tap, pinch and move
		// detectors.
		filterFormatView.setOnTouchListener(this);
		
		firstGuideText = (TextView) rootView.findViewById(R.id.first_guide);
		firstGuideText.setOnClickListener(this);
		firstGuideFrame = (FrameLayout) rootView.findViewById(R.id.first_guide_frame);
		timerText = (TextView) rootView.findViewById(R.id.timer_text);
		timerText.setVisibility(View.GONE);
		zoomText = (TextView) rootView.findViewById(R.id.zoom_text);
		timeFilterText = (TextView) rootView.findViewById(R.id.time_filter_text);
		timeFilterText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
		timeFilterSubText = (TextView) rootView.findViewById(R.id.time_filter_text_sub);
		timeFilterSubText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
		timeFilterLayout = (View) rootView.findViewById(R.id.time_filter_layout);
		categoryText = (TextView) rootView.findViewById(R.id.category_text);

		categoryText.setTag("invisible");
		indicatorView.setTag("invisible");

		// The three detectors are fed from onTouch: taps focus or shoot, pinches zoom, and
		// horizontal moves switch filters.
		gestureDetector = new GestureDetector(getActivity(), new TapGestureListener());
		scaleDetector = new ScaleGestureDetector(getActivity(), new ZoomGestureListener());
		multiTouchDetector = new com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector(getActivity(), new FilterSwipeListener());

		// Toggle states come back from AppSettings and are applied to the views further down.
		timerSeconds = AppSettings.getInstance(getActivity()).getTimer();
		soundEnabled = AppSettings.getInstance(getActivity()).isSound();
		gridEnabled = AppSettings.getInstance(getActivity()).isGrid();
		touchShootEnabled = AppSettings.getInstance(getActivity()).isTouch();
		// Restores the last filter by first matching the pack id and then the filter title inside
		// that pack; for example with packs [A, B], saved id B and title F2 at position 1 the
		// indexes become 1 and 1, and with no match they stay 0 and 0.
		String packId = AppSettings.getInstance(getActivity()).getLastFilterPackId();
		String filterName = AppSettings.getInstance(getActivity()).getLastFilterTitle();
		if (!TextUtils.isEmpty(packId) && !TextUtils.isEmpty(filterName)) {
			boolean found = false;
			FilterManager filterManager = FilterManager.getInstance(getActivity());
			ArrayList<FilterPack> packs = filterManager.getFilterPacks();
			// The found flag ends the outer loop and break ends the inner one, so the first match
			// wins when titles repeat.
			for (int i = 0; i < packs.size() && !found; ++i) {
				if (packs.get(i).packId.compareTo(packId) == 0) {
					for (int j = 0; j < packs.get(i).filters.size(); ++j) {
						String filterTitle = packs.get(i).filters.get(j).name;
						if (TextUtils.isEmpty(filterTitle) == false) {
							if (filterTitle.compareTo(filterName) == 0) {
								filterPackIndex = i;
								filterItemIndex = j;
								found = true;
								break;
							}
						}
					}
				}
			}
		}

		categoryListView = (CircleListView) rootView.findViewById(R.id.category_view);
		// The list gets the full pack list and the restored pack index before its listener is
		// attached.
		categoryListView.setList(com.obrara.imageframework.filter.FilterManager.getInstance(getActivity()).getFilterPacks());
		categoryListView.setSelection(filterPackIndex, true);
		categoryListView.setListner(circleListListener);
		categoryPkgSelector = (ImageView) rootView.findViewById(R.id.category_pkg_selector);
		infoPopupView = (PopupView) rootView.findViewById(R.id.popup_view);
		// Mute info shown by setSoundState when the sound toggle is turned on and the sound guide
		// setting allows it.
		infoPopupView.setMessage(R.string.mute_info, true);
		infoPopupView.setListener(new PopupDismissListener(this));

		// This first setSoundState call uses up soundInitialized, so restoring the saved state
		// shows no popup.
		setGridState(gridEnabled);
		setSoundState(soundEnabled);
		setFlashIcon(AppSettings.getInstance(getActivity()).getFlash());
		flashLayout.setVisibility(View.INVISIBLE);

		// setTimerIcon clears the label text, so the configured delay is written back after it.
		setTimerIcon(timerSeconds);
		if (timerSeconds > 0) {
			timerText.setVisibility(View.VISIBLE);
			timerText.setText("" + timerSeconds);
		}
		timerLayout.setVisibility(View.INVISIBLE);

		setTouchShootState(touchShootEnabled);

		// The bar's range and start value are set later in updateCameraControls, once the camera's
		// exposure limits are known.
		exposureSeekBar = (SeekBar) rootView.findViewById(R.id.exposure_seekbar);
		exposureSeekBar.incrementProgressBy(1);
		exposureSeekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this));

		// Built here but not enabled in this method; onPause and onDestroy disable it.
		orientationListener = new DeviceOrientationListener(this, getActivity(), SensorManager.SENSOR_DELAY_UI);

		// On first run the swipe guide is shown and the time-filter labels are hidden until
		// hideGuideText dismisses the guide.
		if (AppSettings.getInstance(getActivity()).isFirstRun()) {
			firstGuideText.setVisibility(View.VISIBLE);
			firstGuideFrame.setVisibility(View.VISIBLE);
			timeFilterText.setVisibility(View.INVISIBLE);
			timeFilterSubText.setVisibility(View.GONE);
		}

		vignetteToggle = (RotateImageView) rootView.findViewById(R.id.vignette_toggle);
		outfocusToggle = (RotateImageView) rootView.findViewById(R.id.outfocus_toggle);
		vignetteToggle.setOnClickListener(this);
		outfocusToggle.setOnClickListener(this);
		
		// Location starts off; onResume turns it on only when the save-location setting is on, and
		// onPause turns it off.
		locationHelper = new LocationReceiver(getActivity(), null);
		commonDialogLayout = rootView.findViewById(R.id.kiwi_common_dialog_layout);
		commonDialogButton = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button);
		commonDialogText = (CustomTypefaceTextView) rootView.findViewById(R.id.common_dlg_text_contents);
		
		// The dialog backdrop is clickable and silent, so taps behind the dialog do not reach the
		// camera controls; the button gets its own listener.
		commonDialogLayout.setOnClickListener(new BlankClickListener(this));
		commonDialogLayout.setSoundEffectsEnabled(false);
		commonDialogButton.setOnClickListener(new HideOnClickListener(this));
		
		imageProgress = rootView.findViewById(R.id.image_progress);
		
		// Sends a screen view hit to the application's analytics tracker each time the view is
		// created.
		KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
		com.google.android.gms.analytics.Tracker tracker = application.getTracker();
		tracker.setScreenName("Camera Screen");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		return rootView;
	}

    /**
     * Saves the window's system UI flags only on the first attach, so restoreSystemUi always
     * returns to the state from before the fragment first hid them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (SUPPORT_FULL_SCREEN_MODE) {
            decorView = activity.getWindow().getDecorView();
            if (savedSystemUiVisibility == null) {
                savedSystemUiVisibility = decorView.getSystemUiVisibility();
            }

            fullScreenHandler.removeMessages(0);
            hideSystemUi();
        }
    }

	/**
	 * Maps the four mode strings to icons; any other string leaves the icon as it was, and the
	 * flash menu is hidden in every case.
	 */
	private void setFlashIcon(final String flashMode) {
		if ("auto".equals(flashMode)) {
			flashImageView.setBackgroundResource(R.drawable.btn_setting_flash_auto);
		} else if ("on".equals(flashMode)) {
			flashImageView.setBackgroundResource(R.drawable.btn_setting_flash_on);
		} else if ("off".equals(flashMode)) {
			flashImageView.setBackgroundResource(R.drawable.btn_setting_flash_off);
		} else if ("torch".equals(flashMode)) {
			flashImageView.setBackgroundResource(R.drawable.btn_setting_flash_torch);
		}

		flashLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the icon for 0, 2, 5 or 10 seconds, leaves it unchanged for other values, clears the
	 * label text and closes the timer menu.
	 */
	private void setTimerIcon(final int seconds) {
		timerText.setText("");
		switch (seconds) {
		case 0:
			timeImageView.setBackgroundResource(R.drawable.btn_setting_timer_off);
			break;
		case 2:
			timeImageView.setBackgroundResource(R.drawable.btn_setting_timer_3s);
			break;
		case 5:
			timeImageView.setBackgroundResource(R.drawable.btn_setting_timer_5s);
			break;
		case 10:
			timeImageView.setBackgroundResource(R.drawable.btn_setting_timer_7s);
			break;
		}
		timerLayout.setVisibility(View.GONE);
	}

	/**
	 * Selects the toggle and shows the touch overlay together, so both always reflect the same
	 * state.
	 */
	private void setTouchShootState(boolean touchShootEnabled) {
		if (touchShootEnabled) {
			touchToggleView.setSelected(true);
			touchOverlayView.setVisibility(View.VISIBLE);
		} else {
			touchToggleView.setSelected(false);
			touchOverlayView.setVisibility(View.GONE);
		}
	}

	/**
	 * The enabled state shows the sound-off drawable, matches the mute popup, and sendAnalytics
	 * labels it OFF; keep these three in step if the meaning of the flag changes.
	 */
	private void setSoundState(boolean soundEnabled) {
		if (soundEnabled) {
			soundToggleView.setBackgroundResource(R.drawable.btn_setting_sound_off);
			if (soundInitialized == false && AppSettings.getInstance(getActivity()).isSoundGuide()) {
				infoPopupView.setVisibility(View.VISIBLE);
			}
		} else {
			soundToggleView.setBackgroundResource(R.drawable.btn_setting_sound_on);
		}
		
		// Cleared after the first call only, so the popup can appear on later toggles.
		if (soundInitialized) {
			soundInitialized = false;
		}
	}

	private void setGridState(boolean gridEnabled) {
		if (gridEnabled) {
			gridToggleView.setSelected(true);
			gridOverlayView.setVisibility(View.VISIBLE);
		} else {
			gridToggleView.setSelected(false);
			gridOverlayView.setVisibility(View.GONE);
		}
	}

	/**
	 * If the app's storage directory is missing, schedules SplashActivity one second ahead and
	 * kills the process; otherwise it hides system UI, opens the camera, starts preview, syncs
	 * effect toggles, applies the current filter and starts location.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("Volley", "CameraFragment start of onResume()");
		
		if (getActivity() != null) {
			// Checks for a KiwiCamera directory at the root of external storage.
			File directory = new File(Environment.getExternalStorageDirectory().toString() + "/KiwiCamera");
			if (!(directory.exists() && directory.isDirectory())) {
				AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
						PendingIntent.getActivity(getActivity(), 0, new Intent(getActivity(), SplashActivity.class), 0));
				// Killing the process ends everything here, so none of the camera setup below runs
				// on this path.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
		        if (SUPPORT_FULL_SCREEN_MODE) {
		            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
		            fullScreenHandler.removeMessages(0);
		            hideSystemUi();
		        }
				Log.i("Volley", "CameraFragment start createCameraDevice of onResume()");
				// openCamera can itself restart the preview through updateCameraControls; the
				// explicit start that follows covers the case where camera param 9 is missing.
				openCamera(cameraId);
				Log.i("Volley", "CameraFragment end createCameraDevice of onResume()");
				startCameraPreview();
				Log.i("Volley", "CameraFragment end startCameraPreview of onResume()");
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				boolean vignette = AppSettings.getInstance(getActivity()).isVignette();
				boolean outfocus = AppSettings.getInstance(getActivity()).isOutfocus();
				// onClick flips each flag, so calling it only when the field and the saved setting
				// differ brings them into line; onClick does nothing when the camera failed to
				// open, leaving the fields unchanged.
				if (vignetteEnabled != vignette) {
					onClick(vignetteToggle);
				}
				if (outfocusEnabled != outfocus) {
					onClick(outfocusToggle);
				}
				
				((MainActivity) getActivity()).drawerLayout.closeDrawer(Gravity.START);
				((MainActivity) getActivity()).drawerLayout.setDrawerListener(new CameraDrawerListener(this));
				// Posts LayoutRefreshRunnable to run on the filter view 500 ms later.
				filterFormatView.postDelayed(new LayoutRefreshRunnable(this), 500);
				
				Log.i("Volley", "CameraFragment start setFilterChanged of onResume()");
				// Applies the current indexes without the slide animation; this is also how a
				// result from the filter preview takes effect, since onActivityResult runs before
				// onResume.
				applyFilter(filterPackIndex, filterItemIndex, false);
				Log.i("Volley", "CameraFragment end setFilterChanged of onResume()");
				if (AppSettings.getInstance(getActivity()).isSaveLocation()) {
					locationHelper.setReceiving(true);
				}
				Log.i("Volley", "CameraFragment end of onResume()");
			}
		}
	}

    /**
     * Needs decorView, which is set only in onAttach when SUPPORT_FULL_SCREEN_MODE is true.
     */
    protected void hideSystemUi() {
        decorView.setSystemUiVisibility(HIDE_OPTION);
    }

    /**
     * Unboxes the value saved in onAttach, so it must not run before onAttach has stored it.
     */
    private void restoreSystemUi() {
        decorView.setSystemUiVisibility(savedSystemUiVisibility);
    }

	/**
	 * Undoes onResume: the UI listener is dropped before the saved flags are restored, the screen
	 * may sleep again, location stops, and the preview is stopped before the camera is released.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
        if (SUPPORT_FULL_SCREEN_MODE) {
            decorView.setOnSystemUiVisibilityChangeListener(null);
            fullScreenHandler.removeMessages(0);
            restoreSystemUi();
        }

		hideOverlays();
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (locationHelper != null) {
			locationHelper.setReceiving(false);
		}
		pausePreview();
		releaseCamera();
		if (orientationListener != null) {
			orientationListener.disable();
		}
		((MainActivity) getActivity()).drawerLayout.setOnClickListener(null);
	}

	/**
	 * Drops the orientation listener and, when no thumbnail was ever shown, sends a No Photo event
	 * before the base class cleanup.
	 */
	@Override
	public void onDestroy() {
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		
		// Camera Analytics
		if ("false".equals(previewImageView.getTag())) {
			KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
			com.google.android.gms.analytics.Tracker analyticsTracker = application.getTracker();
			analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Recent Photo").setAction("No Photo").build());
		}
		super.onDestroy();
	}

	/**
	 * Gives the new surface to the controller and starts the preview on it; onResume also starts
	 * the preview, so whichever comes later finds both camera and surface.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		cameraController.setSurfaceTexture(surface);
		startCameraPreview();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	/**
	 * Stops and releases the camera before clearing the surface; returning true tells TextureView
	 * that it may release the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		pausePreview();
		releaseCamera();
		cameraController.setSurfaceTexture((SurfaceTexture) null);
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * The old camera is stopped and released before the id changes; if the texture view is missing
	 * the method returns with the new id stored and no camera open.
	 */
	private void switchCamera(int cameraId) {
		pausePreview();
		releaseCamera();
		this.cameraId = cameraId;

		if (previewTextureView == null) {
			return;
		}
		openCamera(cameraId);
		startCameraPreview();
	}

	private void pausePreview() {
		if (cameraController != null) {
			cameraController.stopPreview();
		}
	}

	private void releaseCamera() {
		if (cameraController != null) {
			cameraController.releaseCamera();
		}
	}

	/**
	 * On failure cameraConnected is cleared and a toast is shown; on success frontCamera is set
	 * (id 0 is back, any other id front) and the controls are updated for the new camera.
	 */
	private void openCamera(int cameraId) {
		this.cameraId = cameraId;
		if (cameraController.openCamera(this.cameraId) == false) {
			cameraConnected = false;
			ToastHelper.show(getActivity(), R.string.msg_cannot_connect_camera, Toast.LENGTH_SHORT);
		} else {
			if (this.cameraId == 0) {
				frontCamera = false;
			} else {
				frontCamera = true;
			}
			updateCameraControls();
		}
	}

	/**
	 * Starts the preview, sizes the grid and touch overlays to the rendered image rectangle,
	 * reapplies the stored zoom, focuses on the image centre and reapplies the saved flash mode.
	 */
	private void startCameraPreview() {
		cameraController.startPreview();
		RectF r = com.obrara.imageframework.filter.renderscript.FilterManager.getInstance(getActivity()).getImageRect();
		if (r != null) {
			FrameLayout.LayoutParams gridParams = (FrameLayout.LayoutParams) gridOverlayView.getLayoutParams();
			// Existing layout params are changed in place and new ones are made only when none
			// exist; for example a rect of (0, 120, 1080, 1560) gives margins 0 and 120 and a 1080
			// by 1440 size.
			if (gridParams == null) {
				gridParams = new FrameLayout.LayoutParams((int) r.width(), (int) r.height());
				gridOverlayView.setLayoutParams(gridParams);
			}
			gridParams.leftMargin = (int) r.left;
			gridParams.topMargin = (int) r.top;
			gridParams.width = (int) r.width();
			gridParams.height = (int) r.height();
			gridOverlayView.requestLayout();

			FrameLayout.LayoutParams touchParams = (FrameLayout.LayoutParams) touchOverlayView.getLayoutParams();
			if (touchParams == null) {
				touchParams = new FrameLayout.LayoutParams((int) r.width(), (int) r.height());
				touchOverlayView.setLayoutParams(touchParams);
			}
			touchParams.leftMargin = (int) r.left;
			touchParams.topMargin = (int) r.top;
			touchParams.width = (int) r.width();
			touchParams.height = (int) r.height();
			touchOverlayView.requestLayout();
		}

		// Reapplies the stored ratio after a reopen; for example after two pinch steps zoomRatio
		// 2.0 is looked up again, and a null index leaves both zoom fields unchanged.
		if (cameraController.isZoomSupported2()) {
			double ratio = zoomRatio;
			Integer zoomIndex = cameraController.findZoomIndex(ratio);
			if (zoomIndex == null) {
				AppLog.warn(TAG, "startCameraPreview : out of zoom ratio " + ratio);
			} else if (cameraController.setZoom(zoomIndex) == true) {
				AppLog
						.debug(TAG, "startCameraPreview : setZoom with zoomRatio : " + ratio + " zoomIndex = "
								+ zoomIndex);
				this.zoomIndex = zoomIndex;
				this.zoomRatio = ratio;
			} else {
				AppLog.warn(TAG, "startCameraPreview : setZoom Failed");
			}
		}

		resetFocusState();
		// Focus indicator is removed when the controller reports the second camera.
		if (cameraController.isSecondCamera()) {
			focusView.clearAnimation();
			focusView.setVisibility(View.GONE);
		}
		// Centres a focus_area_size square on the image rect; for example centre (540, 840) with
		// size 200 gives the rect (440, 740, 640, 940), and focusCustomized is set on this path as
		// well.
		r = com.obrara.imageframework.filter.renderscript.FilterManager.getInstance(getActivity()).getImageRect();
		if (r != null) {
			final float x = r.centerX();
			final float y = r.centerY();
			final float focusSize = getResources().getDimension(R.dimen.focus_area_size);
			final Rect focusRect = new Rect((int) (x - focusSize / 2), (int) (y - focusSize / 2),
					(int) (x + focusSize / 2), (int) (y + focusSize / 2));
			focusView.setX(focusRect.centerX() - (focusView.getWidth() / 2));
			focusView.setY(focusRect.centerY() - (focusView.getHeight() / 2));
			focusCustomized = true;
			setFocusArea(focusRect);
		}

		String param = AppSettings.getInstance(getActivity()).getFlash();
		// Param index 5 is the one the flash buttons use, so the saved flash mode is reapplied on
		// every preview start.
		cameraController.setCameraParam(5, param);
	}

	/**
	 * Does nothing when camera param 9 is missing; otherwise reads sensorOrientation between a
	 * stop and a restart of the preview, then adjusts the flash button and exposure bar for the
	 * open camera.
	 */
	private void updateCameraControls() {
		String[] values = null;
		values = cameraController.getCameraParam(9);
		if (values != null) {
			pausePreview();
			// parseInt on the last value throws NumberFormatException if the camera returns
			// non-numeric text there.
			sensorOrientation = Integer.parseInt(values[values.length - 1]);
			startCameraPreview();

			// The origin is captured only once; a layout that has not been measured yet reports 0,
			// which sets timerLayoutXMissing.
			if (timerLayoutOriginX <= 0) {
				timerLayoutOriginX = timerLayout.getX();
			}
			if (timerLayoutOriginX <= 0) {
				timerLayoutXMissing = true;
			}

			values = cameraController.getCameraParam(5);
			// Flash is hidden when the camera reports no flash values or when camera 1 is open.
			if (values == null || cameraId == 1) {
				flashImageView.setVisibility(View.GONE);
				flashImageView.setEnabled(false);
				flashImageView.setTag("disable");
				flashImageView.setAlpha(0.0f);

				float currentX = timerLayout.getX();
				// The shift applies only while the layout sits at its origin, so repeated calls
				// move it once; for example a 96 px time icon moves the menu 48 px left.
				if (timerLayoutOriginX == currentX) {
					int shift = timeImageView.getWidth() / 2;
					timerLayout.setX(timerLayout.getX() - shift);
					timerLayout.requestLayout();
				}
			} else {
				flashImageView.setVisibility(View.VISIBLE);
				flashImageView.setEnabled(true);
				flashImageView.setTag("enable");
				flashImageView.setAlpha(1.0f);

				float currentX = timerLayout.getX();
				// When flash is available the timer menu goes back to its saved origin.
				if (timerLayoutOriginX != currentX) {
					timerLayout.setX(timerLayoutOriginX);
					timerLayout.requestLayout();
				}
			}

			values = cameraController.getCameraParam(8);
			if (values == null) {
				exposureSeekBar.setVisibility(View.GONE);
			} else {
				exposureSeekBar.setVisibility(View.VISIBLE);
				// The bar spans the exposure range; for example limits -12 and 12 give 0 to 24,
				// the saved progress is used when above the -9999 sentinel, and otherwise the
				// middle value 12 is used.
				exposureSeekBar.setMax(cameraController.getMaxExposure() - cameraController.getMinExposure());
				int progress = AppSettings.getInstance(getActivity()).getExposure();
				if (progress > -9999) {
					exposureSeekBar.setProgress(progress);
				} else {
					exposureSeekBar.setProgress(exposureSeekBar.getMax() / 2);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With no controller every click is ignored, and with a closed camera only the drawer
		// button works.
		if (cameraController == null) {
			return;
		}
		if (cameraController.isOpened() == false) {
			if (v.getId() == R.id.drawer_image_view) {
				((MainActivity) getActivity()).drawerLayout.openDrawer(Gravity.START);
			}
			return;
		}

		// Any click while the camera is open hides the overlays first.
		hideOverlays();
		Intent intent;
		Animation animation;

		switch (v.getId()) {
		case R.id.first_guide:
			rootView.findViewById(R.id.first_guide).setVisibility(View.GONE);
			break;
		case R.id.vignette_toggle:
			// Vignette toggles between the named filter at strength 127 and "none" at 0, and the
			// choice is saved for the next onResume.
			vignetteEnabled = !vignetteEnabled;
			vignetteToggle.setSelected(vignetteEnabled);
			vignetteToggle.setBackgroundResource(vignetteEnabled ? R.drawable.btn_camera_eft_vignette_sel : R.drawable.btn_camera_eft_vignette_nor);
			if (vignetteEnabled) {
				cameraController.setFilter("vignetting_black_b_s02_ellipse", 127);
				AppSettings.getInstance(getActivity()).setVignette(true);
			} else {
				cameraController.setFilter("none", 0);
				AppSettings.getInstance(getActivity()).setVignette(false);
			}
			break;
		case R.id.outfocus_toggle:
			// Outfocus maps to face detection in the controller; the choice is saved for the next
			// onResume.
			outfocusEnabled = !outfocusEnabled;
			outfocusToggle.setSelected(outfocusEnabled);
			outfocusToggle.setBackgroundResource(outfocusEnabled ? R.drawable.btn_camera_eft_blur_sel : R.drawable.btn_camera_eft_blur_nor);
			cameraController.setFaceDetection(outfocusEnabled);
			if (outfocusEnabled) {
				AppSettings.getInstance(getActivity()).setOutfocus(true);
			} else {
				AppSettings.getInstance(getActivity()).setOutfocus(false);
			}
			break;
		case R.id.preview_image_view:
			// Opens PreviewActivity only when the tag says a thumbnail is shown; otherwise a
			// no-images toast appears.
			if (previewImageView != null && Boolean.valueOf(previewImageView.getTag().toString())) {
				hideOverlays();
				timerText.setVisibility(View.GONE);

				// This collapse of the settings bar back to the main bar repeats before each
				// action that leaves the screen or shoots.
				if (mainSettingLayout.getVisibility() != View.VISIBLE && cameraSettingLayout.getVisibility() == View.VISIBLE) {
					cameraSettingLayout.setVisibility(View.INVISIBLE);
					mainSettingLayout.setVisibility(View.VISIBLE);
				}
				flashLayout.setVisibility(View.GONE);
				timerLayout.setVisibility(View.GONE);

				intent = new Intent(getActivity(), PreviewActivity.class);

				startActivityForResult(intent, requestPreview);
			} else {
				ToastHelper.show(getActivity(), R.string.msg_no_images, Toast.LENGTH_SHORT);
			}
			break;

		case R.id.take_image_view:
			if (mainSettingLayout.getVisibility() != View.VISIBLE && cameraSettingLayout.getVisibility() == View.VISIBLE) {
				cameraSettingLayout.setVisibility(View.INVISIBLE);
				mainSettingLayout.setVisibility(View.VISIBLE);
			}
			flashLayout.setVisibility(View.GONE);
			timerLayout.setVisibility(View.GONE);
			// A shot needs 5242880 bytes, that is 5 MiB, of free space; otherwise the low-space
			// dialog appears and nothing is captured.
			if (SaveShareMenuActivity.ShareMenuFragment.hasEnoughSpace(getActivity(), 5242880L) == false) {
				showLowDiskSpaceDialog();
				break;
			}
			
			// No shot starts while a save or a capture is running; timer 0 shoots at once,
			// otherwise the countdown begins.
			if (capturing == false && cameraController.isTakingPicture() == false) {
				hideOverlays();
				if (timerSeconds == 0) {
					capturePicture();
				} else {
					countdownState = 1;
					// The first state is sent at once, then a new Timer runs the task every 1000
					// ms after a 1000 ms delay on its own background thread; any earlier Timer is
					// cancelled first so two countdowns never overlap.
					timerHandler.sendEmptyMessage(countdownState);
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					countdownTimer = new Timer();
					countdownTask = new ShutterCountdownTask(this);
					countdownTimer.schedule(countdownTask, 1000, 1000);
				}
			}
			break;

		case R.id.filter_image_view:
			// Selection tracks whether the filter panel is open; closing starts the out
			// animations, opening shows the panel views first and then animates them in.
			if (filterView.isSelected()) {
				filterView.setSelected(false);
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.category_out_effect);
				animation.setAnimationListener(new FadeOutAnimationListener(this));
				categoryLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				categoryContainer.startAnimation(animation);
			} else {

				filterView.setSelected(true);
				categoryLayout.setVisibility(View.VISIBLE);
				filterPreviewView.setVisibility(View.VISIBLE);
				categoryPkgSelector.setVisibility(View.VISIBLE);

				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.category_in_effect);
				animation.setAnimationListener(new FadeInAnimationListener(this));
				categoryLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				categoryContainer.startAnimation(animation);
			}

			// The filter button plays its own animation on both open and close.
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.filter_effect);
			filterView.startAnimation(animation);
			break;

		case R.id.filter_preview_image_view:
			// Sends the current preview frame to FilterPreviewActivity: the frame is compressed to
			// JPEG at quality 50, rotated upright, stored in FilterManager and the current filter
			// ids are put in the intent.
			hideOverlays();
			timerText.setVisibility(View.GONE);

			if (mainSettingLayout.getVisibility() != View.VISIBLE && cameraSettingLayout.getVisibility() == View.VISIBLE) {
				cameraSettingLayout.setVisibility(View.INVISIBLE);
				mainSettingLayout.setVisibility(View.VISIBLE);
			}
			flashLayout.setVisibility(View.GONE);
			timerLayout.setVisibility(View.GONE);

			intent = new Intent(getActivity(), FilterPreviewActivity.class);
			int previewWidth = cameraController.getPreviewWidth();
			int previewHeight = cameraController.getPreviewHeight();
			YuvImage image = null;
			// YuvImage throws IllegalArgumentException for a null buffer or unsupported format;
			// image then stays null and no activity starts.
			try {
				image = new YuvImage(cameraController.getPreviewBuffer(), cameraController.getPreviewFormat2(),
					previewWidth, previewHeight, null);
			} catch (IllegalArgumentException e) {
			}
			if (image != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 50, os);
				Matrix matrix = new Matrix();
				// The back camera frame is turned 90 degrees; the front frame is turned 270
				// degrees and flipped vertically.
				if (cameraId == 0) {
					matrix.setRotate(90);
				} else {
					matrix.setRotate(270);
					matrix.preScale(1.0f, -1.0f);
				}

				byte[] data = os.toByteArray();
				Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
				Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);

				com.obrara.imageframework.filter.FilterManager.getInstance(getActivity()).putBitmap(null, bitmap);
				intent.putExtra("EXTRA_FILTER_ID", filterItemIndex);
				// The pack is sent by id rather than index, and onActivityResult maps the returned
				// id back to an index.
				ArrayList<FilterPack> packs = com.obrara.imageframework.filter.FilterManager.getInstance(getActivity().getApplicationContext()).getFilterPacks();
				String packId = packs.get(filterPackIndex).packId;
				intent.putExtra("EXTRA_FILTER_PACK_ID", packId);
				startActivityForResult(intent, requestFilterPreview);
			}
			break;

		case R.id.drawer_image_view:
			((MainActivity) getActivity()).drawerLayout.openDrawer(Gravity.START);
			break;

		case R.id.camera_image_view:
			// The renderer is released before the switch, and the preference saved is the one for
			// the camera being opened.
			com.obrara.imageframework.filter.renderscript.FilterManager.getInstance(getActivity()).getRenderer().release();
			if (cameraId == 0) {
				AppSettings.getInstance(getActivity()).setFront(true);
				switchCamera(1);
			} else {
				AppSettings.getInstance(getActivity()).setFront(false);
				switchCamera(0);
			}
			break;

		case R.id.camera_setting_image_view:
			// The settings buttons become clickable only while their layout is open; the close
			// case makes them unclickable again.
			flashImageView.setClickable(true);
			timeImageView.setClickable(true);
			touchToggleView.setClickable(true);
			soundToggleView.setClickable(true);
			gridToggleView.setClickable(true);

			mainSettingLayout.setVisibility(View.GONE);
			cameraSettingLayout.setVisibility(View.VISIBLE);

			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.camera_setting_in_effect);
			cameraSettingLayout.startAnimation(animation);
			break;

		case R.id.camera_setting_layout:
			// Only starts the out animation with its listener here; the submenus are hidden at
			// once.
			flashImageView.setClickable(false);
			timeImageView.setClickable(false);
			touchToggleView.setClickable(false);
			soundToggleView.setClickable(false);
			gridToggleView.setClickable(false);

			flashLayout.setVisibility(View.GONE);
			timerLayout.setVisibility(View.GONE);

			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.camera_setting_out_effect);
			animation.setAnimationListener(new CameraSettingOutAnimationListener(this));
			cameraSettingLayout.startAnimation(animation);
			break;

		case R.id.flash_image_view:
			// The tag is "enable" or "disable" as set by updateCameraControls, so the flash menu
			// opens only for cameras that report flash; opening it closes the timer menu.
			String enabled = (String) flashImageView.getTag();
			if (TextUtils.isEmpty(enabled) == false && enabled.compareTo("enable") == 0) {
				if (flashLayout.getVisibility() == View.VISIBLE) {
					flashLayout.setVisibility(View.GONE);
				} else {
					flashLayout.setVisibility(View.VISIBLE);
				}
				if (timerLayout.getVisibility() == View.VISIBLE) {
					timerLayout.setVisibility(View.GONE);
				}
			}
			break;

		case R.id.time_image_view:
			// The timer menu toggles and always closes the flash menu first.
			if (flashLayout.getVisibility() == View.VISIBLE) {
				flashLayout.setVisibility(View.GONE);
			}
			if (timerLayout.getVisibility() == View.VISIBLE) {
				timerLayout.setVisibility(View.GONE);
			} else {
				timerLayout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.touch_image_view:
			if (touchShootEnabled) {
				touchShootEnabled = false;
			} else {
				touchShootEnabled = true;
			}
			AppSettings.getInstance(getActivity()).setTouch(touchShootEnabled);
			setTouchShootState(touchShootEnabled);
			break;

		case R.id.sound_image_view:
			if (soundEnabled) {
				soundEnabled = false;
			} else {
				soundEnabled = true;
			}
			AppSettings.getInstance(getActivity()).setSound(soundEnabled);
			setSoundState(soundEnabled);
			break;

		case R.id.grid_image_view:
			if (gridEnabled) {
				gridEnabled = false;
			} else {
				gridEnabled = true;
			}
			AppSettings.getInstance(getActivity()).setGrid(gridEnabled);
			setGridState(gridEnabled);
			break;

		case R.id.flash_off_image_view:
			// Each flash choice updates the icon, the saved setting and camera param 5 together,
			// so all three stay in step.
			setFlashIcon("off");
			AppSettings.getInstance(getActivity()).setFlash("off");
			cameraController.setCameraParam(5, "off");
			break;

		case R.id.flash_on_image_view:
			setFlashIcon("on");
			AppSettings.getInstance(getActivity()).setFlash("on");
			cameraController.setCameraParam(5, "on");
			break;
		case R.id.flash_auto_image_view:
			setFlashIcon("auto");
			AppSettings.getInstance(getActivity()).setFlash("auto");
			cameraController.setCameraParam(5, "auto");
			break;
		case R.id.flash_torch_image_view:
			setFlashIcon("torch");
			AppSettings.getInstance(getActivity()).setFlash("torch");
			cameraController.setCameraParam(5, "torch");
			break;

		case R.id.timer_off_image_view:
			// Each timer choice saves the delay and sets the icon; a non-zero delay also shows its
			// number on the label.
			timerSeconds = 0;
			AppSettings.getInstance(getActivity()).setTimer(timerSeconds);
			setTimerIcon(timerSeconds);
			timerText.setVisibility(View.GONE);
			break;
		case R.id.timer_3s_image_view:
			timerSeconds = 2;
			AppSettings.getInstance(getActivity()).setTimer(timerSeconds);
			setTimerIcon(timerSeconds);
			timerText.setVisibility(View.VISIBLE);
			timerText.setText("" + timerSeconds);
			break;
		case R.id.timer_5s_image_view:
			timerSeconds = 5;
			AppSettings.getInstance(getActivity()).setTimer(timerSeconds);
			setTimerIcon(timerSeconds);
			timerText.setVisibility(View.VISIBLE);
			timerText.setText("" + timerSeconds);
			break;
		case R.id.timer_7s_image_view:
			timerSeconds = 10;
			AppSettings.getInstance(getActivity()).setTimer(timerSeconds);
			setTimerIcon(timerSeconds);
			timerText.setVisibility(View.VISIBLE);
			timerText.setText("" + timerSeconds);
			break;
		}
	}

	/**
	 * 필터 프리뷰에서 돌아오면 필터 프리뷰에서 선택한 필터를 보여 준다.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a successful filter preview result; the indexes are updated here and
		// applied by applyFilter in the onResume that follows.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestFilterPreview:
			getActivity();
			if (resultCode == Activity.RESULT_OK && data != null) {
				String packId = data.getStringExtra("EXTRA_FILTER_PACK_ID");

				filterPackIndex = com.obrara.imageframework.filter.FilterManager.getInstance(
								this.getActivity().getApplicationContext()).getPackIndex(packId);
				// The result carries the item index under "item_index", defaulting to 0, while the
				// request sent it under "EXTRA_FILTER_ID".
				filterItemIndex = data.getIntExtra("item_index", 0);
			
				AppLog.debug(TAG, "ON_FilterPreviewActivity_RESULT] pkg index : " + filterPackIndex
						+ " item index : " + filterItemIndex);
				
				if (categoryListView != null) {
					categoryListView.setSelection(filterPackIndex, true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing while the controller is taking a picture; in touch-shoot mode focus and
	 * overlays are reset first, and the sound flag goes to the controller.
	 */
	final void capturePicture() {
		if (cameraController.isTakingPicture() == false) {
			if (touchShootEnabled) {
				resetFocusState();
				hideOverlays();
			}

			cameraController.takePicture2(soundEnabled);
		}
	}

	/**
	 * Hides overlays, disables swiping when a second finger lands, feeds the detectors and
	 * re-enables swiping on up or cancel; returning false leaves the event to the view's own
	 * handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideOverlays();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			swipeEnabled = false;
			break;
		}

		try {
			gestureDetector.onTouchEvent(event);
			if (cameraId == 0) {
				// Pinch zoom is fed only for camera 0.
				scaleDetector.onTouchEvent(event);
			}
			multiTouchDetector.onTouchEvent(event);
		} catch (Exception e) {
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swipeEnabled = true;
			break;
		}
		return false;
	}

	/**
	 * Adds each horizontal focus delta to swipeDistance; reaching 150 px to the right steps back
	 * one filter and reaching -150 px steps forward, for example moves of +60, +50 and +45 total
	 * 155 and select the previous filter.
	 */
	private class FilterSwipeListener extends com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector detector) {
			if (swipeEnabled) {
				swipeDistance += detector.getFocusDelta().x;
				if (detector.getFocusDelta().x > 0) {
					if (swipeDistance >= 150) {
						swipeDistance = 0;
						swipeEnabled = false;
						hideGuideText();
						// A changed pack is shown through the list animation with the new item
						// index; a step within the same pack applies the filter directly.
						int index = selectNextFilter(false);
						if (index >= 0) {
							categoryListView.playRightAnimation(1, index);
						} else {
							applyFilter(filterPackIndex, filterItemIndex, false);
						}
					}
				} else if (detector.getFocusDelta().x < 0) {
					if (swipeDistance <= -150) {
						swipeDistance = 0;
						swipeEnabled = false;
						hideGuideText();
						int index = selectNextFilter(true);
						if (index >= 0) {
							categoryListView.playLeftAnimation(1, index);
						} else {
							applyFilter(filterPackIndex, filterItemIndex, false);
						}
					}
				}
			}
			return true;
		}
	}

	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		final CameraFragment fragment = CameraFragment.this;
		private TapGestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * Acts only inside the rendered image rect: touch-shoot mode shoots like the shutter
		 * button, otherwise the tap point becomes the focus area.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean handled = false;
			RectF imageRect = com.obrara.imageframework.filter.renderscript.FilterManager.getInstance(getActivity()).getImageRect();
			if (imageRect.contains(e.getX(), e.getY())) {
				if (touchShootEnabled) {
					if (mainSettingLayout.getVisibility() != View.VISIBLE
							&& cameraSettingLayout.getVisibility() == View.VISIBLE) {
						cameraSettingLayout.setVisibility(View.INVISIBLE);
						mainSettingLayout.setVisibility(View.VISIBLE);
					}
					flashLayout.setVisibility(View.GONE);
					timerLayout.setVisibility(View.GONE);
					if (SaveShareMenuActivity.ShareMenuFragment.hasEnoughSpace(getActivity(),
							5242880L) == false) {
						showLowDiskSpaceDialog();
						return true;
					}
					// This path checks only capturing; capturePicture also refuses while the
					// controller is taking a picture.
					if (capturing) {
						return true;
					}

					if (timerSeconds == 0) {
						capturePicture();
					} else {
						countdownState = 1;
						timerHandler.sendEmptyMessage(countdownState);
						if (countdownTimer != null) {
							countdownTimer.cancel();
						}
						countdownTimer = new Timer();
						// The touch path schedules CountdownTask while the shutter button
						// schedules ShutterCountdownTask, both on the same one-second schedule.
						countdownTask = new CountdownTask(this);
						countdownTimer.schedule(countdownTask, 1000, 1000);
					}
				} else {
					final float x = e.getX();
					final float y = e.getY();
					final float focusSize = getResources().getDimension(R.dimen.focus_area_size);
					final Rect focusRect = new Rect((int) (x - focusSize / 2), (int) (y - focusSize / 2),
							(int) (x + focusSize / 2), (int) (y + focusSize / 2));
					focusView.setX(focusRect.centerX() - (focusView.getWidth() / 2));
					focusView.setY(focusRect.centerY() - (focusView.getHeight() / 2));
					focusCustomized = true;
					setFocusArea(focusRect);
				}
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * Each scale event outside a 2.5 percent band steps the ratio by 0.5; for example a factor of
	 * 1.03 raises 1.5 to 2.0 and 0.99 is ignored, and a ratio with no matching index changes
	 * nothing.
	 */
	class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		final CameraFragment fragment = CameraFragment.this;
		private ZoomGestureListener() {
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = detector.getScaleFactor();
			if (cameraController.isZoomSupported2() == false) {
				AppLog.warn(TAG, "onScale : Zoom NOT supported");
			} else if (scale == 1.0f) {
				AppLog.verbose(TAG, "onScale : scale value is " + scale);
			} else {
                double toleranceRatio = 0.025;
				double ratio;
				if (scale >= 1.0 + toleranceRatio) {
					if (zoomIndex >= cameraController.getMaxZoom2()) {
						AppLog.warn(TAG, "volumeUpClicked : Already max zoom index " + zoomIndex);
						return true;
					}
					ratio = zoomRatio + 0.5;
				} else if (scale <= 1.0 - toleranceRatio) {
					if (zoomIndex <= 0 || zoomRatio <= 1.0) {
						AppLog.warn(TAG, "onScale : Already min zoom index " + zoomIndex + " or min ratio "
								+ zoomRatio);
						return true;
					} 
					ratio = zoomRatio - 0.5;
				} else {
					AppLog.warn(TAG, "onScale : igonre scale value of " + scale);
					return true;
				}
				Integer zoomIndex = cameraController.findZoomIndex(ratio);
				if (zoomIndex == null) {
					AppLog.warn(TAG, "onScale : out of zoom ratio " + ratio);
					return true;
				}
				if (cameraController.setZoom(zoomIndex) == true) {
					AppLog.debug(TAG, "onScale : setZoom with zoomRatio : " + ratio + " zoomIndex = "
							+ zoomIndex);
					// The fields are updated only after setZoom succeeds; the label then shows,
					// for example, "2.0 X" and a fresh one-second zoomTimer replaces any running
					// one.
					CameraFragment.this.zoomIndex = zoomIndex;
					zoomRatio = ratio;

					if (zoomTimer != null) {
						zoomTimer.cancel();
					}
					
					zoomText.setVisibility(View.VISIBLE);
					zoomText.setText(String.format("%.1f X", zoomRatio));
					timerText.setVisibility(View.GONE);
					timeFilterText.clearAnimation();
					timeFilterSubText.clearAnimation();
					timeFilterText.setVisibility(View.INVISIBLE);
					timeFilterSubText.setVisibility(View.GONE);
					
					zoomTimer = new Timer();
					zoomTimerTask = new TickTask(this);
					zoomTimer.schedule(zoomTimerTask, 1000);
				} else {
					AppLog.warn(TAG, "onScale : setZoom Failed");
				}
			}
			return true;
		}
	}

	/**
	 * Converts a view-pixel rectangle to the camera's -1000 to 1000 area space; for example a 1080
	 * by 1920 view and rect (440, 860, 640, 1060) give (-186, -105, 185, 104).
	 */
	private void setFocusArea(Rect original) {
		if (cameraController.getMaxFocusAreas() == 0) {
			return;
		}
		final int thirdLeft = original.left;
		final int thirdTop = original.top;

		final int width = filterFormatView.getWidth();
		final int height = filterFormatView.getHeight();
		// An unmeasured view has zero size and would divide by zero, so focusing is skipped until
		// layout is done.
		if (height <= 0 || width <= 0 || cameraController.getMaxFocusAreas() == 0) {
			return;
		}

		// Multiplying before dividing keeps precision in integer arithmetic.
		final int left = thirdLeft * 2000 / width - 1000;
		final int top = thirdTop * 2000 / height - 1000;
		final int right = (original.right) * 2000 / width - 1000;
		final int bottom = (original.bottom) * 2000 / height - 1000;
		final Rect nativeRect = new Rect();
		nativeRect.set(left, top, right, bottom);
		cameraController.focusOnArea(nativeRect);
	}

	/**
	 * Steps the ratio up by 0.5 like a pinch, and also cancels a running countdown because zooming
	 * hides the timer label.
	 */
	public void zoomIn() {
		if (cameraController.isZoomSupported2() == false) {
			AppLog.warn(TAG, "volumeUpClicked : Zoom NOT supported");
		} else if (zoomIndex >= cameraController.getMaxZoom2()) {
			AppLog.warn(TAG, "volumeUpClicked : Already max zoom index " + zoomIndex);
		} else {
			double ratio = zoomRatio + 0.5;
			Integer zoomIndex = cameraController.findZoomIndex(ratio);
			if (zoomIndex == null) {
				AppLog.warn(TAG, "volumeUpClicked : out of zoom ratio " + ratio);
			} else if (cameraController.setZoom(zoomIndex) == true) {
				AppLog.debug(TAG,
						"volumeUpClicked : setZoom with zoomRatio : " + ratio + " zoomIndex = " + zoomIndex);
				CameraFragment.this.zoomIndex = zoomIndex;
				zoomRatio = ratio;

				if (zoomTimer != null) {
					zoomTimer.cancel();
				}
				
				zoomText.setVisibility(View.VISIBLE);
				zoomText.setText(String.format("%.1f X", zoomRatio));
				if (timerText.getVisibility() == View.VISIBLE && timerText.getAnimation() != null) {
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					if (countdownTask != null) {
						countdownTask.cancel();
					}
					timerText.setVisibility(View.GONE);
				}
				timerText.setVisibility(View.GONE);
				timeFilterText.clearAnimation();
				timeFilterSubText.clearAnimation();
				timeFilterText.setVisibility(View.INVISIBLE);
				timeFilterSubText.setVisibility(View.GONE);
				
				zoomTimer = new Timer();
				zoomTimerTask = new PreviewTimerTask(this);
				zoomTimer.schedule(zoomTimerTask, 1000);
			} else {
				AppLog.warn(TAG, "volumeUpClicked : setZoom Failed");
			}
		}
	}

	/**
	 * Steps the ratio down by 0.5, refusing at index 0 or ratio 1.0, and otherwise handles labels
	 * and timers as zoomIn does.
	 */
	public void zoomOut() {
		if (cameraController.isZoomSupported2() == false) {
			AppLog.warn(TAG, "volumeDownClicked : Zoom NOT supported");
		} else if (zoomIndex <= 0 || zoomRatio <= 1.0) {
			AppLog
					.warn(TAG, "volumeDownClicked : Already min zoom index " + zoomIndex
							+ " or min ratio " + zoomRatio);
		} else {
			double ratio = zoomRatio - 0.5;
			Integer zoomIndex = cameraController.findZoomIndex(ratio);
			if (zoomIndex == null) {
				AppLog.warn(TAG, "volumeDownClicked : out of zoom ratio " + ratio);
			} else if (cameraController.setZoom(zoomIndex) == true) {
				AppLog.debug(TAG, "volumeDownClicked : setZoom with zoomRatio : " + ratio + " zoomIndex = "
						+ zoomIndex);
				CameraFragment.this.zoomIndex = zoomIndex;
				zoomRatio = ratio;
				
				if (zoomTimer != null) {
					zoomTimer.cancel();
				}

				zoomText.setVisibility(View.VISIBLE);
				zoomText.setText(String.format("%.1f X", zoomRatio));
				if (timerText.getVisibility() == View.VISIBLE && timerText.getAnimation() != null) {
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					if (countdownTask != null) {
						countdownTask.cancel();
					}
					timerText.setVisibility(View.GONE);
				}
				timerText.setVisibility(View.GONE);
				timeFilterText.clearAnimation();
				timeFilterSubText.clearAnimation();
				timeFilterText.setVisibility(View.INVISIBLE);
				timeFilterSubText.setVisibility(View.GONE);
				
				zoomTimer = new Timer();
				zoomTimerTask = new PreviewRetryTimerTask(this);
				zoomTimer.schedule(zoomTimerTask, 1000);
				
			} else {
				AppLog.warn(TAG, "volumeDownClicked : setZoom Failed");
			}
		}
	}
	
	/**
	 * Reuses the shared dialog for the low-space message; its button listener hides it again.
	 */
	private void showLowDiskSpaceDialog() {
		String text = getResources().getString(R.string.insufficient_disk_space);
		String label = getResources().getString(R.string.text_confirm);
		
		commonDialogText.setText(text);
		commonDialogButton.setText(label);
		commonDialogLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the customized flag at once and posts the indicator reset to the UI thread.
	 */
	private void resetFocusState() {
		focusCustomized = false;

		getActivity().runOnUiThread(new FocusIndicatorRunnable(this));
	}

	/**
	 * The first swipe hides the guide and records that the first run is over; later calls find it
	 * hidden and do nothing.
	 */
	private void hideGuideText() {
		if (firstGuideText.getVisibility() == View.VISIBLE) {
			firstGuideText.setVisibility(View.GONE);
			firstGuideFrame.setVisibility(View.INVISIBLE);
			AppSettings.getInstance(getActivity()).setNotFirstRun();
		}
	}

	/**
	 * Moves one filter, wrapping across packs and from the last pack back to the first; with pack
	 * sizes [3, 2], (0, 2) forward becomes (1, 0) and returns 0, (0, 0) backward becomes (1, 1)
	 * and returns 1, and a move within a pack returns -1.
	 */
	private int selectNextFilter(boolean forward) {
		boolean packChanged = false;
		ArrayList<FilterPack> packs = FilterManager.getInstance(getActivity()).getFilterPacks();
		int nextPack = filterPackIndex;
		int nextItem = filterItemIndex;
		int totalCount = packs.size();
		int filterCount = packs.get(nextPack).filters.size();
		if (forward) {
			if (nextItem < filterCount - 1) {
				++nextItem;
			} else {
				if (nextPack < totalCount - 1) {
					++nextPack;
					nextItem = 0;
				} else {
					nextPack = 0;
					nextItem = 0;
				}
			}
		} else {
			if (nextItem >= 1) {
				--nextItem;
			} else {
				if (nextPack >= 1) {
					--nextPack;
					nextItem = packs.get(nextPack).filters.size() - 1;
				} else {
					nextPack = totalCount - 1;
					nextItem = packs.get(nextPack).filters.size() - 1;
				}
			}
		}

		if (filterPackIndex != nextPack) {
			packChanged = true;
		} else {
			packChanged = false;
		}
		// The indexes change here; the caller decides whether to animate the list or call
		// applyFilter.
		filterPackIndex = nextPack;
		filterItemIndex = nextItem;
		if (packChanged)
			return filterItemIndex;
		else
			return -1;
	}

	
	/**
	 * Sends one event per setting after a successful save; exposure is Bright above half the bar,
	 * Dark below and Default at half, so with max 24 a progress of 15 reports Bright.
	 */
	private void sendAnalytics () {
		// Camera Analytics
		KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
		com.google.android.gms.analytics.Tracker analyticsTracker = application.getTracker();
		
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Shoot").setAction(deviceOrientation == 1 || deviceOrientation == 3 ? "Shoot_Horizontal" : "Shoot_Vertical").setLabel(AppSettings.getInstance(getActivity()).isTakeMode() ? "Keep shooting" : "Move to edit").build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Zoom").setAction(zoomRatio == 1.0 ? "Default" : "Customized").build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		int progress = exposureSeekBar.getProgress();
		String str = progress > exposureSeekBar.getMax() / 2 ? "Bright" : progress < exposureSeekBar.getMax() / 2 ? "Dark" : "Default";
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Exposure").setAction(str).build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Camera Front/Back").setAction(cameraId == 0 ? "Back" : "Front").build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Camera Setting").setAction("Touch Shooting").setLabel(touchShootEnabled ? "ON" : "OFF").build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Camera Setting").setAction("Grid").setLabel(gridEnabled ? "ON" : "OFF").build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		// Labels follow setSoundState, so the enabled flag is reported as OFF.
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Camera Setting").setAction("Sound").setLabel(soundEnabled ? "OFF" : "ON").build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Camera Setting").setAction("Flash").setLabel(AppSettings.getInstance(getActivity()).getFlash().toUpperCase()).build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		String label;
		switch (AppSettings.getInstance(getActivity()).getTimer()) {
		case 0:
			label = "OFF";
			break;
		default:
			label = AppSettings.getInstance(getActivity()).getTimer() + "S";
			break;
		}
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Camera Setting").setAction("Timer").setLabel(label).build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Live Filter Option").setAction("Vignette").setLabel(vignetteEnabled ? "ON" : "OFF").build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Live Filter Option").setAction("Blur").setLabel(outfocusEnabled ? "ON" : "OFF").build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Live Filter").setAction(categoryText.getText().toString()).setLabel(timeFilterText.getText().toString()).build());
		
		application = (KiwiCameraApplication) getActivity().getApplication();
		analyticsTracker = application.getTracker();
		analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Focus Area").setAction(focusCustomized ? "Customized" : "Default").build());
	}

	/**
	 * Orientation 1 turns the controls to -90 degrees, 0 and 2 to 0, and any other value to 90;
	 * each animator starts from the view's current rotation.
	 */
	final void rotateViews() {
		float val;

		if (this.deviceOrientation == 1) {
			val = -90f;
		} else if (this.deviceOrientation == 0 || this.deviceOrientation == 2) {
			val = 0f;
		} else {
			val = 90f;
		}
		
		ObjectAnimator a = createRotateAnimator(cameraImageView, val);
		a.start();
		a = createRotateAnimator(drawerImageView, val);
		a.start();
		a = createRotateAnimator(cameraSettingImageView, val);
		a.start();
		a = createRotateAnimator(flashImageView, val);
		a.start();
		a = createRotateAnimator(timeImageView, val);
		a.start();
		a = createRotateAnimator(touchToggleView, val);
		a.start();
		a = createRotateAnimator(soundToggleView, val);
		a.start();
		a = createRotateAnimator(gridToggleView, val);
		a.start();
		a = createRotateAnimator(flashOffView, val);
		a.start();
		a = createRotateAnimator(flashOnView, val);
		a.start();
		a = createRotateAnimator(flashAutoView, val);
		a.start();
		a = createRotateAnimator(flashTorchView, val);
		a.start();
		a = createRotateAnimator(previewImageView, val);
		a.start();
		a = createRotateAnimator(takePictureView, val);
		a.start();
		a = createRotateAnimator(filterView, val);
		a.start();
		a = createRotateAnimator(filterPreviewView, val);
		a.start();
		
		a = createRotateAnimator(timerOffView, val);
		a.start();
		a = createRotateAnimator(timer3sView, val);
		a.start();
		a = createRotateAnimator(timer5sView, val);
		a.start();
		a = createRotateAnimator(timer7sView, val);
		a.start();
		a = createRotateAnimator(exposureView, val);
		a.start();
		a = createRotateAnimator(vignetteToggle, val);
		a.start();
		a = createRotateAnimator(outfocusToggle, val);
		a.start();
		a = createRotateAnimator(timeFilterLayout, val);
		a.start();
		a = createRotateAnimator(timerText, val);
		a.start();
		a = createRotateAnimator(zoomText, val);
		a.start();

		// The guide text is set without animation.
		firstGuideText.setRotation(val);
		currentRotation = val;
	}

	/**
	 * Animating from the view's current rotation lets a new turn start where the last one stopped
	 * instead of jumping.
	 */
	private ObjectAnimator createRotateAnimator(View target, float rotation) {
		ObjectAnimator a = ObjectAnimator.ofFloat(target, "rotation", target.getRotation(), rotation);
		return a;
	}

	View imageProgress;

	/**
	 * View whose drawables ResetRunnable releases after a keep-shooting save; null when there is
	 * none.
	 */
	View pendingReset;

	/**
	 * Detaches the drawables of a view and its children from their views, so the bitmaps behind
	 * them can be freed. A null view is skipped.
	 */
	void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// Recursion walks the whole subtree, detaching only background drawables.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Runs the MediaStore queries on a background thread and sets the thumbnail on the UI thread;
	 * the first argument is the sort column.
	 */
	class GalleryLoadTask extends AsyncTask<String, Void, Void> {
		ArrayList<CollageStyleFragment.CollageGroupInfo> buckets = new ArrayList<CollageStyleFragment.CollageGroupInfo>();

		@Override
		protected Void doInBackground(String... asStr) {
			return queryGallery(asStr);
		}

		@Override
		protected void onPostExecute(Void result) {
			showThumbnail(result);
		}

		protected Void queryGallery(String... asStr) {

			Cursor cursor = null;
			Cursor c = null;
			try {
				// Lists buckets named KiwiCamera, passing BUCKET_ID and a name-ascending order as
				// the remaining query arguments.
				cursor = MediaStoreQuery.query(getActivity(), BUCKET_PROJECTION, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "= '" + "KiwiCamera" + "'", Images.Media.BUCKET_ID, Images.Media.BUCKET_DISPLAY_NAME + " ASC");
				if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
					do {
						String sBucketId = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_ID));
						String sBucketName = cursor.getString(cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME));

						// Sorting by DATE_TAKEN is descending so the newest image comes first; any
						// other column sorts ascending.
						String sSortType = asStr[0].equals(Images.Media.DATE_TAKEN) ? " DESC" : " ASC";

						try {
							// The sort string ends in " limit 1", asking for one image per bucket,
							// so each bucket title normally shows a count of 1.
							c = MediaStoreQuery.query(getActivity(), ORIGINAL_IMAGE_PROJECTION, Images.Media.BUCKET_ID + " = " + sBucketId, null, asStr[0]
									+ sSortType + " limit 1");
							if (c != null && c.moveToFirst()) {
								CollageStyleFragment.CollageGroupInfo bucket = new CollageStyleFragment.CollageGroupInfo();
								buckets.add(bucket);
								bucket.title = sBucketName + " (" + c.getCount() + ")";

								bucket.items = new ArrayList<CollageStyleFragment.CollageItemInfo>();
								do {
									CollageStyleFragment.CollageItemInfo item = new CollageStyleFragment.CollageItemInfo();
									item.ordinal = c.getInt(c.getColumnIndex(Images.Media._ID));
									if (sortType == SortType.SORT_TYPE_BY_NAME) {
										item.description = c.getString(c.getColumnIndex(Images.Media.TITLE));
									} else if (sortType == SortType.SORT_TYPE_BY_TIME) {
										Date date = new Date(c.getLong(c.getColumnIndex(Images.Media.DATE_TAKEN)));
										item.description = sDateFormat.format(date);
									}
									// The orientation column is kept in item.type and the file
									// path in item.iconName for showThumbnail.
									item.type = c.getString(c.getColumnIndex(Images.Media.ORIENTATION));
									item.iconName = c.getString(c.getColumnIndex(Images.Media.DATA));
									bucket.items.add(item);
								} while (c.moveToNext());

							}
						} catch (Exception e) {
							AppLog.exception(TAG, "query gallery failed", e);
						} finally {
							if (c != null)
								c.close();
						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return null;
		}

		/**
		 * Shows the first item of the first bucket; an id of 0 counts as no image, and a failed
		 * decode clears the view and sets the tag to "false".
		 */
		protected void showThumbnail(Void voidRet) {

			if (buckets != null && buckets.size() > 0) {

				CollageStyleFragment.CollageItemInfo item = buckets.get(0).items.get(0);
				if (item == null || item.ordinal == 0)
					return;

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(item.iconName, opt);

				int rotate = 0;
				if (item.type != null) {
					// Only 90, 180 and 270 are applied; any other value leaves the image
					// unrotated.
					if ("90".equals(item.type) || "180".equals(item.type) || "270".equals(item.type)) {
						rotate = Integer.parseInt(item.type);
					}
				}

				Matrix matrix = new Matrix();
				matrix.setRotate(rotate);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes a quarter of each side, for example 4000 by 3000
				// becomes 1000 by 750.
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(item.iconName, options);

				if (bitmap == null) {
					previewImageView.setOldImage(null);
					previewImageView.setNewImage(null);
					previewImageView.setTag("false");
					previewImageView.invalidate();
				} else {
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					previewImageView.setNewImage(bitmap);
					previewImageView.setTag("true");
					previewImageView.invalidate();
				}
			} else {
                try {
                    previewImageView.setOldImage(null);
                    previewImageView.setNewImage(null);
                    previewImageView.setTag("false");
                    previewImageView.invalidate();
                } catch (IllegalArgumentException e) {
                }
            }
		}
	}
	

	/**
	 * Holds the captured JPEG bytes and optional preview frame; run filters, mirrors, watermarks
	 * and saves the picture, then updates the thumbnail or opens the picture screen.
	 */
	class PictureSaveTask extends IdentityKey {
		final CameraFragment fragment = CameraFragment.this;

		private byte[] data;
		private byte[] previewData;

		public PictureSaveTask(final byte[] data, final byte[] previewData) {
			super(null);
			// A null picture becomes an empty array, so the decode path gets a length of 0 instead
			// of a null.
			if (data == null) {
				this.data = new byte[0];
			} else {
				this.data = data;
			}
			this.previewData = previewData;
		}

		@Override
		public void run() {
			System.currentTimeMillis();

			capturing = true;
			try {
				byte[] bitmapData = this.data;
				int rotation = 0;

				// Rotation is the camera's base orientation plus an offset chosen by device
				// orientation and camera side; for example base 90 and orientation 1 give 270.
				if (deviceOrientation == 0) {
					if (frontCamera == false) {
						rotation = (cameraController.getBaseOrientation() + 90) % 360;
					} else {
						rotation = (cameraController.getBaseOrientation() + 90) % 360;
					}
				} else if (deviceOrientation == 1) {
					rotation = (cameraController.getBaseOrientation() + 180) % 360;
				} else if (deviceOrientation == 2) {
					if (frontCamera == false) {
						rotation = (cameraController.getBaseOrientation() + 90) % 360;
					} else {
						rotation = (cameraController.getBaseOrientation() - 90) % 360;
					}
				} else {
					if (frontCamera == false) {
						rotation = (cameraController.getBaseOrientation()) % 360;
					} else {
						rotation = (cameraController.getBaseOrientation() + 0) % 360;
					}
				}
				// Java's % keeps the sign, so a front camera with base 0 in orientation 2 gives
				// -90, which becomes 270 here.
				rotation = rotation < 0 ? 360 + rotation : rotation;
				
				// Old temp files are removed before this capture writes new ones.
				FileManager.getInstance(getActivity()).deleteTempFiles();

				Bitmap original;
				// A preview frame is run through the renderer; without one the JPEG bytes are
				// decoded directly.
				if (previewData != null) {
					original = com.obrara.imageframework.filter.renderscript.FilterManager.getInstance(getActivity()).getRenderer()
							.filterFrame(previewData, cameraController.getPreviewWidth(), cameraController.getPreviewHeight());
				} else {
					original = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
				}
				
				System.currentTimeMillis();
				
				// The second camera's picture is mirrored horizontally and the unmirrored bitmap
				// is recycled at once.
				if (cameraController.isSecondCamera()) {
					Matrix matrix = new Matrix();
					Log.d("CameraFragment", "FrontCamera rotation : " + rotation);
					matrix.preScale(-1.0f, 1.0f);
					Bitmap source = original;
					original = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
					source.recycle();
				}
				
				// The last pack id is set as excluded while the watermark decision is made and
				// cleared again after the final watermark step.
				String packId = AppSettings.getInstance(getActivity()).getLastFilterPackId();
				KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
				ArrayList<String> excludePackage = new ArrayList<String>();
				excludePackage.clear();
				excludePackage.add(packId);
				application.setExcludedPackages(excludePackage);
				boolean isCameraApp = application.isCameraPackage("camera");
				
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// A 720 by 1280 display on the back camera turns the watermark off, as does the
				// logo setting.
				if (!cameraController.isSecondCamera() && ((metrics.heightPixels == 720 && metrics.widthPixels == 1280) || (metrics.heightPixels == 1280 && metrics.widthPixels == 720))) {
					isCameraApp = false;
				} 

				if (AppSettings.getInstance(getActivity()).isEnableLogo() == false) {
					isCameraApp = false;
				}
				
				int res = AppSettings.getInstance(getActivity()).getSettingResolution();
				boolean isPremium = AppSettings.getInstance(getActivity()).isPremium();
				
				System.currentTimeMillis();
				
				Bitmap watermark = null;
				Location location = locationHelper.getLastLocation();
				// With save-original on and a real filter active, the unfiltered picture is saved
				// first, watermarked when isCameraApp is true.
				if (AppSettings.getInstance(getActivity()).isSaveOriginal() && com.obrara.imageframework.filter.renderscript.FilterManager.getInstance(getActivity()).getFilter().isNone() == false) {
					if (isCameraApp) {
						// Non-premium users get the _2 mark for the second camera or resolution 0
						// and the plain mark otherwise; premium users always get the _2 mark.
						if (!isPremium) {
							if (cameraController.isSecondCamera()) {
								watermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark_2);
							} else {
								switch (res) {
								case 0:
									watermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark_2);
									break;
								default:
									watermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark);
									break;
								}
							}
						} else {
							watermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark_2);
						}
						
						Bitmap immutableImage = original.copy(Bitmap.Config.ARGB_8888, true);
						WatermarkUtil.drawWatermark(getActivity(), immutableImage, watermark, rotation, cameraController.isSecondCamera());
						FileManager.getInstance(getActivity()).saveCameraPicture(immutableImage, saveEnabled, rotation, cameraController.getPictureSize(), location);
					} else {
						FileManager.getInstance(getActivity()).saveCameraPicture(original, saveEnabled, rotation, cameraController.getPictureSize(), location);
					}
				}
				
				System.currentTimeMillis();

				// The filter is applied in place, with the same bitmap as source and target.
				if (com.obrara.imageframework.filter.renderscript.FilterManager.getInstance(getActivity()).getFilter().isNone() == false) {
					com.obrara.imageframework.filter.renderscript.FilterManager.getInstance(getActivity()).getRenderer()
						.filterRegion(original, original, 1, cameraController.getDisplayOrientation(), false);
				}
				System.currentTimeMillis();

				Bitmap immutableImage;
				// Reuses the mark decoded for the original save when there is one; the copy is
				// mutable ARGB_8888 so the mark can be drawn on it, and the source is recycled.
				if (isCameraApp) {
					if (watermark == null) {
						if (!isPremium) {
							if (cameraController.isSecondCamera()) {
								watermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark_2);
							} else {
								switch (res) {
								case 0:
									watermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark_2);
									break;
								default:
									watermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark);
									break;
								}
							}
						} else {
							watermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark_2);
						}
					}
					
					immutableImage = original.copy(Bitmap.Config.ARGB_8888, true);
					WatermarkUtil.drawWatermark(getActivity(), immutableImage, watermark, rotation, cameraController.isSecondCamera());
					original.recycle();
				} else {
					immutableImage = original;
				}
				application.setExcludedPackages(null);

				String imageFilePath = FileManager.getInstance(getActivity()).saveCameraPicture(immutableImage, saveEnabled, rotation,
						cameraController.getPictureSize(), location);
				System.currentTimeMillis();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;    // only decode bounds
				// Decodes only the saved file's size to compare it with the expected size below.
				BitmapFactory.decodeFile(imageFilePath, options);
				
				// The expected long side comes from sensorOrientation for the back camera and from
				// the file itself for the second camera; a landscape file expects longSide by 0.75
				// of it, for example 4000 by 3000.
				int longSide = sensorOrientation;
				if (cameraController.isSecondCamera()) {
					longSide = options.outHeight < options.outWidth ? options.outWidth : options.outHeight;
				}
				int imageWidth = (int) (options.outHeight < options.outWidth ? longSide : longSide * 0.75);
				int imageHeight = (int) (options.outHeight > options.outWidth ? longSide : longSide * 0.75);
				
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation);
				
				System.currentTimeMillis();
				// In keep-shooting mode a small thumbnail is decoded and shown; the sample size is
				// the short side over the thumbnail width, for example 3000 / 150 = 20, which the
				// decoder rounds down to 16.
				if (AppSettings.getInstance(getActivity()).isTakeMode()) {
					BitmapFactory.Options thumbnailOptions = new BitmapFactory.Options();
					thumbnailOptions.inSampleSize = (options.outWidth < options.outHeight ? options.outWidth : options.outHeight) / previewImageView.getWidth();
					Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath, thumbnailOptions);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					previewImageView.setNewImage(bitmap);
					previewImageView.setTag("true");
					if (getActivity() != null && !getActivity().isFinishing()) {
						getActivity().runOnUiThread(new ResetRunnable(this));
					}
				} else {
					// In edit mode a size mismatch reloads the file at longSide, bakes in the
					// rotation and saves it as a temp JPEG whose path replaces the saved one.
					if (options.outWidth != imageWidth || options.outHeight != imageHeight) {
						AppLog.error(TAG, "Image size missmatch");
						Bitmap loaded = BitmapLoader.loadBitmap(imageFilePath, longSide, Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
						Bitmap bitmap = Bitmap.createBitmap(loaded, 0, 0, loaded.getWidth(), loaded.getHeight(), matrix,
								false);
						loaded.recycle();
						FileManager.getInstance(getActivity()).deleteTempFiles();
						imageFilePath = FileManager.getInstance(getActivity()).saveTempBitmap(bitmap, Bitmap.CompressFormat.JPEG);
						if (bitmap != null && ! bitmap.isRecycled()) {
							bitmap.recycle();
						}
						System.gc();
					}
					// The picture screen opens only when the file exists, always with rotation 0.
					if (new File(imageFilePath).exists() == true) {
						Bundle args = new Bundle();
						args.putString("ORIGINAL_PICTURE", imageFilePath);
						args.putInt("EXTRA_ORIGINAL_PICTURE_ROTATION", 0);
						args.putBoolean("TAKE_PICTURE", true);
						((MainActivity) getActivity()).showPictureFragment(MainActivity.resolvePictureBundle(getActivity(), args));
					}
				}
				System.currentTimeMillis();

				// Analytics are sent only when the save reached this point; both catch blocks
				// return before it.
				sendAnalytics();
				
				System.currentTimeMillis();
			} catch (final Exception e) {
				// Any exception or OutOfMemoryError is logged and ends the save. The finally block
				// still hides the progress view and clears capturing.
				AppLog.exception(TAG, "save picture failed", e);
				return;
			} catch (OutOfMemoryError oom) {
				AppLog.error(TAG, "save picture failed : out of memory");
				return;
			} finally {
				// Runs on every exit: the progress view is hidden through the UI thread while the
				// activity lives, and capturing is cleared so the next shot can start.
				System.gc();
				
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().runOnUiThread(new HideRunnable(this));
				}
				capturing = false;
			}
		}
	}

	/**
	 * 초기 필터 적용시 필터와 함께 표시된 설명 텍스트를 fade out 한다.
	 */
	final void applyFilter(final int packageIndex, final int filterIndex, final boolean slide) {
		// Indexes outside the pack list, a pack with no filters or a filter with no path return
		// early without applying or saving anything.
		ArrayList<FilterPack> packs = com.obrara.imageframework.filter.FilterManager.getInstance(getActivity()).getFilterPacks();
		AppLog.debug(TAG, "total : " + packs.size() + ", pkgId : " + packageIndex + " filterId : "
				+ filterIndex);
		if (packs.size() <= packageIndex || packs.get(packageIndex).filters == null || packs.get(packageIndex).filters.size() <= filterIndex) {
			return;
		}
		if (packs.get(packageIndex).filters.get(filterIndex).path == null) {
			return;
		}
		
		String filterName = packs.get(packageIndex).filters.get(filterIndex).name;
		// Names T01 to T12 mark time filters; since the flag starts true, an empty or null name is
		// also treated as a time filter.
		boolean isDefaultFilter = true;
		String filterMinSec = "";
		String filterDate = "";
		if (!TextUtils.isEmpty(filterName)) {
			if (filterName.compareTo("T01") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_01));
			} else if (filterName.compareTo("T01") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_01));
			} else if (filterName.compareTo("T02") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_02));
			} else if (filterName.compareTo("T03") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_03));
			} else if (filterName.compareTo("T04") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_04));
			} else if (filterName.compareTo("T05") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_05));
			} else if (filterName.compareTo("T06") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_06));
			} else if (filterName.compareTo("T07") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_07));
			} else if (filterName.compareTo("T08") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_08));
			} else if (filterName.compareTo("T09") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_09));
			} else if (filterName.compareTo("T10") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_10));
			} else if (filterName.compareTo("T11") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_11));
			} else if (filterName.compareTo("T12") == 0) {
				isDefaultFilter = true;
				filterDate += "".concat(getString(R.string.text_time_filter_12));
			} else {
				isDefaultFilter = false;
				filterMinSec = filterName;
			}
		}
		// A time filter is chosen by the current hour in two-hour slots, with timeIndex counting
		// down as the day goes on; for example 14:00 gives index "08", the text "PM 01:00 ~ 02:59"
		// and time_filter_05.
		if (isDefaultFilter) {
			filterDate = "";
			String timeIndex = "01";

			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (hour == 5 || hour == 6) {
				filterMinSec = "ONLY\n" + "AM 05:00" + " ~ " + "06:59";
				timeIndex = "12";
				filterDate += "".concat(getString(R.string.text_time_filter_01));
			} else if (hour == 7 || hour == 8) {
				filterMinSec = "ONLY\n" + "AM 07:00" + " ~ " + "08:59";
				timeIndex = "11";
				filterDate += "".concat(getString(R.string.text_time_filter_02));
			} else if (hour == 9 || hour == 10) {
				filterMinSec = "ONLY\n" + "AM 09:00" + " ~ " + "10:59";
				timeIndex = "10";
				filterDate += "".concat(getString(R.string.text_time_filter_03));
			} else if (hour == 11 || hour == 12) {
				filterMinSec = "ONLY\n" + "AM 11:00" + " ~\n" + "PM 12:59";
				timeIndex = "09";
				filterDate += "".concat(getString(R.string.text_time_filter_04));
			} else if (hour == 13 || hour == 14) {
				filterMinSec = "ONLY\n" + "PM 01:00" + " ~ " + "02:59";
				timeIndex = "08";
				filterDate += "".concat(getString(R.string.text_time_filter_05));
			} else if (hour == 15 || hour == 16) {
				filterMinSec = "ONLY\n" + "PM 03:00" + " ~ " + "04:59";
				timeIndex = "07";
				filterDate += "".concat(getString(R.string.text_time_filter_06));
			} else if (hour == 17 || hour == 18) {
				filterMinSec = "ONLY\n" + "PM 05:00" + " ~ " + "06:59";
				timeIndex = "06";
				filterDate += "".concat(getString(R.string.text_time_filter_07));
			} else if (hour == 19 || hour == 20) {
				filterMinSec = "ONLY\n" + "PM 07:00" + " ~ " + "08:59";
				timeIndex = "05";
				filterDate += "".concat(getString(R.string.text_time_filter_08));
			} else if (hour == 21 || hour == 22) {
				filterMinSec = "ONLY\n" + "PM 09:00" + " ~ " + "10:59";
				timeIndex = "04";
				filterDate += "".concat(getString(R.string.text_time_filter_09));
			} else if (hour == 23 || hour == 24 || hour == 0) {
				filterMinSec = "ONLY\n" + "PM 11:00" + " ~\n" + "AM 12:59";
				timeIndex = "03";
				filterDate += "".concat(getString(R.string.text_time_filter_10));
			} else if (hour == 1 || hour == 2) {
				filterMinSec = "ONLY\n" + "AM 01:00" + " ~ " + "02:59";
				timeIndex = "02";
				filterDate += "".concat(getString(R.string.text_time_filter_11));
			} else if (hour == 3 || hour == 4) {
				filterMinSec = "ONLY\n" + "AM 03:00" + " ~ " + "04:59";
				timeIndex = "01";
				filterDate += "".concat(getString(R.string.text_time_filter_12));
			}

			// The asset name is built from the slot index, for example
			// filter/defaultTimeFilter08.json.
			String assetName = "filter/" + "defaultTimeFilter" + timeIndex + ".json";
			ArrayList<FilterPack> timePacks = new ArrayList<FilterPack>();
			timePacks.clear();
			InputStream is = null;
			JsonParser jp = null;
			try {
				is = getResources().getAssets().open(assetName);
				jp = new JsonFactory().createJsonParser(is);
				// The first token opens the root object; each loop turn reads a field name, steps
				// to its value and parses every element of the FilterPackList array into a
				// FilterPack.
				jp.nextToken();
		
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					String token_key = jp.getCurrentName();
				
					jp.nextToken();
					if("FilterPackList".equals(token_key)) {
					while (jp.nextToken() != JsonToken.END_ARRAY) {
							FilterPack pack = new FilterPack();
							pack.parse(jp);
							timePacks.add(pack);
					}
				}
			}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						// ignore
					}
				if (jp != null)
					try {
						jp.close();
					} catch (IOException e) {
						// ignore
					}
			}
			if (timePacks.size() > 0) {
				// Only the first filter of the first parsed pack is applied.
				cameraController.applyFilter(timePacks.get(0).filters.get(0).path);
			} 
		} else {
			cameraController.applyFilter(packs.get(packageIndex).filters
					.get(filterIndex).path);
		}

		// The settings store the selected list entry, not the asset, so onCreateView finds the
		// same time filter entry again on restart.
		AppSettings.getInstance(getActivity()).setLastFilterPackId(packs.get(packageIndex).packId);
		AppSettings.getInstance(getActivity()).setLastFilterTitle(packs.get(packageIndex).filters.get(filterIndex).name);

		categoryText.setText(packs.get(packageIndex).packTitle.toUpperCase());
		int size = packs.get(packageIndex).filters.size();
		indicatorView.setCount(size);
		indicatorView.setPosition(filterIndex);
		// A pack with one filter or none hides the indicator and sets its count to 0.
		if (size <= 1) {
			indicatorView.setCount(0);
			indicatorView.setVisibility(View.INVISIBLE);
		} else {
			indicatorView.setVisibility(View.VISIBLE);
		}
		
		timeFilterText.setText(filterMinSec);
		timeFilterSubText.setText(filterDate);
		// While the first-run guide shows, the time-filter texts stay hidden and only the selector
		// fades in on a swipe.
		if (firstGuideText.getVisibility() == View.VISIBLE) {
			timeFilterText.setVisibility(View.INVISIBLE);
			timeFilterSubText.setVisibility(View.GONE);
			if (slide) {
				Animation a = new AlphaAnimation(0.0f, 1.0f);
				a.setDuration(100);
				a.setStartOffset(0);
				a.setAnimationListener(new FilterFadeInListener(this));
				categoryPkgSelector.startAnimation(a);
			}
		} else {
			timeFilterText.setVisibility(View.VISIBLE);
			categoryText.setVisibility(View.VISIBLE);
			indicatorView.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(filterDate)) {
				timeFilterSubText.setVisibility(View.GONE);
			} else {
				timeFilterSubText.setVisibility(View.VISIBLE);
			}

			timeFilterText.clearAnimation();
			categoryText.clearAnimation();
			indicatorView.clearAnimation();
			timeFilterSubText.clearAnimation();

			// Labels stay visible for 2000 ms, fade out over 100 ms and keep the faded state
			// through fillAfter.
			Animation a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(100);
			a.setStartOffset(2000);
			a.setFillAfter(true);
			a.setAnimationListener(new CountdownAnimationListener(this));
			timeFilterText.startAnimation(a);
			// Category text and indicator fade only when the filter panel is closed, and they
			// share one animation object.
			if (categoryLayout.getVisibility() != View.VISIBLE) {
				a = new AlphaAnimation(1.0f, 0.0f);
				a.setDuration(100);
				a.setStartOffset(2000);
				a.setFillAfter(true);
				a.setAnimationListener(new FilterFadeOutListener(this));
				categoryText.startAnimation(a);
				indicatorView.startAnimation(a);
			}
			a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(100);
			a.setStartOffset(2000);
			a.setFillAfter(true);
			timeFilterSubText.startAnimation(a);
			// With the panel open, a swipe fades the pack selector in.
			if (categoryLayout.getVisibility() == View.VISIBLE && slide) {
				a = new AlphaAnimation(0.0f, 1.0f);
				a.setDuration(100);
				a.setStartOffset(0);
				a.setAnimationListener(new FilterIconFadeInListener(this));
				categoryPkgSelector.startAnimation(a);
			}
		}
	}

}
