/*
 * Hosts a collage editor. The activity adds one EditFragment with the launch extras. The fragment
 * loads the chosen template into a CollageView and fills its frames from photo paths. The user can
 * then swap, shuffle, rotate, flip, filter, straighten and restyle the photos before the editor
 * renders one bitmap to share or save. frameImagePaths holds one source path per frame,
 * userSelectedPaths holds the photos picked so far, and originalPaths holds the set the reset
 * button restores. Bitmaps pass to and from the filter, angle and share screens through
 * BitmapHolder, and a non-empty String tag on the collage view marks it as edited.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrara.imageframework.collage.CollageView;
import com.obrara.imageframework.collage.TemplateInfoView;
import com.obrara.imageframework.collage.TemplateManager;
import com.obrara.imageframework.sticker.StickerView;
import com.obrara.imageframework.util.key.IdentityKey;
import com.obrara.imageframework.util.key.TaskExecutor;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.imageframework.util.WatermarkUtil;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.FilterSelectActivity;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.collage.MediaData;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ToastHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the editor fragment and routes the back key to it; the four constants are argument keys
 * that the fragment reads from the launch extras.
 */
public class CollageEditActivity extends Activity {
	public static final String SELECTED_STYLE_SOURCE_TITLE = "SELECTED_STYLE_SOURCE_TITLE";
	public static final String SELECTED_PKG_PATH = "SELECTED_PKG_PATH";
	public static final String SELECTED_STYLE = "SELECTED_STYLE";
	public static final String SELECTED_STYLE_SOURCE = "SELECTED_STYLE_SOURCE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage_edit);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, so adding it again would stack a second editor. The tag is how onBackPressed
		// finds it.
		if (savedInstanceState == null) {
			Fragment collageFragmnet = new EditFragment();
			// The launch intent's extras become the fragment's arguments, which is where
			// onCreateView reads the style thumbnail and applyTemplate reads the template id.
			collageFragmnet.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.container, collageFragmnet, EditFragment.CollageEditFragment).commit();
		}

		// Reports this screen to the application's analytics tracker on every creation, recreation
		// included.
		Tracker t = ((KiwiCameraApplication) this.getApplication()).getTracker();
		t.setScreenName("Collage Main Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentByTag(EditFragment.CollageEditFragment);
		// The fragment gets the key first; the default back action runs only when the fragment is
		// absent or handleBackPressed returns false.
		if (fragment == null || !((EditFragment) fragment).handleBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Owns all editing state and reacts to three kinds of input: clicks and touches on its
	 * controls, frame events from CollageView through OnFrameStatusChangedListener, and results
	 * from the gallery, share, filter and angle screens. One onClick dispatches every button by
	 * comparing view ids, so each compared view field must be found before the first click
	 * arrives.
	 */
	public static class EditFragment extends Fragment implements View.OnClickListener, CollageView.OnFrameStatusChangedListener, View.OnTouchListener {
		public static final String CollageEditFragment = "CollageEditFragment";
		private static final String PRESET_TEMPLATES_DATA_IN_ASSETS = "template/defaultTemplates.json";
		/**
		 * Request codes for the four screens this fragment starts; onActivityResult switches on
		 * them, so they must stay distinct constants.
		 */
		private final int galleryRequestCode = 1;
		private final int shareMenuRequestCode = 2;
		private final int filterRequestCode = 3;
		private final int angleRequestCode = 4;

		/**
		 * When true, applyEditLock disables the collage and hides the editing menus, and SaveTask
		 * saves BitmapHolder's bitmap instead of rendering; nothing in this class sets it.
		 */
		private boolean isReadOnly;
		View rootView;
		private TemplateInfoView template;
		CollageView collageView;
		private SeekBar borderWidthSeekBar;
		private SeekBar radiusSeekBar;
		private ViewGroup frameControllerLayout;
		private ViewGroup backgroundControllerLayout;
		private ViewGroup backgroundImageLayout;
		private ViewGroup backgroundColorLayout;
		private View frameTabLayout;
		private View backgroundTabLayout;
		private StickerView stickerView;
		/**
		 * Reset to false and empty in onCreateView; while either is unset, SaveTask writes a temp
		 * JPEG and, when persistToFile is also false, passes it to savePicture.
		 */
		private boolean isNamedOutput;
		private String outputName;
		/**
		 * Last rendered collage. SaveTask recycles what it renders, so after a save this field can
		 * point at a recycled bitmap and must not be drawn again.
		 */
		private Bitmap collageBitmap;
		/**
		 * Paths of the JPEGs written for the angle and filter screens; onDestroy deletes each one.
		 */
		private ArrayList<String> tempFiles = new ArrayList<String>();
		/**
		 * One MediaData for every path applyImagePaths tried to place, in order; loadMediaData
		 * reloads frames from such a list by index.
		 */
		private ArrayList<MediaData> mediaList;

		private ImageView guideCloseButton = null; // 드래그앤드롭 온보딩 팝업 닫기이미지
		private ImageView galleryButton = null; // 가운데 하단 바 갤러리 버튼
		private ImageView shuffleButton = null; // 가운데 하단 바 섞기 버튼
		private ImageView frameButton = null; // 가운데 하단 바 프레임,스트로크 버튼
		private ImageView backgroundStyleButton = null; // 가운데 하단 바 컬러 패턴 버튼
		private FrameLayout bottomOptionLayout = null; // 가운데 하단 바 컬러 선택 메뉴 팝업 버튼
		private LinearLayout frameColorMenu = null; // 컬러 선택 메뉴
		private LinearLayout galleryShuffleMenu = null; // 갤러리 섞기 버튼 메뉴
		private LinearLayout frameBackgroundControllerLayout = null; // 프레임,스트로크 / 컬러 패턴 메뉴
		private RelativeLayout guideLayout = null; // 드래그 앤 드롭 가이드 온보딩
		RelativeLayout photoClickPopup = null; // 사진클릭시 나오는 팝업
		ImageButton popCloseButton = null; // 콜라주내 사진 클릭시 팝업창에 닫기버튼
		private ImageButton popGalleryButton = null; // 콜라주내 사진 클릭시 팝업창에 갤러리버튼
		private ImageButton popAngleButton = null; // 콜라주내 사진 클릭시 팝업창에 angle버튼
		private ImageButton popRotateButton = null; // 콜라주내 사진 클릭시 팝업창에 90도회전 버튼
		private ImageButton popFlipButton = null; // 콜라주내 사진 클릭시 팝업창에 반전 버튼
		private ImageButton popFilterButton = null; // 콜라주내 사진 클릭시 팝업창에 filter버튼

		/**
		 * Tag of the tapped pattern swatch, or null once a plain colour is chosen; the share
		 * button reports whichever is set.
		 */
		private String selectedPattern = null;
		/**
		 * Hex of the chosen background colour; opaque white 0xFFFFFFFF becomes ffffffff. It is
		 * used only as an analytics label.
		 */
		private String selectedColorHex = Integer.toHexString(Color.WHITE);

		/**
		 * Holds the single path of the frame being replaced when the gallery opens for one frame,
		 * and onActivityResult compares it with the returned pick. It keeps its previous content
		 * when no frame is selected.
		 */
		ArrayList<String> selectedFiles = new ArrayList<String>(1);

		/**
		 * Makes onResume load the application's package paths only once per fragment instance.
		 */
		private boolean isInitialized = false;
		/**
		 * First gallery result; while it is null, the next result also shows the drag guide.
		 */
		private ArrayList<String> galleryResult = null;
		/**
		 * One source path per frame, in the order of collageView.getFrameImages(), with an empty
		 * string for an empty frame. resetFramePaths sizes it so that set() by frame index stays
		 * in range, and swaps and shuffles move entries along with the frames.
		 */
		private ArrayList<String> frameImagePaths = new ArrayList<String>();
		/**
		 * Photos the user has picked, repeats included. It is trimmed and extended on each gallery
		 * result and handed to the application when the user leaves through the style thumbnail.
		 */
		private ArrayList<String> userSelectedPaths = new ArrayList<String>();
		/**
		 * Baseline frame paths that the reset button reloads. They are copied from frameImagePaths
		 * whenever the reset icon is disabled, which means there has been no edit since the last
		 * baseline.
		 */
		private ArrayList<String> originalPaths = new ArrayList<String>();
		/**
		 * Number of empty frames counted at the last tap on an empty frame; it becomes the photo
		 * count asked of the gallery.
		 */
		private int emptyFrameCount;

		public static final String CURRENT_IAMGE_FILES = "CURRENT_IAMGE_FILES";
		public static final String SELECTED_IAMGE_FILES = "SELECTED_IAMGE_FILES";
		public static final String IS_FROM_EXISTING_PHOTO_CLICK = "IS_FROM_EXISTING_PHOTO_CLICK";
		public static final String IS_FROM_BOTTOM_GALLERY_BTN = "IS_FROM_BOTTOM_GALLERY_BTN";
		public static final String EXTRA_DEFAULT_COLLAGE_ID = "extra_default_collage_id";
		public static final String EXTRA_DEFAULT_COLLAGE_RES_ID = "extra_default_collage_res_id";
		public static final String EXTRA_DEFAULT_PACK_RES_ID = "extra_default_pack_res_id";

		View dialogLayout;
		private CustomTypefaceButton dialogButton;
		private CustomTypefaceTextView dialogText;
		private CustomTypefaceButton dialogButton2;

		private ImageView verticalLine;
		/**
		 * Frame whose tool popup was last opened, or -1. When it is set, applyImagePaths writes
		 * incoming paths into this frame instead of the first empty one, and the filter and angle
		 * results land here too.
		 */
		private int selectedFrameIndex = -1;
		ImageView iconImage;
		ImageButton leftButton;
		ImageButton rightButton;
		CustomTypefaceTextView titleText;

		/**
		 * Result of isEdited, recorded by exitEditor.
		 */
		private boolean hasUnsavedEdits = false;

		public EditFragment() {

		}

		/**
		 * Closes layers from the top down: first the photo tool popup, then the quit dialog, and
		 * otherwise asks to quit if the collage is edited. Returns true when it consumed the key;
		 * an unedited collage with nothing open returns false, so the activity finishes normally.
		 */
		public boolean handleBackPressed() {
			if ((this.photoClickPopup != null) && (this.photoClickPopup.getVisibility() == View.VISIBLE)) {
				this.collageView.deselectFrame();
				hideFrameTools();
				return true;
			} else if (this.dialogLayout.getVisibility() == View.VISIBLE) {
				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("Stop Editing").setLabel("NO").build());
				this.dialogLayout.setVisibility(View.GONE);
				return true;
			} else if (isEdited()) {
				exitEditor();
				return true;
			}
			return false;
		}
		/**
		 * Inflates the screen, wires the header, menus and quit dialog, and picks the style
		 * thumbnail from the arguments. It then calls initViews to bind the collage and load the
		 * template. Every view field that onClick compares must be assigned here or in bindViews.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.fragment_collage_edit, container, false);

			isNamedOutput = false;
			outputName = "";
			leftButton = (ImageButton) rootView.findViewById(R.id.left_button);
			rightButton = (ImageButton) rootView.findViewById(R.id.right_button);

			iconImage = (ImageView) rootView.findViewById(R.id.icon_image);
			titleText = (CustomTypefaceTextView) rootView.findViewById(R.id.title_text);

			rightButton.setOnClickListener(this);
			leftButton.setOnClickListener(this);

			leftButton.setBackgroundResource(R.drawable.btn_x2);
			rightButton.setBackgroundResource(R.drawable.btn_share);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iconImage.setLayoutParams(params);
			iconImage.setVisibility(View.VISIBLE);
			iconImage.setImageResource(R.drawable.btn_edit_reset);
			iconImage.setOnClickListener(this);
			// The reset icon starts disabled and is enabled on the first edit; isCollageEnabled
			// reads this state back.
			setCollageEnabled(false);
			titleText.setVisibility(View.GONE);

			// 드래그 앤 드롭 가이드 온보딩
			guideCloseButton = (ImageView) rootView.findViewById(R.id.imageGuideClose);
			guideLayout = (RelativeLayout) rootView.findViewById(R.id.layout_guide_pop_01);
			guideCloseButton.setOnClickListener(this);
			guideLayout.setVisibility(View.INVISIBLE);

			galleryButton = (ImageView) rootView.findViewById(R.id.imageGalleryBtn);
			shuffleButton = (ImageView) rootView.findViewById(R.id.imageShuffleBtn);
			frameButton = (ImageView) rootView.findViewById(R.id.imageFrameBtn);
			backgroundStyleButton = (ImageView) rootView.findViewById(R.id.imageBgStyleBtn);
			bottomOptionLayout = (FrameLayout) rootView.findViewById(R.id.btn_collage_bottom_option);
			galleryButton.setOnClickListener(this);
			shuffleButton.setOnClickListener(this);

			// Starts on the dimmed shuffle image; applyImagePaths switches it to the active image
			// once a photo is placed.
			int shuffleResourceId = getActivity().getResources().getIdentifier("btn_collage_edit_shuffle_dim", "drawable", getActivity().getPackageName()); // dim image로 변경
			shuffleButton.setImageResource(shuffleResourceId);

			frameButton.setOnClickListener(this);
			backgroundStyleButton.setOnClickListener(this);
			bottomOptionLayout.setOnClickListener(this);

			// frameButton starts selected while its panel is hidden, so the bottom option handler
			// clears this flag before re-dispatching the click; otherwise the toggle would take
			// its closing branch.
			frameButton.setSelected(true);
			backgroundStyleButton.setSelected(false);
			bottomOptionLayout.setSelected(false);

			frameColorMenu = (LinearLayout) rootView.findViewById(R.id.llo_collage_bottom_menu_frame_color); // 컬러 선택 메뉴
			galleryShuffleMenu = (LinearLayout) rootView.findViewById(R.id.llo_collage_bottom_menu_gal_shf); // 갤러리 섞기 버튼 메뉴
			frameBackgroundControllerLayout = (LinearLayout) rootView.findViewById(R.id.background_frame_controller_layout); // 프레임,스트로크 / 컬러 패턴 메뉴

			frameColorMenu.setVisibility(View.INVISIBLE);
			frameBackgroundControllerLayout.setVisibility(View.INVISIBLE);

			CustomTypefaceButton imageSelected = null;

			imageSelected = (CustomTypefaceButton) rootView.findViewById(R.id.imageSelectedStyle);

			imageSelected.setOnClickListener(this);
			imageSelected.setOnTouchListener(this);
			if (getArguments() != null) {
				if (imageSelected != null) {

					String pkgPath = getArguments().getString(CollageEditActivity.SELECTED_PKG_PATH);
					String selectedStyle = getArguments().getString(CollageEditActivity.SELECTED_STYLE);
					String source = getArguments().getString(CollageEditActivity.SELECTED_STYLE_SOURCE);
					String sourceTitle = getArguments().getString(CollageEditActivity.SELECTED_STYLE_SOURCE_TITLE);
					int resId = getArguments().getInt(EditFragment.EXTRA_DEFAULT_COLLAGE_RES_ID);
					int packresId = getArguments().getInt(EditFragment.EXTRA_DEFAULT_PACK_RES_ID);

					// Thumbnail source, first match wins: a thumbnail.png inside the package
					// folder, then a pack drawable id above zero, then a drawable named by
					// SELECTED_STYLE or a file path, as chosen by SELECTED_STYLE_SOURCE.
					if (TextUtils.isEmpty(pkgPath) == false) {
						Bitmap b = BitmapFactory.decodeFile(pkgPath + File.separator + "thumbnail.png");
						imageSelected.setBackground(new BitmapDrawable(getResources(), b));

					} else if (packresId > 0) {
						imageSelected.setBackgroundResource(packresId);
						imageSelected.setText("");

					} else if (TextUtils.isEmpty(source) == false) {
						if (source.compareTo("drawable") == 0) {
							if (TextUtils.isEmpty(selectedStyle) == false) {
								int drawableResourceId = getActivity().getResources().getIdentifier(selectedStyle, "drawable",
										getActivity().getPackageName());
								imageSelected.setBackgroundResource(drawableResourceId);
								imageSelected.setText("");
							}
						} else if (source.compareTo("file") == 0) {
							// A missing file leaves the default background and text in place.
							File f = new File(selectedStyle);
							String exDir = Environment.getExternalStorageDirectory().toString();

							if (f.exists()) {
								Bitmap bm = android.graphics.BitmapFactory.decodeFile(f.getAbsolutePath());
								imageSelected.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bm));
								imageSelected.setText("");
							}

						}

					}
				}
			}

			CustomTypefaceTextView strokeButton = (CustomTypefaceTextView) rootView.findViewById(R.id.btn_stroke);

			strokeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			CustomTypefaceTextView roundButton = (CustomTypefaceTextView) rootView.findViewById(R.id.btn_round);

			roundButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			CustomTypefaceTextView colorButton = (CustomTypefaceTextView) rootView.findViewById(R.id.btn_color);

			colorButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			CustomTypefaceTextView patternButton = (CustomTypefaceTextView) rootView.findViewById(R.id.btn_pattern);
			patternButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			initViews(getActivity(), rootView);
			// dialog

			this.dialogLayout = rootView.findViewById(R.id.kiwi_common_dialog_layout);
			this.dialogButton = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button);
			this.verticalLine = (ImageView) rootView.findViewById(R.id.vertical_line_1);
			this.dialogButton2 = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button2);

			verticalLine.setVisibility(View.VISIBLE);
			dialogButton2.setVisibility(View.VISIBLE);

			this.dialogText = (CustomTypefaceTextView) rootView.findViewById(R.id.common_dlg_text_contents);

			// An empty click handler makes the dialog background clickable, so taps on it are
			// absorbed instead of reaching the editor below.
			this.dialogLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			// 클릭音 사용 중지
			this.dialogLayout.setSoundEffectsEnabled(false);

			// Confirm: clears the package paths that onResume would otherwise load, then closes
			// the activity.
			this.dialogButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("Stop Editing").setLabel("YES").build());
					((KiwiCameraApplication) getActivity().getApplication()).setPackageIds(null);
					getActivity().finish();
				}
			});

			// Cancel only hides the dialog, the same as the back key does in handleBackPressed.
			this.dialogButton2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("Stop Editing").setLabel("NO").build());
					dialogLayout.setVisibility(View.GONE);
				}
			});

			return rootView;
		}

		/**
		 * mediaList is null on a fresh fragment, so loadMediaData returns at once; it loads frames
		 * only when the field already holds entries.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			loadMediaData(mediaList);
			onLayoutReady();
		}

		private void onLayoutReady() {
		}

		/**
		 * Order matters: applyTemplate uses collageView, stickerView and the controller layouts
		 * that bindViews finds. The frame listener is attached last, so template loading on the
		 * first call runs without it.
		 */
		private void initViews(Activity activity, View view) {
			prepareLayout();
			bindViews(view);
			applyTemplate(view);
			this.collageView.setFrameStatusChangedListener(this);
		}
		
		private void prepareLayout() {
		}

		/**
		 * Finds the collage, sticker and controller views and wires every swatch and popup button.
		 * The reset button calls it again, which puts both seek bars back to 0 and the frame tab
		 * back to selected. touchListener is a field initialised with the fragment, so it already
		 * exists when this runs.
		 */
		private void bindViews(View view) {
			collageView = (CollageView) view.findViewById(R.id.ratio_image_view);
			collageView.setFrameSelectionColor(0xFF18BF99);
			collageView.setFrameDragNDropColor(0xFF18BF99);
			collageView.setFrameBackgroundColor(0xFFFFFFFF);
			stickerView = (StickerView) view.findViewById(R.id.sticker_view);
			stickerView.setEnabled(false);
			applyEditLock(view);

			backgroundControllerLayout = (ViewGroup) view.findViewById(R.id.background_controller_layout);
			backgroundColorLayout = (ViewGroup) view.findViewById(R.id.background_color_layout);
			backgroundImageLayout = (ViewGroup) view.findViewById(R.id.background_image_layout);
			frameControllerLayout = (ViewGroup) view.findViewById(R.id.frame_controller_layout);

			borderWidthSeekBar = (SeekBar) view.findViewById(R.id.collage_view_frame_border_width);
			// Stroke width runs from 0 to 30 and corner radius from 0 to 300; the share button
			// reports either one as Customized whenever its progress is not 0.
			borderWidthSeekBar.setMax(30);
			borderWidthSeekBar.setProgress(0);
			borderWidthSeekBar.setOnSeekBarChangeListener(new BorderWidthSeekListener(this));

			radiusSeekBar = (SeekBar) view.findViewById(R.id.collage_view_frame_radius);

			radiusSeekBar.setMax(300);
			radiusSeekBar.setProgress(0);
			radiusSeekBar.setOnSeekBarChangeListener(new FrameRadiusSeekListener(this));


			frameTabLayout = view.findViewById(R.id.frame_button_layout);
			backgroundTabLayout = view.findViewById(R.id.background_button_layout);

			frameTabLayout.setOnClickListener(this);
			backgroundTabLayout.setOnClickListener(this);
			frameTabLayout.setSelected(true);

			// The tab row stays hidden; frameButton and backgroundStyleButton switch the panels
			// through onFrameButtonClicked and onBackgroundButtonClicked instead.
			frameTabLayout.setVisibility(View.INVISIBLE);
			backgroundTabLayout.setVisibility(View.INVISIBLE);

			view.findViewById(R.id.background_color_1).setOnClickListener(this);
			view.findViewById(R.id.background_color_2).setOnClickListener(this);
			view.findViewById(R.id.background_color_3).setOnClickListener(this);
			view.findViewById(R.id.background_color_4).setOnClickListener(this);
			view.findViewById(R.id.background_color_5).setOnClickListener(this);
			view.findViewById(R.id.background_color_6).setOnClickListener(this);
			view.findViewById(R.id.background_color_7).setOnClickListener(this);
			view.findViewById(R.id.background_color_8).setOnClickListener(this);
			view.findViewById(R.id.background_color_9).setOnClickListener(this);
			view.findViewById(R.id.background_color_10).setOnClickListener(this);
			view.findViewById(R.id.background_color_11).setOnClickListener(this);
			view.findViewById(R.id.background_color_12).setOnClickListener(this);

			view.findViewById(R.id.background_img_color_1).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_2).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_3).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_4).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_5).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_6).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_7).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_8).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_9).setOnClickListener(this);
			view.findViewById(R.id.background_img_color_10).setOnClickListener(this);

			// Swatches get their press feedback from touchListener, an object separate from this
			// fragment's own onTouch, which serves the popup buttons.
			view.findViewById(R.id.background_color_1).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_2).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_3).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_4).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_5).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_6).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_7).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_8).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_9).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_10).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_11).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_color_12).setOnTouchListener(touchListener);

			view.findViewById(R.id.background_img_color_1).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_2).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_3).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_4).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_5).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_6).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_7).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_8).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_9).setOnTouchListener(touchListener);
			view.findViewById(R.id.background_img_color_10).setOnTouchListener(touchListener);

			photoClickPopup = (RelativeLayout) view.findViewById(R.id.rll_photo_click_popup);
			popCloseButton = (ImageButton) view.findViewById(R.id.imageButtonPopClose);
			popGalleryButton = (ImageButton) view.findViewById(R.id.imageButtonPopGallery);
			popAngleButton = (ImageButton) view.findViewById(R.id.imageButtonPopAngle);
			popRotateButton = (ImageButton) view.findViewById(R.id.imageButtonPopRotateNinety);
			popFlipButton = (ImageButton) view.findViewById(R.id.imageButtonPopFlip);
			popFilterButton = (ImageButton) view.findViewById(R.id.imageButtonPopFilter);

			photoClickPopup.setOnClickListener(this);
			popCloseButton.setOnClickListener(this);
			popGalleryButton.setOnClickListener(this);
			popAngleButton.setOnClickListener(this);
			popRotateButton.setOnClickListener(this);
			popFlipButton.setOnClickListener(this);
			popFilterButton.setOnClickListener(this);

			// The close button gets no touch listener, so only the five tool buttons shrink on
			// press.
			popGalleryButton.setOnTouchListener(this);
			popAngleButton.setOnTouchListener(this);
			popRotateButton.setOnTouchListener(this);
			popFlipButton.setOnTouchListener(this);
			popFilterButton.setOnTouchListener(this);

			// Stays hidden until onFrameSelected opens it. Its visibility is how
			// handleBackPressed, shuffle, gallery results and double taps tell whether the tool
			// popup is up.
			photoClickPopup.setVisibility(View.INVISIBLE);

		}

		/**
		 * Finds the template whose id matches EXTRA_DEFAULT_COLLAGE_ID and applies it to the
		 * collage and sticker views; with no templates, or no match on the first call, the
		 * activity finishes. Layout values of 3 and up hide the frame, background and bottom
		 * menus, and lower values get a 1.0 outline width. On a repeat call with no match,
		 * template keeps its earlier value, because the loop assigns only on a match.
		 */
		private void applyTemplate(View view) {

			// 사용자가 선택한 콜라주 적용
			ArrayList<TemplateInfoView> tempList = TemplateManager.getInstance(getActivity().getApplicationContext()).getTemplateList();
			if (tempList.size() == 0) {
				getActivity().finish();
				return;
			}

			// 선택된 콜라주 check
			int id = getArguments().getInt(EXTRA_DEFAULT_COLLAGE_ID);
			for (TemplateInfoView temp : tempList) {
				if (temp.getId() == id) {
					template = temp;
					break;
				}
			}

			try {

				if (template != null) {
					if (template.getLayout() < 3) {
						collageView.setOutlineWidth(1.0f);
					}

					collageView.setTemplateInfo(template);
					for (int i = 0; i < template.getPageCount(); i++) {
					}
					stickerView.setTemplateInfo(template);

					if (template.getLayout() >= 3) {
						backgroundControllerLayout.setVisibility(View.GONE);
						frameControllerLayout.setVisibility(View.GONE);
						view.findViewById(R.id.layout_bottom_menu).setVisibility(View.GONE);
						bottomOptionLayout.setVisibility(View.INVISIBLE);
					}

				} else {
					getActivity().finish();
					return;
				}

			} catch (IOException e) {
				// the template is left unapplied
			}
		}

		/**
		 * Called from bindViews; with isReadOnly false it only enables the collage view.
		 */
		private void applyEditLock(View view) {
			if (isReadOnly) {
				collageView.setEnabled(false);
				frameControllerLayout.setVisibility(View.GONE);
				backgroundControllerLayout.setVisibility(View.GONE);
				view.findViewById(R.id.layout_bottom_menu).setVisibility(View.GONE);
			} else {
				collageView.setEnabled(true);
			}
		}

		/**
		 * Initialised with the fragment itself, before onCreateView, so bindViews can hand it to
		 * the swatches.
		 */
		View.OnTouchListener touchListener = new TouchAlphaListener(this);

		/**
		 * Single dispatcher for every clickable control. It compares view ids in order and the
		 * first match wins. Several branches end with setCollageEnabled(true) and the edit tag,
		 * which together record a change for the reset baseline and for the quit prompt.
		 */
		@Override
		public void onClick(final View view) {

			int id = view.getId();

			if (guideCloseButton.getId() == id) { // 드래그앤드롭 온보딩 팝업 닫기이미지
				guideLayout.setVisibility(View.INVISIBLE);
			} else if (galleryButton.getId() == id) { // 가운데 하단 바 갤러리 버튼
				// Clearing the selection makes applyImagePaths fill frames from the first empty
				// one rather than into a single selected frame.
				selectedFrameIndex = -1;
				openGallery(collageView.getFrameImages().size(), true, false);
			} else if (shuffleButton.getId() == id) {// 가운데 하단 바 섞기 버튼

				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("Shuffle").build());

				// The listener is detached while deselecting so that any onFrameSelected call
				// during deselection is suppressed; for frame -1 that method opens the gallery.
				collageView.setFrameStatusChangedListener(null);
				collageView.deselectFrame();
				collageView.setFrameStatusChangedListener(this);
				// index is the frame count and cnt is the number of frames holding an image.
				// Shuffling needs at least two frames and one image, and empty frames take part,
				// so an image can move into an empty slot.
				int index = collageView.getFrameImages().size();
				int cnt = 0;
				for (int i = 0; i < index; i++) {
					if (collageView.getFrameImages().get(i) != null) {
						cnt++;
					}
				}
				int changed = 0;
				if (index > 1 && cnt > 0) {
					// 1회성 셔플: 한 번도 바뀌지 않으면 처음부터 다시 돈다
					Random random = new Random();
					// The step restarts at 0 when the last frame is reached with no swap yet, so
					// the loop repeats until at least one swap happens. Example with 3 frames: i=0
					// draws 0 (no swap), i=1 draws 2 (swap), i=2 draws 2 (no swap), and the loop
					// ends with changed=1. Bitmap, rotation and source path move together, which
					// keeps frameImagePaths aligned.
					for (int i = 0; i < index; i = (i == index - 1 && changed == 0 ? -1 : i) + 1) {
						int randomIndex = random.nextInt(index);
						if (i != randomIndex) {
							Bitmap oldTo = collageView.getFrameImages().get(i);
							Bitmap oldFrom = collageView.getFrameImages().get(randomIndex);
							
							int oldAtto = collageView.getFrameRotation(i);
							int oldAfrom = collageView.getFrameRotation(randomIndex);
							collageView.setFrameRotation(i, oldAfrom);
							collageView.setFrameImage(i, oldFrom);// 비트맵
							collageView.setFrameRotation(randomIndex, oldAtto);
							collageView.setFrameImage(randomIndex, oldTo);
							String tmp_3 = frameImagePaths.get(i);
							frameImagePaths.set(i, frameImagePaths.get(randomIndex));
							frameImagePaths.set(randomIndex, tmp_3);
							// With two frames a second swap could put both images back, so the
							// loop stops after the first one; for example, i=0 drawing 1 swaps and
							// exits.
							if (index == 2) {
								changed = 1;
								break;
							}
							changed = 1;
						}
					}
				}

				if (changed == 1) {
					setCollageEnabled(true);
					collageView.setTag("edit");
				}
				// The selection is already cleared above; this only animates the tool popup away
				// if it was showing.
				if (photoClickPopup.getVisibility() == View.VISIBLE) {
					collageView.deselectFrame();
					hideFrameTools();
				}
			} else if (frameButton.getId() == id) {

				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("More").setLabel("Round/Stroke").build());

				// 가운데 하단 바 프레임,스트로크 버튼

				if (frameButton.isSelected() == false) {// 설정 창 열기

					// Opening shows the panel on the frame tab and marks this button, and the else
					// branch hides it. Either way backgroundStyleButton is unmarked, so at most
					// one of the two buttons is selected.
					frameBackgroundControllerLayout.setVisibility(RelativeLayout.VISIBLE);

					onFrameButtonClicked(view);
					frameButton.setSelected(true);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.category_in_effect);

					frameBackgroundControllerLayout.startAnimation(animation);
				} else { // 설정 창 닫기
					frameBackgroundControllerLayout.setVisibility(View.INVISIBLE);
					frameButton.setSelected(false);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.category_out_effect);

					frameBackgroundControllerLayout.startAnimation(animation);
				}

				backgroundStyleButton.setSelected(false);

			} else if (backgroundStyleButton.getId() == id) { // 가운데 하단 바 컬러 패턴 버튼

				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("More").setLabel("Color/Pattern").build());

				// Same toggle as frameButton, but the panel opens on the background tab.
				if (backgroundStyleButton.isSelected() == false) {// 설정 창 열기

					frameBackgroundControllerLayout.setVisibility(RelativeLayout.VISIBLE);

					onBackgroundButtonClicked(view);
					backgroundStyleButton.setSelected(true);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.category_in_effect);
					frameBackgroundControllerLayout.startAnimation(animation);
				} else { // 설정 창 닫기
					frameBackgroundControllerLayout.setVisibility(View.INVISIBLE);
					backgroundStyleButton.setSelected(false);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.category_out_effect);
					frameBackgroundControllerLayout.startAnimation(animation);
				}
				frameButton.setSelected(false);

			} else if (bottomOptionLayout.getId() == id) { // 가운데 하단 바 컬러 선택 메뉴 팝업 버튼

				// 가이드 애니메이션 제거
				guideLayout.setVisibility(View.INVISIBLE);
				// Opening the colour menu replaces the gallery and shuffle menu and opens a panel:
				// whichever of the two buttons was marked, or the frame panel by default. Clearing
				// the mark first makes the re-dispatched onClick take its opening branch.
				if (frameColorMenu.getVisibility() == View.INVISIBLE) { // 컬러선택메뉴 팝업
					galleryShuffleMenu.setVisibility(View.INVISIBLE);
					frameColorMenu.setVisibility(RelativeLayout.VISIBLE);
					bottomOptionLayout.setSelected(true);

					if (frameButton.isSelected() == true) {
						frameButton.setSelected(false);
						onClick(frameButton);
					} else if (backgroundStyleButton.isSelected() == true) {
						backgroundStyleButton.setSelected(false);
						onClick(backgroundStyleButton);
					} else {
						frameButton.setSelected(false);
						onClick(frameButton);
					}
				} else { // 갤러리 메뉴 팝업

					// With the colour menu already showing, the bar switches back to the gallery
					// and shuffle menu.
					showGalleryMenu();
				}

			} else if (this.leftButton.getId() == id) {

				exitEditor();

			} else if (this.rightButton.getId() == id) {

				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(
						new HitBuilders.EventBuilder().setCategory("Collage_Round/Stroke").setAction("Round").setLabel(radiusSeekBar.getProgress() != 0 ? "Customized" : "Default").build());
				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(
						new HitBuilders.EventBuilder().setCategory("Collage_Round/Stroke").setAction("Stroke").setLabel(borderWidthSeekBar.getProgress() != 0 ? "Customized" : "Default").build());

				// Reports the background as a colour hex when no pattern is chosen, and as the
				// pattern name otherwise.
				if (TextUtils.isEmpty(selectedPattern) == true) {
					((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(
							new HitBuilders.EventBuilder().setCategory("Collage_Color/Pattern").setAction("Color").setLabel(selectedColorHex).build());
				} else {
					((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(
							new HitBuilders.EventBuilder().setCategory("Collage_Color/Pattern").setAction("Pattern").setLabel(selectedPattern).build());
				}

				final Intent saveAndShareMenuIntent = new Intent(this.getActivity(), SaveShareMenuActivity.class);

				Bundle bundle = new Bundle();
				if (isEdited()) {
					bundle.putBoolean("IS_EDIT", true);

				} else {
					bundle.putBoolean("IS_EDIT", false);
				}

				// IS_WATER_MARK comes from the application's isCameraPackage check for this
				// editor. The watermark used on save is read from the share result's own
				// IS_WATER_MARK, which defaults to true.
				boolean isCamera = ((KiwiCameraApplication) this.getActivity().getApplication()).isCameraPackage("collage_edit");
				bundle.putBoolean("IS_WATER_MARK", isCamera);
				bundle.putString("EXTRA_FROM_ACTIVITY", CollageEditActivity.class.getSimpleName());
				// Renders at the edit resolution, then paints stickers on top with the canvas
				// scaled from view size to bitmap size; a 2048-pixel render of a 1024-pixel view
				// gives a scale of 2.
				this.collageBitmap = collageView.createCollageBitmap(AppSettings.getInstance(getActivity()).getEditResolution());
				if (stickerView.getStickerCount() > 0) {
					Canvas canvas = new Canvas(this.collageBitmap);
					canvas.scale((float) collageBitmap.getWidth() / collageView.getWidth(), (float) collageBitmap.getHeight() / collageView.getHeight());
					stickerView.drawStickers(canvas, true);
				}
				// The bitmap reaches the share screen through the BitmapHolder singleton; the
				// intent carries only flags.
				BitmapHolder.getInstance().setBitmap(collageBitmap);

				saveAndShareMenuIntent.putExtras(bundle);
				startActivityForResult(saveAndShareMenuIntent, shareMenuRequestCode);

				// Hidden until the share menu returns; the shareMenuRequestCode result shows them again.
				leftButton.setVisibility(View.INVISIBLE);
				rightButton.setVisibility(View.INVISIBLE);

			} else if (iconImage.getId() == id) {
				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Main").setAction("Reset").build());
				// Reset clears the background pattern, the background image and every frame,
				// rebuilds the views and template, and empties frameImagePaths to one blank per
				// frame. Unless the tag says clear_only, it then drops userSelectedPaths entries
				// whose file no longer exists and reloads the surviving originalPaths.
				collageView.setTemplateBackgroundPattern(null);
				collageView.setTemplateBackgroundImage(null);
				collageView.resetFrames();
				collageView.invalidate();
				selectedFrameIndex = -1;
				emptyFrameCount = 0;
				// Rebinding resets the seek bars and tabs, and reapplying the template reloads the
				// template info into both views.
				bindViews(rootView);
				applyTemplate(rootView);
				resetFramePaths();
				if (template.getLayout() < 3) {
				}
				this.collageView.setFrameStatusChangedListener(this);
				boolean onlyRestore = false;
				Object b = iconImage.getTag();
				// applyImagePaths sets the clear_only tag before a bottom-gallery result refills
				// the frames. It is cleared here, so the next manual reset restores the originals
				// again.
				if ((b != null) && b instanceof String) {
					String type = (String) b;
					if ((TextUtils.isEmpty(type) == false) && (type.compareTo("clear_only") == 0)) {
						iconImage.setTag("");
						onlyRestore = true;
					}
				}

				if (onlyRestore == false) {
					if (this.userSelectedPaths.isEmpty() == false) {
						// Walks backwards so that removing an entry does not shift the entries
						// still to be checked.
						for (int i = this.userSelectedPaths.size() - 1; i >= 0; i--) {
							String path = this.userSelectedPaths.get(i);
							File file = new File(path);
							if (file.exists() == false) {
								this.userSelectedPaths.remove(i);
							}
						}
					}

					if (this.originalPaths.isEmpty() == false) {
						for (int i = this.originalPaths.size() - 1; i >= 0; i--) {
							String path = this.originalPaths.get(i);
							File file = new File(path);
							if (file.exists() == false) {
								// Missing originals become empty strings instead of being removed,
								// and applyImagePaths skips empty entries. Example: originals [A,
								// B, C] with B deleted become [A, "", C], and A and C fill the
								// first two empty frames.
								this.originalPaths.set(i, "");
							}
						}

						if (this.originalPaths.isEmpty() == false) {
							applyImagePaths(this.originalPaths, false, true);
						}
					}
				}

				// This runs after applyImagePaths has set the edit tag. The reset icon is disabled
				// again, so the next gallery result copies the restored paths as the new baseline.
				setCollageEnabled(false);
			} else if (this.frameTabLayout.getId() == id) {
				onFrameButtonClicked(view);
			} else if (this.backgroundTabLayout.getId() == id) {
				onBackgroundButtonClicked(view);
			} else if ((R.id.background_color_1 == id) || (R.id.background_color_2 == id) || (R.id.background_color_3 == id) || (R.id.background_color_4 == id)
					|| (R.id.background_color_5 == id) || (R.id.background_color_6 == id) || (R.id.background_color_7 == id) || (R.id.background_color_8 == id)
					|| (R.id.background_color_9 == id) || (R.id.background_color_10 == id) || (R.id.background_color_11 == id) || (R.id.background_color_12 == id)) {
				// Any of the twelve colour swatches applies its colour and marks the collage
				// edited.
				onBackgroundColorButtonClicked(view);
				setCollageEnabled(true);
				collageView.setTag("edit");
			} else if ((R.id.background_img_color_1 == id) || (R.id.background_img_color_2 == id) || (R.id.background_img_color_3 == id) || (R.id.background_img_color_4 == id)
					|| (R.id.background_img_color_5 == id) || (R.id.background_img_color_6 == id) || (R.id.background_img_color_7 == id) || (R.id.background_img_color_8 == id)
					|| (R.id.background_img_color_9 == id) || (R.id.background_img_color_10 == id)) {
				onCollageBackgroundImageButtonClicked(view);
				setCollageEnabled(true);
				collageView.setTag("edit");
			} else if (this.photoClickPopup.getId() == id) {

				collageView.deselectFrame();
				hideFrameTools();

			} else if (this.popCloseButton.getId() == id) {

				collageView.deselectFrame();
				hideFrameTools();

			} else if (this.popGalleryButton.getId() == id) {
				// Replaces the photo in the selected frame: one photo is requested, and
				// openGallery sends the frame's current path because onFrameSelected set
				// selectedFrameIndex.
				openGallery(1, false, true);

			} else if (this.popAngleButton.getId() == id) {
				// Bakes the frame's flip and rotation into a new bitmap, writes it as a
				// full-quality JPEG temp file and opens AngleActivity on it. Because the
				// transforms are baked in, the angle screen is told rotation 0 and no flip.
				boolean result = false;
				int selectedIndex = collageView.getSelectedFrameIndex();
				String filePath = "";
				if (selectedIndex >= 0) {
					Bitmap origin = collageView.getFrameImages().get(selectedIndex);
					Bitmap bitmap = null;
					String fileName = String.valueOf(System.currentTimeMillis() / 1000);
					String savePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "temp_" + fileName + ".jpg";// 저장할 경로입니다.

					OutputStream fOut = null;
					try {
						int rotation = collageView.getFrameRotation(selectedIndex);
						Log.i("CollageEditActivity", "Rotation-" + rotation);
						boolean flip = collageView.isFrameFlipped(selectedIndex);
						// preScale mirrors horizontally before postRotate applies the frame's
						// rotation, the same order the filter branch uses.
						Matrix matrix = new Matrix();
						if (flip == true) {
							matrix.preScale(-1, 1);
						}
						matrix.postRotate(rotation);
						bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
						fOut = new FileOutputStream(savePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.close();
						ArrayList<String> picturePaths = new ArrayList<String>();
						picturePaths.add(savePath);
						filePath = savePath;
						// Registered so that onDestroy deletes it.
						tempFiles.add(savePath);
						result = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						result = false;
					} catch (IOException e) {
						e.printStackTrace();
						result = false;
					}

					if (bitmap != null) {
						// The baked bitmap also goes into BitmapHolder; the angle result later
						// writes whatever BitmapHolder holds.
						BitmapHolder.getInstance().setBitmap(bitmap);
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				if (result == true) {
					Intent intent = new Intent(getActivity(), AngleActivity.class);
					intent.putExtra("ORIGINAL_PICTURE", filePath);
					intent.putExtra("EXTRA_ORIGINAL_PICTURE_ROTATION", 0);
					intent.putExtra("ANGLE_ROTATION", 0);
					intent.putExtra("FLIP", false);
					startActivityForResult(intent, angleRequestCode);
				}

			} else if (this.popRotateButton.getId() == id) {

				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Rotate").build());

				// beginFrameRotation and endFrameRotation bracket the change. The rotation gains
				// 90 and wraps, so 270 becomes 360 and then 0.
				int selectedIndex = collageView.getSelectedFrameIndex();
				if (selectedIndex >= 0) {
					collageView.beginFrameRotation();
					int rotation = collageView.getFrameRotation(selectedIndex);
					rotation += 90;
					if (rotation >= 360) {
						rotation = rotation % 360;
					}
					collageView.setFrameRotation(selectedIndex, rotation);

					setCollageEnabled(true);
					collageView.setTag("edit");
					collageView.endFrameRotation();
				}

			} else if (this.popFlipButton.getId() == id) {

				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Flip").build());

				int selectedIndex = collageView.getSelectedFrameIndex();

				if (selectedIndex >= 0) {
					int rotation = collageView.getFrameRotation(selectedIndex);

					// A negative rotation is first raised by 360 (-90 becomes 270). Then 90 and
					// 270 swap while 0 and 180 stay the same, which negates the rotation modulo
					// 360. So a frame at -90 ends at 90 after the flip.
					if (rotation < 0) {
						rotation += 360;
					}

					int newRotation = rotation;
					if (rotation == 90) {
						newRotation = 270;
					} else if (rotation == 270) {
						newRotation = 90;
					}
					collageView.flipSelectedFrame();
					collageView.setFrameRotation(selectedIndex, newRotation);

					setCollageEnabled(true);
					collageView.setTag("edit");

				}

			} else if (this.popFilterButton.getId() == id) {
				// Same baking as the angle branch, but kept in memory: the transformed bitmap goes
				// to BitmapHolder, and FilterSelectActivity opens with an empty bundle.
				boolean result = false;
				int selectedIndex = collageView.getSelectedFrameIndex();

				if (selectedIndex >= 0) {
					Bitmap origin = collageView.getFrameImages().get(selectedIndex);
					Bitmap bitmap = null;
					int rotation = collageView.getFrameRotation(selectedIndex);
					boolean flip = collageView.isFrameFlipped(selectedIndex);

					Matrix matrix = new Matrix();
					if (flip == true) {
						matrix.preScale(-1, 1);
					}
					matrix.postRotate(rotation);
					bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);

					if (origin != null) {
						BitmapHolder.getInstance().setBitmap(bitmap);
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}

				if (result == true) {
					Intent intent = new Intent(getActivity(), FilterSelectActivity.class);
					intent.putExtras(new Bundle());
					startActivityForResult(intent, filterRequestCode);
				}

			} else if (id == R.id.imageSelectedStyle) {
				// Leaving through the style thumbnail hands the picked photos to the application
				// before finishing; an empty list leaves the stored value as it was.
				if (this.userSelectedPaths.isEmpty() == false) {
					((KiwiCameraApplication) getActivity().getApplication()).setPackageIds(this.userSelectedPaths);
				}

				getActivity().finish();
			}
		}

		/**
		 * Starts GalleryActivity for photoCount photos. For the bottom gallery button it passes
		 * every frame path, blanks included, as the current selection. For a single frame it
		 * passes that frame's path, or none when no valid frame is selected. Both flags go into
		 * the request, and onActivityResult reads them back from the result.
		 */
		private void openGallery(int photoCount, boolean isShortEdit, boolean isFromExistingPhoto) {

			((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Gallery").setAction("Multi Photo Selection_Count").setLabel(String.valueOf(photoCount)).build());

			Intent intent = new Intent(getActivity(), GalleryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("EXTRA_IMAGE_PICK", true);
			bundle.putBoolean(IS_FROM_BOTTOM_GALLERY_BTN, isShortEdit);
			if (isShortEdit == true) {
				bundle.putStringArrayList(SELECTED_IAMGE_FILES, frameImagePaths);
			} else {
				if (selectedFrameIndex != -1) {
					if (frameImagePaths.size() > selectedFrameIndex) {
						this.selectedFiles.clear();
						this.selectedFiles.add(frameImagePaths.get(selectedFrameIndex));
						bundle.putStringArrayList(SELECTED_IAMGE_FILES, this.selectedFiles);
					}
				}
			}

			bundle.putInt("REQ_PHOTO_COUNT", photoCount);
			bundle.putBoolean(IS_FROM_EXISTING_PHOTO_CLICK, isFromExistingPhoto);
			intent.putExtras(bundle);
			startActivityForResult(intent, galleryRequestCode);
		}

		/**
		 * Switches the bottom bar to the gallery and shuffle menu, animates the frame and
		 * background panel out only if it was showing, and unmarks the option button.
		 */
		private void showGalleryMenu() {
			frameColorMenu.setVisibility(View.INVISIBLE);
			galleryShuffleMenu.setVisibility(RelativeLayout.VISIBLE);

			if (frameBackgroundControllerLayout.getVisibility() == View.VISIBLE) {
				frameBackgroundControllerLayout.setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.category_out_effect);
				frameBackgroundControllerLayout.startAnimation(animation);
			}
			bottomOptionLayout.setSelected(false);
		}

		// 온보딩 애니를 처음에만 보이도록 하고, show/hide 상태를 프리퍼런스에 기록한다.
		private void showGuide() {
			// An empty stored value means the guide was never shown; storing any non-empty value
			// suppresses it from then on.
			String prefs = getGuideValue();
			boolean isEmpty = TextUtils.isEmpty(prefs) == true ? true : false;
			if (isEmpty) { // 최초 1회만 가이드 표시!
				showGalleryMenu();
				guideLayout.setVisibility(View.VISIBLE);
				saveGuideValue("show");
			}
		}

		private String getGuideValue() {
			return AppSettings.getInstance(getActivity()).getDragNDropGuide();
		}

		private void saveGuideValue(String svae) {
			AppSettings.getInstance(getActivity()).setDragNDropGuide(svae);
		}

		/**
		 * Does its work only on the first resume. Both path lists are sized to the frame count.
		 * Any package paths stored in the application are then placed into frames, and the
		 * resulting frame paths are copied into originalPaths as the reset baseline. A null from
		 * the application leaves every frame empty.
		 */
		@Override
		public void onResume() {
			super.onResume();
			if (isInitialized == false) {
				isInitialized = true;
				ArrayList<String> paths = ((KiwiCameraApplication) getActivity().getApplication()).getPackageIds();
				resetFramePaths();
				resetOriginalPaths();
				if (paths != null) {
					// Keeps the returned list object itself as userSelectedPaths, so later adds
					// and removes act on that object.
					this.userSelectedPaths = paths;
					if (this.userSelectedPaths.isEmpty() == false) {
						applyImagePaths(this.userSelectedPaths, false, true);
						this.originalPaths.clear();
						this.originalPaths.addAll(this.frameImagePaths);
					}
				}
			}
		}

		/**
		 * One empty string per frame, so frameImagePaths.set(frameIndex, ...) and swaps by frame
		 * index stay in range.
		 */
		private void resetFramePaths() {
			int count = this.collageView.getFrameImages().size();
			this.frameImagePaths.clear();
			for (int i = 0; i < count; i++) {
				this.frameImagePaths.add("");
			}
		}

		private void resetOriginalPaths() {
			int count = this.collageView.getFrameImages().size();
			this.originalPaths.clear();
			for (int i = 0; i < count; i++) {
				this.originalPaths.add("");
			}
		}

		/**
		 * Handles the four launched screens by request code. Gallery results place photos and
		 * update the path records, and share results may start a save. Filter and angle results
		 * write BitmapHolder's bitmap to a temp JPEG and put it into the selected frame.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {

			case galleryRequestCode:

				if (resultCode == Activity.RESULT_OK) {

					((KiwiCameraApplication) getActivity().getApplication()).getTracker()
							.send(new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Gallery").setLabel("Selection").build());
					if (data != null) {
						ArrayList<String> picturePaths = data.getStringArrayListExtra(SELECTED_IAMGE_FILES);

						boolean fromBottomGalBtn = data.getBooleanExtra(IS_FROM_BOTTOM_GALLERY_BTN, false);
						boolean fromExistingPhotoClick = data.getBooleanExtra(IS_FROM_EXISTING_PHOTO_CLICK, false);

						// The first result ever, and every bottom-gallery result, disables the
						// reset icon so that the coming placement is copied below as the new
						// baseline; only the first result shows the guide.
						if ((this.galleryResult == null) || (fromBottomGalBtn == true)) {
							setCollageEnabled(false);

							if (this.galleryResult == null) {
								showGuide(); // 최초 1회 가이드팝업 띄우기
							}
							// Stored on the first result and replaced by each later bottom-gallery
							// result.
							this.galleryResult = picturePaths;
						}
						if (fromBottomGalBtn == true) {
							// Drops from userSelectedPaths the frame photos that the new pick no
							// longer covers. For frame path f, t counts f at this frame and later
							// ones, each matching pick strikes one entry, and any remainder
							// removes one copy of f. Example: frames [A, B] and picks [A]: the
							// pick cancels A, nothing cancels B, so one B leaves
							// userSelectedPaths. Blank frame entries are counted the same way.
							for (int i = 0; i < this.frameImagePaths.size(); i++) {
								ArrayList<String> t = new ArrayList<String>();
								t.clear();
								String f = this.frameImagePaths.get(i);
								for (int r = i; r < this.frameImagePaths.size(); r++) {
									if (f.compareTo(this.frameImagePaths.get(r)) == 0) {
										t.add(this.frameImagePaths.get(r));
									}
								}

								for (int j = 0; j < picturePaths.size(); j++) {
									if ((this.frameImagePaths.get(i).compareTo(picturePaths.get(j)) == 0) && (t.size() > 0)) {
										t.remove(0);
									}
								}

								if (t.size() > 0) {
									for (int j = 0; j < this.userSelectedPaths.size(); j++) {
										if (this.userSelectedPaths.get(j).compareTo(this.frameImagePaths.get(i)) == 0) {
											this.userSelectedPaths.remove(j);
											break;
										}
									}
								}
							}
						} else if (fromExistingPhotoClick == true) {
							// Replacing one frame's photo with a different file drops the old path
							// from userSelectedPaths; picking the same file changes nothing.
							if ((this.selectedFiles.size() == 1) && (picturePaths.size() == 1)) {
								if (this.selectedFiles.get(0).compareTo(picturePaths.get(0)) != 0) {
									for (int i = 0; i < this.userSelectedPaths.size(); i++) {
										if (this.userSelectedPaths.get(i).compareTo(this.selectedFiles.get(0)) == 0) {
											this.userSelectedPaths.remove(i);
											break;
										}
									}
								}
							}
						}

						// With fromBottomGalBtn true this first clears the collage, so the picks
						// fill frames from the start. Otherwise picks go into the selected frame,
						// or into empty frames when none is selected.
						applyImagePaths(picturePaths, fromBottomGalBtn, true);
						// userSelectedPaths에 추가

						if (fromBottomGalBtn == true) {
							// Adds only the picks not already counted in userSelectedPaths,
							// repeats included. Example: picks [A, A] with userSelectedPaths [A].
							// At i=0, t2 holds two A and one is cancelled, so A is queued; at i=1,
							// t2 holds one A and it is cancelled, so nothing is queued. The list
							// ends as [A, A]. Additions go into t and are appended after the loop,
							// so the counts see the unchanged list.
							ArrayList<String> t = new ArrayList<String>();
							t.clear();
							for (int i = 0; i < picturePaths.size(); i++) {
								ArrayList<String> t2 = new ArrayList<String>();
								t2.clear();
								String f = picturePaths.get(i);
								for (int r = i; r < picturePaths.size(); r++) {
									if (f.compareTo(picturePaths.get(r)) == 0) {
										t2.add(picturePaths.get(r));
									}
								}

								for (int j = 0; j < this.userSelectedPaths.size(); j++) {
									if ((picturePaths.get(i).compareTo(this.userSelectedPaths.get(j)) == 0) && (t2.size() > 0)) {
										t2.remove(0);
									}
								}

								if (t2.size() > 0) {
									t.add(picturePaths.get(i));
								}
							}

							for (int i = 0; i < t.size(); i++) {
								this.userSelectedPaths.add(t.get(i));
							}
						} else {
							boolean exists = false;
							// A single-frame pick of the same file as before is not added again.
							if ((this.selectedFiles.size() == 1) && (picturePaths.size() == 1) && (this.selectedFiles.get(0).compareTo(picturePaths.get(0)) == 0)) {
								exists = true;
							}

							if (exists == false) {
								this.userSelectedPaths.addAll(picturePaths);
							}
						}

						// A disabled reset icon means no edit since the last baseline, so the
						// current frame paths become the new baseline.
						if (isCollageEnabled() == false) {
							this.originalPaths.clear();
							this.originalPaths.addAll(this.frameImagePaths);
						}

						// As in the shuffle branch, the selection is cleared with the listener
						// detached, and then the tool popup is animated away.
						this.collageView.setFrameStatusChangedListener(null);
						this.collageView.deselectFrame();
						this.collageView.setFrameStatusChangedListener(this);
						if (this.photoClickPopup.getVisibility() == View.VISIBLE) {
							hideFrameTools();
						}
					}

				} else {
					((KiwiCameraApplication) getActivity().getApplication()).getTracker()
							.send(new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Gallery").setLabel("Back").build());
				}

				break;
			case shareMenuRequestCode: {

				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						String click_state = data.getStringExtra("user_click");
						boolean recycle = true;

						// Only the save_gallery choice starts a save. The header buttons, hidden
						// when the share screen opened, come back for any result.
						if (TextUtils.isEmpty(click_state) == false && click_state.compareTo("save_gallery") == 0) {
							recycle = false;
						}
						if (recycle == false) {
							openImageChooser(null, data.getBooleanExtra("IS_WATER_MARK", true));
						}
					}

				}
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				break;
			}
			case filterRequestCode: {

				if (resultCode == Activity.RESULT_OK) {

					((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Filter").setLabel("Save").build());

					if (data != null) {
						String filter = data.getStringExtra("filter");
						if (filter != null) {
							((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(
									new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Filter").setLabel(data.getStringExtra("filter")).build());
						}
					}

					// Writes the filtered bitmap from BitmapHolder to a temp JPEG and places it
					// with needPathCount false. The frame shows the filtered file while
					// frameImagePaths keeps the source path, so a double tap reloads the
					// unfiltered source. The file lands in selectedFrameIndex, the frame last
					// selected through onFrameSelected.
					Bitmap bitmap = BitmapHolder.getInstance().getBitmap();
					String fileName = String.valueOf(System.currentTimeMillis() / 1000);
					String savePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "temp_" + fileName + ".jpg";// 저장할 경로입니다.
					OutputStream fOut = null;
					try {
						fOut = new FileOutputStream(savePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.close();
						ArrayList<String> picturePaths = new ArrayList<String>();
						picturePaths.add(savePath);
						tempFiles.add(savePath);
						applyImagePaths(picturePaths, false, false);
						setCollageEnabled(true);
						// filtered!
						collageView.setTag("edit");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Filter").setLabel("Back").build());
				}
				break;
			}

			case angleRequestCode: {
				if (resultCode == Activity.RESULT_OK) {

					((KiwiCameraApplication) getActivity().getApplication()).getTracker()
							.send(new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Straighten").setLabel("Save").build());

					// Same write-and-place step as the filter result, for the straightened bitmap.
					Bitmap bitmap = BitmapHolder.getInstance().getBitmap();
					String fileName = String.valueOf(System.currentTimeMillis() / 1000);
					String savePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "temp_" + fileName + ".jpg";// 저장할 경로입니다.
					OutputStream fOut = null;
					try {
						fOut = new FileOutputStream(savePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.close();
						ArrayList<String> picturePaths = new ArrayList<String>();
						picturePaths.add(savePath);
						tempFiles.add(savePath);
						applyImagePaths(picturePaths, false, false);
						setCollageEnabled(true);
						collageView.setTag("edit");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					((KiwiCameraApplication) getActivity().getApplication()).getTracker()
							.send(new HitBuilders.EventBuilder().setCategory("Collage_Single Photo Edit").setAction("Straighten").setLabel("Back").build());
				}
			}
				break;
			}
		}

		/**
		 * Deletes every temp JPEG written for the filter and angle screens; a failed File.delete
		 * is ignored.
		 */
		@Override
		public void onDestroy() {

			for (int i = 0; i < tempFiles.size(); i++) {
				String temp = tempFiles.get(i);
				File f = new File(temp);
				f.delete();
			}

			super.onDestroy();
		}

		/**
		 * Places each non-empty path into a frame: the selected frame if there is one, otherwise
		 * the first frame without an image, and stops once no frame is free. A path loads at edit
		 * resolution over page count, so 2048 over 4 pages gives 512 px. If that throws, even with
		 * OutOfMemoryError, it retries at resolution over pages plus one, which is 409 px here.
		 * needPathCount decides whether frameImagePaths records the path.
		 */
		private void applyImagePaths(ArrayList<String> paths, boolean isFromGallary, boolean needPathCount) {

			if (isFromGallary == true) {
				// A bottom-gallery result first runs the reset branch with the clear_only tag, so
				// frames and paths are emptied but the originals are not reloaded.
				this.iconImage.setTag("clear_only");
				this.onClick(iconImage);
			}
			for (String path : paths) {

				// Blank entries, such as originals whose file disappeared, are skipped without
				// using a frame.
				if (TextUtils.isEmpty(path)) {
					continue;
				}

				// first frame without an image, unless a frame is selected
				int emptyIndex = 0;
				while (emptyIndex < collageView.getFrameImages().size() && collageView.getFrameImages().get(emptyIndex) != null) {
					emptyIndex++;
				}
				// With a frame selected, every path in the list targets that frame.
				if (selectedFrameIndex != -1) {
					emptyIndex = selectedFrameIndex;
				}

				if (emptyIndex >= collageView.getFrameImages().size()) {
					break;
				}

				if (this.mediaList == null) {
					this.mediaList = new ArrayList<MediaData>();
				}
				// Recorded before loading, so the entry stays even if both loads below fail.
				this.mediaList.add(new MediaData(path));

				try {
					collageView.setTag("edit");
					loadFrameImage(emptyIndex, path, (int) (AppSettings.getInstance(getActivity()).getEditResolution() * (1f / template.getPageCount())));
					Log.i("applyimage", "path(" + path + ")");
					int resourceId = getActivity().getResources().getIdentifier("btn_collage_edit_shuffle", "drawable", getActivity().getPackageName());
					shuffleButton.setImageResource(resourceId);

					if (needPathCount) {
						frameImagePaths.set(emptyIndex, path);
					}
				} catch (final Throwable tr) {
					try {
						loadFrameImage(emptyIndex, path, (int) (AppSettings.getInstance(getActivity()).getEditResolution() * 1f / (template.getPageCount() + 1)));
						if (needPathCount) {
							frameImagePaths.set(emptyIndex, path);
						}
					} catch (final Throwable tr2) {
						// Both sizes failed: the frame keeps its previous content, no path is
						// recorded, and the next path tries the same frame.
						System.gc();
					}
				}
			}

		}

		/**
		 * Enables or disables the reset button.
		 *
		 * @param enabled
		 *            If it is <code>true</code>, the reset button is enabled.
		 */
		void setCollageEnabled(boolean enabled) {
			// Besides enabling the reset icon, this state is read back through isCollageEnabled as
			// "changed since the last baseline" when a gallery result arrives.
			iconImage.setEnabled(enabled);
		}

		/**
		 * Is the reset button enabled.
		 *
		 * @return If it is <code>true</code>, the reset button is enabled.
		 */
		private boolean isCollageEnabled() {
			return iconImage.isEnabled();
		}

		/**
		 * Loads each MediaData into the frame with the same list index; a blank path is skipped
		 * but still advances the index. It uses the same two-size retry as applyImagePaths, and
		 * when both sizes fail it shows an out-of-memory toast and finishes the activity.
		 */
		private void loadMediaData(ArrayList<MediaData> data) {
			if ((data == null) || (data.size() <= 0)) {
				return;
			}

			int i = 0;
			for (MediaData md : data) {
				if (TextUtils.isEmpty(md.path) == false) {
					try {
						loadFrameImage(i, md.path, (int) (AppSettings.getInstance(getActivity()).getEditResolution() * (1f / template.getPageCount())));
					} catch (Throwable e) {
						try {
							loadFrameImage(i, md.path, (int) (AppSettings.getInstance(getActivity()).getEditResolution() * 1f / (template.getPageCount() + 1)));
						} catch (final Throwable tr2) {
							ToastHelper.show(getActivity(), getString(R.string.out_of_memory), 0);
							getActivity().finish();
							System.gc();
						}
					}
				}

				i++;
			}

		}

		/**
		 * Loads the file scaled to px, then sets the rotation WatermarkUtil reports for that file,
		 * then the image. A null bitmap leaves the frame unchanged without throwing, and loader
		 * errors propagate to the caller's retry.
		 */
		private void loadFrameImage(int frameIndex, String path, int px) throws Throwable {
			Bitmap bm = BitmapLoader.loadBitmap(path, px, Bitmap.Config.ARGB_8888);
			if (bm != null) {
				int rotate = WatermarkUtil.getImageRotation(path);
				collageView.setFrameRotation(frameIndex, rotate);
				collageView.setFrameImage(frameIndex, bm);

			}
		}

		/**
		 * Tapping an empty frame, or frame -1, clears the selection and opens the gallery for as
		 * many photos as there are empty frames; 4 frames with 1 filled asks for 3. Selecting a
		 * filled frame remembers it and pops the tool buttons out one by one, 50 ms apart.
		 * Deselecting a filled frame does nothing here.
		 */
		@Override
		public void onFrameSelected(boolean selected, int frameIndex) {
			Log.i("CollageEditActivity", "onFrameSelected(" + selected);
			// frameIndex is checked first, so -1 never indexes the list.
			if ((frameIndex == -1) || (collageView.getFrameImages().get(frameIndex) == null)) { // 이미지 미 선택
				selectedFrameIndex = -1; // 기존 선택 해제
				emptyFrameCount = 0;
				for (int i = 0; i < collageView.getFrameImages().size(); i++) {
					if (collageView.getFrameImages().get(i) == null) {

						emptyFrameCount++;
					}
				}

				openGallery(emptyFrameCount, false, false);
			} else if (selected == true) { // 이미지 선택
				selectedFrameIndex = frameIndex;
				photoClickPopup.setVisibility(View.VISIBLE);
				// The close button overshoots to 1.2 from its centre. The other buttons' pivots
				// lie outside 0..1, so each one grows from a point beyond its own bounds.
				ScaleAnimation animation = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setInterpolator(new OvershootInterpolator());
				animation.setDuration(100);
				this.popCloseButton.startAnimation(animation);

				ScaleAnimation animation1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.5f);
				ScaleAnimation animation2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, -0.32f, Animation.RELATIVE_TO_SELF, 0.72f);
				ScaleAnimation animation3 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.28f);
				ScaleAnimation animation4 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, -0.28f);
				ScaleAnimation animation5 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.32f, Animation.RELATIVE_TO_SELF, 0.72f);

				animation1.setStartOffset(50);
				animation2.setStartOffset(100);
				animation3.setStartOffset(150);
				animation4.setStartOffset(200);
				animation5.setStartOffset(250);

				animation1.setDuration(100);
				animation2.setDuration(100);
				animation3.setDuration(100);
				animation4.setDuration(100);
				animation5.setDuration(100);

				this.popGalleryButton.startAnimation(animation1);
				this.popAngleButton.startAnimation(animation2);
				this.popFlipButton.startAnimation(animation3);
				this.popRotateButton.startAnimation(animation4);
				this.popFilterButton.startAnimation(animation5);

			}
		}

		@Override
		public void onScaleChanged(int frameIndex, float scaleFactor) {
			Log.i("CollageEditActivity", "onScaleChanged(" + frameIndex + ")scaleFactor(" + scaleFactor + ")");
			// Only zooming in past a factor of 1 counts as an edit.
			if (scaleFactor > 1) {
				setCollageEnabled(true);
				collageView.setTag("edit");
			}
		}

		/**
		 * Shrinks the five tool buttons to zero in the reverse order of opening, 50 ms apart, and
		 * fillAfter keeps them at zero once the animation ends. The listener sits on the filter
		 * button's animation, which starts at 0 ms and ends first, at 100 ms; the gallery button's
		 * animation ends at 300 ms.
		 */
		private void hideFrameTools() {

			ScaleAnimation animation1 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.5f);
			ScaleAnimation animation2 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, -0.32f, Animation.RELATIVE_TO_SELF, 0.72f);
			ScaleAnimation animation3 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.28f);
			ScaleAnimation animation4 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, -0.28f);
			ScaleAnimation animation5 = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.32f, Animation.RELATIVE_TO_SELF, 0.72f);

			animation5.setAnimationListener(new FrameToolsHideListener(this));
			animation1.setStartOffset(200);
			animation2.setStartOffset(150);
			animation3.setStartOffset(100);
			animation4.setStartOffset(50);
			animation5.setStartOffset(0);

			animation1.setDuration(100);
			animation2.setDuration(100);
			animation3.setDuration(100);
			animation4.setDuration(100);
			animation5.setDuration(100);

			animation1.setFillAfter(true);
			animation2.setFillAfter(true);
			animation3.setFillAfter(true);
			animation4.setFillAfter(true);
			animation5.setFillAfter(true);

			this.popGalleryButton.startAnimation(animation1);
			this.popAngleButton.startAnimation(animation2);
			this.popFlipButton.startAnimation(animation3);
			this.popRotateButton.startAnimation(animation4);
			this.popFilterButton.startAnimation(animation5);

		}

		/**
		 * Keeps frameImagePaths aligned with the swapped frames. Out-of-range indices skip the
		 * swap but the collage is still marked edited.
		 */
		@Override
		public void onFrameSwap(int old, int draged) {
			setCollageEnabled(true);
			collageView.setTag("edit");

			if ((this.frameImagePaths == null) || (this.frameImagePaths.size() <= old) || (this.frameImagePaths.size() <= draged)) {
				return;
			}

			String tmp_3 = this.frameImagePaths.get(old);
			this.frameImagePaths.set(old, this.frameImagePaths.get(draged));
			this.frameImagePaths.set(draged, tmp_3);

		}

		/**
		 * Starts a SaveTask with persistToFile false and the given watermark flag; a non-null
		 * saved path shows the header buttons again.
		 */
		public void openImageChooser(View v,boolean waterMark) {
			saveCollageAsync(new SaveCallback() {
				@Override
				public void onImageSaved(String imagePath) {
					if (imagePath != null) {
						leftButton.setVisibility(View.VISIBLE);
						rightButton.setVisibility(View.VISIBLE);
					}
				}
			}, false, waterMark);
		}

		/**
		 * setSaving(true) is called before the task is queued on TaskExecutor, and SaveTask posts
		 * setSaving(false) when it finishes.
		 */
		private void saveCollageAsync(SaveCallback sc, boolean isFullScreen, boolean watermark) {
			setSaving(true);
			TaskExecutor.getInstance().submit(new SaveTask(sc, isFullScreen, watermark));
		}

		public void setSaving(boolean saving) {
		}

		public void onSaveFinished() {
		}

		/**
		 * Shows the background controls and marks the background tab; onFrameButtonClicked does
		 * the mirror image for the frame controls.
		 */
		public void onBackgroundButtonClicked(View v) {
			frameControllerLayout.setVisibility(View.GONE);
			backgroundControllerLayout.setVisibility(View.VISIBLE);
			frameTabLayout.setSelected(false);
			backgroundTabLayout.setSelected(true);
		}

		public void onFrameButtonClicked(View v) {
			frameControllerLayout.setVisibility(View.VISIBLE);
			backgroundControllerLayout.setVisibility(View.GONE);
			frameTabLayout.setSelected(true);
			backgroundTabLayout.setSelected(false);
		}

		/**
		 * Precondition: v is an ImageView whose drawable is a ColorDrawable, or the casts throw.
		 * Clears any pattern and leaves v as the only marked swatch in both groups. Paints the
		 * template background in that colour, and each frame index from 0 to the page count.
		 */
		public void onBackgroundColorButtonClicked(View v) {
			selectedPattern = null;
			// Both swatch groups are cleared so that only one swatch, colour or pattern, shows as
			// selected.
			for (int i = 0; i < backgroundImageLayout.getChildCount(); i++) {
				View imageView = backgroundImageLayout.getChildAt(i);
				imageView.setSelected(false);
			}
			for (int i = 0; i < backgroundColorLayout.getChildCount(); i++) {
				View imageView = backgroundColorLayout.getChildAt(i);
				imageView.setSelected(false);
			}
			v.setSelected(true);

			int color = ((ColorDrawable) ((ImageView) v).getDrawable()).getColor();
			selectedColorHex = Integer.toHexString(color);

			collageView.setTemplateBackgroundPattern(null);
			collageView.setTemplateBackgroundImage(null);
			collageView.setTemplateBackgroundColor(color);
			for (int i = 0; i < template.getPageCount(); i++) {
				collageView.setFrameColor(i, color);
			}
		}

		/**
		 * Precondition: v is an ImageView with a String tag and a BitmapDrawable background. The
		 * bitmap is tiled in both directions as the background shader, and each frame colour is
		 * set to 0, which is fully transparent in ARGB. A background without a bitmap changes only
		 * the swatch selection and selectedPattern.
		 */
		public void onCollageBackgroundImageButtonClicked(View v) {
			selectedPattern = (String) v.getTag();
			for (int i = 0; i < backgroundColorLayout.getChildCount(); i++) {
				View imageView = backgroundColorLayout.getChildAt(i);
				imageView.setSelected(false);
			}
			for (int i = 0; i < backgroundImageLayout.getChildCount(); i++) {
				View imageView = backgroundImageLayout.getChildAt(i);
				imageView.setSelected(false);
			}
			v.setSelected(true);
			Bitmap settingBitmap = ((BitmapDrawable) ((ImageView) v).getBackground()).getBitmap();
			if (settingBitmap != null) {
				BitmapShader shader = new BitmapShader(settingBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				collageView.setTemplateBackgroundImage(null);
				for (int i = 0; i < template.getPageCount(); i++) {
					collageView.setFrameColor(i, 0);
				}
				collageView.setTemplateBackgroundPattern(shader);
			}

		}

		/**
		 * Press feedback for the style thumbnail (alpha 0.7) and the popup tool buttons (scale
		 * 0.8), undone on up, cancel, outside or hover exit. Returning false lets the event
		 * continue, so click handling still runs.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent e) {

			int action = e.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				if (v.getId() == R.id.imageSelectedStyle) {
					v.setAlpha(0.7f);
				} else {
					v.setScaleX(0.8f);
					v.setScaleY(0.8f);
				}

			} else if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_HOVER_EXIT) || (action == MotionEvent.ACTION_OUTSIDE)
					|| (action == MotionEvent.ACTION_UP)) {
				if (v.getId() == R.id.imageSelectedStyle) {
					v.setAlpha(1.0f);
				} else {
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
				}

			}
			return false;
		}

		interface SaveCallback {
			void onImageSaved(String path);
		}

		/**
		 * Edited means the collage view's tag is a non-empty String, and every edit path sets it
		 * to edit. A tag of any other type would make the cast throw.
		 */
		private boolean isEdited() {
			String modifiedFlag = (String) this.collageView.getTag();
			return !TextUtils.isEmpty(modifiedFlag);
		}

		/**
		 * An edited collage gets the confirm dialog with OK and cancel texts; an unedited one
		 * clears the application's package paths and finishes at once.
		 */
		private void exitEditor() {
			this.hasUnsavedEdits = isEdited();
			if (this.hasUnsavedEdits) {
				String message = getString(R.string.msg_img_edit_quit_confirm);
				String okText = getString(R.string.popup_ok);
				String caneclText = getString(R.string.popup_cancel);
				this.dialogText.setText(message);
				this.dialogButton.setText(okText);
				this.dialogButton2.setText(caneclText);
				this.dialogLayout.setVisibility(View.VISIBLE);
			} else {
				((KiwiCameraApplication) getActivity().getApplication()).setPackageIds(null);
				getActivity().finish();
			}
		}

		/**
		 * Renders and saves the collage on whatever thread TaskExecutor runs it on, and posts UI
		 * updates through runOnUiThread. With isReadOnly it saves BitmapHolder's bitmap as it is.
		 * Otherwise it renders, draws stickers scaled to bitmap size, and stamps the watermark
		 * when asked.
		 */
		class SaveTask extends IdentityKey {
			final EditFragment editFragment = EditFragment.this;
			private SaveCallback saveCallback;
			private boolean persistToFile;
			private boolean showWatermark = true;

			public SaveTask(SaveCallback sc, boolean isFullScreen, boolean watermark) {
				super(-1);
				this.saveCallback = sc;
				this.persistToFile = isFullScreen;
				this.showWatermark = watermark;
			}

			@Override
			public void run() {

				String savedPath = null;
				Bitmap rendered = null;
				try {
					Bitmap bitmap;
					// The rendered bitmap is kept in rendered so the finally block can recycle it;
					// a read-only bitmap from BitmapHolder is never recycled here.
					if (isReadOnly) {
						bitmap = BitmapHolder.getInstance().getBitmap();
					} else {

						bitmap = collageView.createCollageBitmap(AppSettings.getInstance(getActivity()).getEditResolution());
						collageBitmap = bitmap;
						rendered = bitmap;

						if (stickerView.getStickerCount() > 0) {
							final Canvas canvas = new Canvas(collageBitmap);
							final float scaleX = (float) collageBitmap.getWidth() / collageView.getWidth();
							final float scaleY = (float) collageBitmap.getHeight() / collageView.getHeight();
							canvas.scale(scaleX, scaleY);
							stickerView.drawStickers(canvas, true);
						}

						if (this.showWatermark) {

							Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark);
							WatermarkUtil.drawWatermark(getActivity(), bitmap, watermarkBitmap, 0, false);

						}
					}

					if (bitmap != null) {
						// With no named output, a temp JPEG is written, and if persistToFile is
						// also false it is then passed to savePicture and CollageCompleteRunnable
						// is posted; openImageChooser takes this path. With a named output, only
						// persistToFile writes a temp file.
						if (!isNamedOutput || TextUtils.isEmpty(outputName)) {
							savedPath = FileManager.getInstance(getActivity().getApplicationContext()).saveTempBitmap(bitmap, Bitmap.CompressFormat.JPEG);
							if (!persistToFile && !isNamedOutput) {
								// Posts the saving-finished updates before savePicture runs; the
								// finally block posts them again regardless.
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										setSaving(false);
										onSaveFinished();
									}
								});
								FileManager.getInstance(getActivity().getApplicationContext()).savePicture(savedPath);
								getActivity().runOnUiThread(new CollageCompleteRunnable(this));
							}
						} else {
							if (persistToFile) {
								savedPath = FileManager.getInstance(getActivity().getApplicationContext()).saveTempBitmap(bitmap, Bitmap.CompressFormat.JPEG);
							}
						}
					}
				} catch (Throwable e) {
					Log.e("onCompleteButtonClicked", "Save image fail: ", e);
				} finally {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setSaving(false);
							onSaveFinished();
						}
					});
					// The callback runs directly on the task's thread, not through runOnUiThread.
					// It gets null when nothing was saved or saving failed.
					this.saveCallback.onImageSaved(savedPath);
					// Recycling frees the render, although collageBitmap still refers to it
					// afterwards.
					if ((rendered != null) && rendered.isRecycled() == false) {
						rendered.recycle();
					}
				}
			}

		}

		/**
		 * A double tap reloads the frame from its recorded source path at the smaller retry size,
		 * resolution over pages plus one, which also resets the rotation to the file's own. A
		 * filtered or straightened version is replaced, because only the source path is recorded.
		 * An empty path does nothing; otherwise the selection is then cleared with the listener
		 * detached and the popup hidden.
		 */
		@Override
		public void onFrameDoubleTap(int drag) {
			Log.i("collage_", "onFrameDoubleTab index(" + drag + ")");

			String path = this.frameImagePaths.get(drag);
			if (!TextUtils.isEmpty(path)) {

				try {
					loadFrameImage(drag, path, (int) (AppSettings.getInstance(getActivity()).getEditResolution() * 1f / (template.getPageCount() + 1)));
				} catch (final Throwable tr2) {

					System.gc();
				}
				this.collageView.setFrameStatusChangedListener(null);
				this.collageView.deselectFrame();
				this.collageView.setFrameStatusChangedListener(this);
				if (this.photoClickPopup.getVisibility() == View.VISIBLE) {
					hideFrameTools();
				}

			}
		}

	}

}
