/*
 * A photo picker screen over the device's MediaStore images, showing either one flat "ALL" list of
 * every image or an expandable list grouped by bucket, with the right header button switching
 * between the two. onCreateView reads the arguments to choose single or multi-select mode and the
 * maximum count, then initViews wires the header and the two adapters and puts any preselected
 * paths back into the selection strip. The first onResume starts the first load, and later resumes
 * reload whichever view is on screen. Each load is an AsyncTask that queries MediaStore on a
 * worker thread, builds a list of CollageGroupInfo, and hands it to the grid adapter or the
 * expandable adapter in onPostExecute. When hosted by GalleryActivity, tapping the count bar with
 * exactly maxPhotoCount paths in selectedFiles returns them as the activity result; under
 * MainActivity an optional banner ad follows the fragment's lifecycle.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.imageframework.util.Logger;
import com.obrara.imageframework.util.WatermarkUtil;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.BaseFragment;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.activity.CollageStyleFragment.CollageGroupInfo;
import com.obrara.kiwicam.activity.CollageStyleFragment.CollageItemInfo;
import com.obrara.kiwicam.gallery.ExpandableImageAdapter;
import com.obrara.kiwicam.gallery.GalleryGridAdapter;
import com.obrara.kiwicam.media.MediaStoreQuery;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ImageScrollViewForGallery;
import com.obrara.kiwicam.view.LoadingDialog;
import com.obrara.kiwicam.view.PinnedHeaderLayout;
import com.obrara.kiwicam.view.RotateImageView;
import com.obrara.kiwicam.view.ToastHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GalleryFragment extends BaseFragment implements View.OnClickListener {

	public static final String GalleryFragment = "GalleryFragment";

	private static final String TAG = GalleryFragment.class.getSimpleName();

	/**
	 * Picks the ORDER BY column in loadImages, and whether each item's description holds the image
	 * title (name sort) or the fixed text "none" (time sort).
	 */
	private enum SortType {

		SORT_TYPE_BY_TIME, SORT_TYPE_BY_NAME
	}

	/**
	 * The bucket query reads only these two columns; each bucket id is then used in the album
	 * task's per-bucket image query.
	 */
	private static final String[] BUCKET_PROJECTION = {

			MediaStore.Images.ImageColumns.BUCKET_ID,

			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
	};

	/**
	 * Per-image columns: _ID goes into item.ordinal, DATA (the file path) into iconName,
	 * ORIENTATION into type, and TITLE into description in name-sort mode; DATE_TAKEN is only used
	 * as a sort key.
	 */
	public static final String[] ORIGINAL_IMAGE_PROJECTION = {

			MediaStore.Images.ImageColumns._ID,

			MediaStore.Images.ImageColumns.DATA,

			MediaStore.Images.ImageColumns.DATE_TAKEN,

			MediaStore.Images.ImageColumns.TITLE,

			MediaStore.Images.ImageColumns.ORIENTATION
	};

	/**
	 * Tag values kept on rightButton: the tag names the view the button will switch to next, so it
	 * is always the opposite of the view on screen.
	 */
	private static final String NEXT_STATE_ALBUM = "NEXT_STATE_ALBUM";

	private static final String NEXT_STATE_NEW = "NEXT_STATE_NEW";

	public static final String EXTRA_IMAGE_PICK = "EXTRA_IMAGE_PICK";

	/**
	 * Read with getInt, so a missing key gives 0, which fails the 1..9 range check in onCreateView
	 * and leaves single mode.
	 */
	public static final String REQ_PHOTO_COUNT = "REQ_PHOTO_COUNT";

	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	View headerLayout;

	ImageButton rightButton;

	ImageButton leftButton;

	ImageView iconImage;

	CustomTypefaceTextView titleText;

	private View rootView;

	ListView imageListView;

	private ExpandableListView groupListView;

	private PinnedHeaderLayout pinnedHeaderLayout;

	GalleryGridAdapter imageAdapter;

	ExpandableImageAdapter albumAdapter;

	LayoutInflater inflater;

	ImageScrollViewForGallery selectedScrollView;

	private ProgressBar progressBar;

	private LoadingDialog loadingDialog;

	/**
	 * Both this flag and maxPhotoCount are set in onCreateView before initViews runs, because
	 * initViews reads them to size the count text and hide the selection strip.
	 */
	boolean isSingleMode = false;

	int maxPhotoCount = 1;

	private PopupWindow spinnerPopup;

	LinearLayout selectedInfoLayout = null;

	TextView selectedCountText = null;

	private TextView selectedSlashText = null;

	private TextView totalCountText = null;

	private SortType sortType = SortType.SORT_TYPE_BY_TIME;

	FrameLayout listLayout = null;

	/**
	 * Paths of the chosen images, in the order they were added; both adapters are constructed with
	 * this list, and it is returned in the result intent.
	 */
	ArrayList<String> selectedFiles = new ArrayList<>();

	private AdView adView = null;

	// Maps an ad load error code to a readable reason.
	public static String getErrorReason(int errorCode) {

		// Codes outside 0..3 fall through to the default branch and give an empty string, e.g. 3
		// gives "No fill" and 7 gives "".
		String reason = "";

		switch (errorCode) {

			case 0:
				reason = "Internal error";
				break;

			case 1:
				reason = "Invalid request";
				break;

			case 2:
				reason = "Network Error";
				break;

			case 3:
				reason = "No fill";
				break;

			default:
				break;
		}

		return reason;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.gallery_fragment, container, false);

		// Ads are only considered when the host is MainActivity; under GalleryActivity adView
		// stays null and the ad checks in the lifecycle methods do nothing.
		if (getActivity() instanceof MainActivity) {

			boolean isAd = AppSettings.getInstance(getActivity()).isAdvertisement();

			Log.i("GalleryFragment", "Ad(" + isAd + ")");

			// The application's filter index overrides the setting: 0 forces ads off, 1 forces
			// them on, and any other value keeps the value from AppSettings.
			if (((KiwiCameraApplication) getActivity().getApplication()).getFilterIndex() == 0) {

				Log.i("GalleryFragment", "Forced Ad off!");

				isAd = false;
			}
			else if (((KiwiCameraApplication) getActivity().getApplication()).getFilterIndex() == 1) {

				Log.i("GalleryFragment", "Forced Ad on!");

				isAd = true;
			}

			// The remove-ads setting is checked last, so a value of 1 turns ads off even when the
			// filter index forced them on.
			if (AppSettings.getInstance(getActivity()).getSettingRemoveAds() == 1) {

				isAd = false;
			}

			if (isAd) {

				loadAdBanner();
			}
		}

		// Defaults are reset on each call so a recreated view does not keep values from an earlier
		// set of arguments.
		maxPhotoCount = 1;

		isSingleMode = true;

		int reqPhotoCount = 1;

		boolean isImagePick = false;

		if (getArguments() != null) {

			isImagePick = getArguments().getBoolean(EXTRA_IMAGE_PICK);

			reqPhotoCount = getArguments().getInt(REQ_PHOTO_COUNT);

			isFromBottomGalleryButton = getArguments().getBoolean("IS_FROM_BOTTOM_GALLERY_BTN");

			isFromExistingPhotoClick = getArguments().getBoolean("IS_FROM_EXISTING_PHOTO_CLICK");

		}

		// Multi-select only when image pick is requested and the count is 1 to 9: count 4 with
		// pick true gives max 4 in multi mode, count 10 or pick false gives single mode with max
		// 1.
		if (reqPhotoCount >= 1 && reqPhotoCount < 10) {

			if (isImagePick) {

				maxPhotoCount = reqPhotoCount;

				isSingleMode = false;
			}
		}

		// Must be assigned before initViews, which uses this field to inflate the selection-strip
		// items for preselected paths.
		this.inflater = inflater;

		initViews(rootView);

		KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();

		Tracker tracker = application.getTracker();

		// The analytics screen name follows the mode chosen above.
		if (isSingleMode) {

			tracker.setScreenName("Gallery_Single Screen");
		}
		else {

			tracker.setScreenName("Gallery_Collage Screen");
		}

		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;
	}

	/**
	 * Builds a banner, replaces any view already in the ad layout with it, and requests an ad with
	 * the emulator registered as a test device; rootView must already be inflated.
	 */
	private void loadAdBanner() {

		adView = new AdView(getActivity());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.setAdListener(new GalleryAdListener(this));

		LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.gallery_ad_linearLayout);
		adLayout.removeAllViews();
		adLayout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
			.build();

		adView.loadAd(adRequest);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	}

	private static final String LOG_TAG = "BannerAdListener";

	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * The first resume does the first load and drawer setup; every later resume only refreshes the
	 * current view.
	 */
	private boolean isFirstResume = true;

	@Override
	public void onResume() {

		super.onResume();

		if (adView != null) {

			adView.resume();
		}

		// The remove-ads setting is re-read on each resume, so a banner created earlier is hidden
		// and its layout collapsed if the setting has since become 1.
		if (AppSettings.getInstance(getActivity()).getSettingRemoveAds() == 1) {

			if (adView != null) {

				adView.setVisibility(View.INVISIBLE);

				LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.gallery_ad_linearLayout);
				adLayout.setVisibility(View.GONE);
			}
		}

		if (isFirstResume) {

			isFirstResume = false;

			if (directoryObserver != null) {

				directoryObserver.startWatching();
			}

			// On the first resume the tag is still NEXT_STATE_NEW from initViews, so the first
			// screen is the flat list of all images.
			String stateAlbum = (String) rightButton.getTag();

			loadImages(stateAlbum, false);

			if (getActivity() != null && getActivity() instanceof MainActivity) {

				((MainActivity) getActivity()).updateSettingAndAd(false);

				((MainActivity) getActivity()).drawerLayout.closeDrawer(Gravity.START);

				((MainActivity) getActivity()).drawerLayout.setDrawerListener(new GalleryDrawerListener(this));
			}
		}
		else {

			// isStarted becomes true once onStart has run.
			if (isStarted) {

				String curState = (String) rightButton.getTag();

				if (!TextUtils.isEmpty(curState)) {

					// The tag names the view not on screen, so the opposite view is reloaded: with
					// the album view showing, the tag is NEXT_STATE_NEW and NEXT_STATE_ALBUM is
					// reloaded with isRefresh true, which swaps adapter data without resetting the
					// adapter or the button.
					if (curState.compareTo(NEXT_STATE_NEW) == 0) {

						loadImages(NEXT_STATE_ALBUM, true);
					}
					else if (curState.compareTo(NEXT_STATE_ALBUM) == 0) {

						loadImages(NEXT_STATE_NEW, true);
					}
				}
			}
		}
	}

	private boolean isStarted = false;

	@Override
	public void onStart() {

		super.onStart();

		isStarted = true;
	}

	/**
	 * Skipped when detached because both task classes call getActivity() in a field initializer,
	 * which needs an attached activity; the sort type picks the ORDER BY column.
	 */
	private void loadImages(String state, boolean isRefresh) {

		if (getActivity() != null) {

			if (sortType == SortType.SORT_TYPE_BY_TIME) {

				startLoader(MediaStore.Images.ImageColumns.DATE_TAKEN, state, isRefresh);
			}
			else if (sortType == SortType.SORT_TYPE_BY_NAME) {

				startLoader(MediaStore.Images.Media.DISPLAY_NAME, state, isRefresh);
			}
		}
	}

	@Override
	public void onPause() {

		// The ad is paused before super.onPause, mirroring onResume, where it resumes after
		// super.onResume.
		if (adView != null) {

			adView.pause();
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {

		// The banner is detached from its layout and destroyed before the fragment itself is
		// destroyed.
		if (adView != null) {

			LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.gallery_ad_linearLayout);

			adLayout.removeAllViews();

			adView.removeAllViews();

			adView.destroy();
		}

		super.onDestroy();

		if (loadingDialog != null) {

			loadingDialog.hide();
		}

		if (directoryObserver != null) {

			directoryObserver.stopWatching();
		}
	}

	/**
	 * A state matching neither constant starts no task.
	 */
	private void startLoader(String order, String state, boolean isRefresh) {

		if (state.compareTo(NEXT_STATE_ALBUM) == 0) {

			new AlbumImagesTask(isRefresh).execute(order);
		}
		else if (state.compareTo(NEXT_STATE_NEW) == 0) {

			new RecentImagesTask(isRefresh).execute(order);
		}
	}

	/**
	 * Builds one group per MediaStore bucket, each with that bucket's images in the chosen order.
	 */
	private class AlbumImagesTask extends AsyncTask<String, Void, Void> {

		/**
		 * Filled only in doInBackground and read in onPostExecute, which AsyncTask runs on the
		 * main thread after the background step finishes.
		 */
		ArrayList<CollageGroupInfo> albums = new ArrayList<CollageGroupInfo>();

		/**
		 * When true, onPostExecute only replaces the adapter's data and leaves the list,
		 * visibility and button state as they are.
		 */
		boolean isRefresh = false;

		// Taken while the fragment is attached; the query runs on after the user leaves.
		Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Runs on the main thread before the query, so the progress bar shows for the whole
			// load.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {

			String order = params[0];

			Cursor bucketCursor = null;

			try {

				bucketCursor = MediaStoreQuery.query(context, BUCKET_PROJECTION,
						MediaStore.Images.ImageColumns.BUCKET_ID + " IS NOT NULL", MediaStore.Images.ImageColumns.BUCKET_ID,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC");

				// If no bucket rows come back, albums stays empty and onPostExecute shows the
				// no-images toast.
				if (bucketCursor != null && bucketCursor.moveToFirst() && bucketCursor.getCount() > 0) {

					do {

						String bucketId =
								bucketCursor.getString(bucketCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));

						String bucketTitle =
								bucketCursor.getString(bucketCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

						// Date sort lists newest first and name sort alphabetically, e.g. order
						// "datetaken" becomes "datetaken DESC".
						String orderType = order.equals(MediaStore.Images.ImageColumns.DATE_TAKEN) ? " DESC" : " ASC";

						Cursor cursor = null;

						try {

							// The bucket id is concatenated into the selection as a bare value, so
							// each query returns only that bucket's images.
							cursor =
									MediaStoreQuery.query(context, ORIGINAL_IMAGE_PROJECTION,
											MediaStore.Images.ImageColumns.BUCKET_ID + " = " + bucketId, null, order + orderType);

							// A bucket with no matching images gets no CollageGroupInfo, so album
							// indexes don't match bucket cursor positions.
							if (cursor != null && cursor.moveToFirst()) {

								CollageGroupInfo album = new CollageGroupInfo();

								albums.add(album);

								album.title = bucketTitle;

								album.itemCount = cursor.getCount();

								album.items = new ArrayList<CollageItemInfo>();

								do {

									CollageItemInfo item = new CollageItemInfo();

									item.ordinal = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

									if (sortType == SortType.SORT_TYPE_BY_NAME) {

										item.description = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
									}
									else if (sortType == SortType.SORT_TYPE_BY_TIME) {

										item.description = "none";
									}

									item.type =
											cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

									item.iconName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

									album.items.add(item);

								} while (cursor.moveToNext());

							}
						}
						catch (Exception e) {

							// A failure in one bucket is logged and the loop moves on to the next
							// bucket, keeping the groups built so far.
							Logger.error(TAG, "query gallery failed", e);
						}
						finally {

							if (cursor != null) {

								cursor.close();
							}
						}

					} while (bucketCursor.moveToNext());
				}
			}
			finally {

				if (bucketCursor != null) {

					bucketCursor.close();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The user left the gallery while it loaded: there is no screen to fill.
			if (!isAdded()) {

				return;
			}

			// Album mode keeps the pinned header visible; the flat list hides it.
			progressBar.setVisibility(View.INVISIBLE);

			pinnedHeaderLayout.setVisibility(View.VISIBLE);

			if (albums.size() > 0) {

				albumAdapter.setGroups(albums);

				// On a first show the expandable list gets the adapter and group indicator,
				// replaces the flat list on screen, and the button's tag becomes NEXT_STATE_NEW so
				// the next press returns to the flat list.
				if (!isRefresh) {

					groupListView.setAdapter(albumAdapter);

					groupListView.collapseGroup(0);

					groupListView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_group));

					groupListView.setVisibility(View.VISIBLE);

					imageListView.setVisibility(View.INVISIBLE);

					rightButton.setBackgroundResource(R.drawable.btn_gallery_new);

					rightButton.setTag(NEXT_STATE_NEW);
				}
			}
			else {

				// An empty result still goes to the adapter, so a refresh after all images are
				// gone clears the old groups.
				albums.clear();

				albumAdapter.setGroups(albums);

				ToastHelper.show(getActivity(), getString(R.string.msg_no_images), Toast.LENGTH_SHORT);
			}
		}

		public AlbumImagesTask(boolean isRefresh) {

			super();

			this.isRefresh = isRefresh;
		}
	}

	/**
	 * Builds a single group titled "ALL" holding every image across all buckets.
	 */
	private class RecentImagesTask extends AsyncTask<String, Void, Void> {

		ArrayList<CollageGroupInfo> albums = new ArrayList<CollageGroupInfo>();

		boolean isRefresh = false;

		// Taken while the fragment is attached; the query runs on after the user leaves.
		Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {

			Cursor bucketCursor = null;

			try {

				bucketCursor = MediaStoreQuery.query(context, BUCKET_PROJECTION,
						MediaStore.Images.ImageColumns.BUCKET_ID + " IS NOT NULL", MediaStore.Images.ImageColumns.BUCKET_ID,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC");

				// The bucket query only gates the image query: with no bucket rows, no image query
				// runs and the result is empty.
				if (bucketCursor != null && bucketCursor.moveToFirst() && bucketCursor.getCount() > 0) {

					String orderType = params[0].equals(MediaStore.Images.ImageColumns.DATE_TAKEN) ? " DESC" : " ASC";

					Cursor cursor = null;

					Logger.debug("ImageLoad", "image cursor query start");

					try {

						// A null selection returns every image, sorted by the column passed to
						// execute, e.g. title ASC for name sort.
						cursor =
								MediaStoreQuery.query(context, ORIGINAL_IMAGE_PROJECTION, null, null,
										params[0] + orderType);

						Logger.debug("ImageLoad", "image cursor query end");

						Logger.debug("ImageLoad", "image data add start");

						if (cursor != null && cursor.moveToFirst()) {

							CollageGroupInfo album = new CollageGroupInfo();

							albums.add(album);

							album.title = "ALL";

							album.itemCount = cursor.getCount();

							album.items = new ArrayList<CollageItemInfo>();

							do {

								CollageItemInfo item = new CollageItemInfo();

								item.ordinal = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

								if (sortType == SortType.SORT_TYPE_BY_NAME) {

									item.description = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
								}
								else if (sortType == SortType.SORT_TYPE_BY_TIME) {

									item.description = "none";
								}

								item.type = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

								item.iconName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

								album.items.add(item);

							} while (cursor.moveToNext());
						}

						Logger.debug("ImageLoad", "image data add finish");

					}
					catch (Exception e) {

						Logger.error(TAG, "query gallery failed", e);
					}
					finally {

						if (cursor != null) {

							cursor.close();
						}
					}
				}
			}
			finally {

				if (bucketCursor != null) {

					bucketCursor.close();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The user left the gallery while it loaded: there is no screen to fill.
			if (!isAdded()) {

				return;
			}

			progressBar.setVisibility(View.INVISIBLE);

			// The pinned header belongs to the grouped view, so it is hidden while the flat list
			// is shown.
			pinnedHeaderLayout.setVisibility(View.INVISIBLE);

			if (albums.size() > 0) {

				imageAdapter.setAlbums(albums);

				// On a first show the flat list gets the adapter and replaces the grouped list,
				// and the tag becomes NEXT_STATE_ALBUM.
				if (!isRefresh) {

					imageListView.setAdapter(imageAdapter);

					groupListView.setVisibility(View.INVISIBLE);

					imageListView.setVisibility(View.VISIBLE);

					rightButton.setBackgroundResource(R.drawable.btn_gallery_album);

					rightButton.setTag(NEXT_STATE_ALBUM);
				}
			}
			else {

				albums.clear();

				imageAdapter.setAlbums(albums);

				ToastHelper.show(getActivity(), getString(R.string.msg_no_images), Toast.LENGTH_SHORT);
			}
		}

		public RecentImagesTask(boolean isRefresh) {

			super();

			this.isRefresh = isRefresh;
		}
	}

	/**
	 * Finds the header, count bar, lists and selection strip, sets their starting state from
	 * isSingleMode and maxPhotoCount, builds both adapters, and restores any preselected paths.
	 */
	private void initViews(View view) {

		selectedInfoLayout = (LinearLayout) view.findViewById(R.id.photo_selected_info_layout);
		selectedInfoLayout.setOnClickListener(this);
		selectedInfoLayout.setEnabled(false);
		selectedCountText = (TextView) view.findViewById(R.id.textSelectedCount);
		selectedSlashText = (TextView) view.findViewById(R.id.textSelectedSlash);
		totalCountText = (TextView) view.findViewById(R.id.textSelectTotal);
		TextView okText = (TextView) view.findViewById(R.id.textViewOk);

		// The count bar reads selected over total, e.g. "0 / 4" in multi mode with a maximum of 4.
		totalCountText.setText(String.valueOf(maxPhotoCount));
		selectedCountText.setText(String.valueOf(0));

		selectedCountText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
		selectedSlashText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
		totalCountText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));

		okText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.BOLD);

		// Not cancelable by the user; onDestroy hides it.
		loadingDialog = new LoadingDialog(getActivity());

		loadingDialog.setCancelable(false);
		headerLayout = view.findViewById(R.id.header_layout);
		leftButton = (ImageButton) headerLayout.findViewById(R.id.left_button);
		rightButton = (ImageButton) headerLayout.findViewById(R.id.right_button);
		iconImage = (ImageView) headerLayout.findViewById(R.id.icon_image);
		titleText = (CustomTypefaceTextView) headerLayout.findViewById(R.id.title_text);

		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		leftButton.setBackgroundResource(R.drawable.btn_x);

		rightButton.setBackgroundResource(R.drawable.btn_gallery_album);

		// Starting tag, which makes the first load in onResume the flat list.
		rightButton.setTag(NEXT_STATE_NEW);

		iconImage.setVisibility(View.GONE);

		titleText.setText(R.string.gallery_title_choose_photo);

		// The sort popup is only built in multi-select mode.
		if (!isSingleMode) {

			View spinnerLayout = View.inflate(getActivity(), R.layout.collage_gallery_title_spinner, null);

			spinnerPopup = new PopupWindow(getActivity());

			spinnerPopup.setContentView(spinnerLayout);

			spinnerPopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			spinnerPopup.setOutsideTouchable(true);

			spinnerPopup.setFocusable(true);

			spinnerPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rect_transparent));

			TextView titleSortTime =
					(TextView) spinnerLayout.findViewById(R.id.collage_gallery_title_time);

			TextView titleSortName =
					(TextView) spinnerLayout.findViewById(R.id.collage_gallery_title_name);
		}

		imageListView = (ListView) view.findViewById(R.id.collage_image_gallery_list_all);

		groupListView = (ExpandableListView) view.findViewById(R.id.collage_image_gallery_list_group);

		pinnedHeaderLayout = (PinnedHeaderLayout) view.findViewById(R.id.collage_image_gallery_list_layout_sub2);

		listLayout = (FrameLayout) view.findViewById(R.id.collage_image_gallery_list_layout);

		selectedScrollView = (ImageScrollViewForGallery) view.findViewById(R.id.collage_image_gallery_scroll_view);

		selectedScrollView.setArrowVisibility(View.GONE);

		// Single mode has no strip or count bar, since there is nothing to collect.
		if (isSingleMode) {

			selectedScrollView.setVisibility(View.GONE);

			selectedInfoLayout.setVisibility(View.GONE);
		}

		selectedScrollView.setEmptyMessage(R.string.collage_gallery_select_photo_message);

		imageAdapter = new GalleryGridAdapter(getActivity(), selectedFiles);

		albumAdapter = new ExpandableImageAdapter(getActivity(), groupListView, selectedFiles);

		// getDimension returns pixels as a float; the cast drops the fraction.
		imageListView.setDividerHeight((int) getResources().getDimension(R.dimen.gallery_list_view_divider_height));

		groupListView.setDividerHeight((int) getResources().getDimension(R.dimen.gallery_list_view_divider_height));

		imageListView.setVisibility(View.INVISIBLE);

		groupListView.setVisibility(View.INVISIBLE);

		imageListView.setSelector(R.drawable.empty_selector);

		groupListView.setSelector(R.drawable.empty_selector);

		imageAdapter.setItemClickListener(new GalleryThumbnailClickListener(this));

		albumAdapter.setItemClickListener(new GalleryGridClickListener(this));

		progressBar = (ProgressBar) view.findViewById(R.id.collage_image_gallery_progress);

		progressBar.setVisibility(View.INVISIBLE);

		// Preselected paths from the arguments are put back: each non-empty path is decoded, added
		// to the strip with its own delete button, and appended to selectedFiles. A path whose
		// bitmap fails to load with IOException is skipped and not counted.
		if (getArguments() != null) {

			ArrayList<String> reqSelectedIamgeFiles = getArguments().getStringArrayList("SELECTED_IAMGE_FILES");

			if (reqSelectedIamgeFiles != null && !reqSelectedIamgeFiles.isEmpty()) {

				for (String path : reqSelectedIamgeFiles) {

					if (!TextUtils.isEmpty(path)) {

						try {

							// Decoded as RGB_565, which uses two bytes per pixel instead of four.
							Bitmap selectedImage = BitmapLoader.loadBitmap(path, PhotoInfoManager.HALF_TURN_DEGREES, Bitmap.Config.RGB_565);

							View selectedGridItem = inflater.inflate(R.layout.gallery_scroll_view_item, selectedScrollView
								.getHorizontalScrollView(), false);

							RotateImageView selectedImageView =
									(RotateImageView) selectedGridItem
										.findViewById(R.id.image_scroll_view_thumbnail);

							selectedImageView.setImageBitmap(selectedImage);

							// The file's own rotation is applied to the view separately from the
							// decoded bitmap.
							int imageRotation = WatermarkUtil.getImageRotation(path);

							selectedImageView.setImageRotation(imageRotation);

							selectedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

							View deleteButton =
									selectedGridItem
										.findViewById(R.id.image_scroll_view_delete);

							// The delete listener gets both the path and its strip item, so it can
							// remove the one from the list and the other from the strip.
							deleteButton.setOnClickListener(new GalleryPathDeleteListener(this, path, selectedGridItem));

							selectedScrollView.addItem(selectedGridItem, true);

							selectedFiles.add(path);
						}
						catch (IOException e) {}
					}
				}

				selectedCountText.setText(String.valueOf(selectedFiles.size()));

				// The OK bar is enabled only when the count matches exactly: 3 restored paths with
				// a maximum of 4 shows "3" with OK disabled.
				selectedInfoLayout.setEnabled(selectedFiles.size() == maxPhotoCount);
			}
		}
	}

	/**
	 * Opens EditActivity on the given path with a rotation extra of 0; a null or empty path does
	 * nothing.
	 */
	void openEditor(String imagePath) {

		if (!TextUtils.isEmpty(imagePath)) {

			Bundle extras = new Bundle();
			extras.putString("ORIGINAL_PICTURE", imagePath);
			extras.putInt("EXTRA_ORIGINAL_PICTURE_ROTATION", 0);

			Intent intent = new Intent(getActivity(), EditActivity.class);
			intent.putExtras(extras);

			startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Under MainActivity the left button opens the drawer rather than closing the screen, so
		// its icon is replaced here after initViews set the close icon.
		if (getActivity() instanceof MainActivity) {

			leftButton.setBackgroundResource(R.drawable.btn_drawer_open2);
		}
	}

	/**
	 * Copied from the arguments in onCreateView and sent back unchanged in the result intent.
	 */
	private boolean isFromBottomGalleryButton = false;

	private boolean isFromExistingPhotoClick = false;

	@Override
	public void onClick(View v) {

		int resId = v.getId();

		if (rightButton.getId() == resId) {

			// The tag names the view to switch to; the analytics label is "Recent" for
			// NEXT_STATE_NEW and "Album" otherwise.
			String nextState = (String) rightButton.getTag();

			if (!TextUtils.isEmpty(nextState)) {

				KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();

				application.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Gallery")
					.setAction(isSingleMode ? "Single Photo Selection" : "Multi Photo Selection")
					.setLabel(nextState.compareTo(NEXT_STATE_NEW) == 0 ? "Recent" : "Album")
					.build());

				if (nextState.compareTo(NEXT_STATE_NEW) == 0) {

					// isRefresh is false, so the task sets the adapter, switches the view and
					// flips the button's tag.
					loadImages(NEXT_STATE_NEW, false);
				}
				else if (nextState.compareTo(NEXT_STATE_ALBUM) == 0) {

					loadImages(NEXT_STATE_ALBUM, false);
				}
			}
		}
		else if (leftButton.getId() == resId) {

			Activity activity = getActivity();

			if (activity instanceof MainActivity) {

				((MainActivity) getActivity()).drawerLayout.openDrawer(Gravity.START);
			}
			else if (activity instanceof GalleryActivity) {

				activity.finish();
			}
		}
		else if (selectedInfoLayout.getId() == resId) {

			// The selection is returned only when it holds exactly maxPhotoCount paths and the
			// host is GalleryActivity; with a maximum of 3 and 2 chosen, the tap does nothing.
			if (maxPhotoCount == selectedFiles.size()) {

				Activity activity = getActivity();

				if (activity instanceof GalleryActivity) {

					// The activity's own launch intent is reused as the result, so its original
					// extras go back along with these.
					getActivity().getIntent().putExtra("IS_FROM_BOTTOM_GALLERY_BTN", isFromBottomGalleryButton);
					getActivity().getIntent().putExtra("IS_FROM_EXISTING_PHOTO_CLICK", isFromExistingPhotoClick);
					getActivity().getIntent().putStringArrayListExtra("SELECTED_IAMGE_FILES", selectedFiles);
					getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());

					activity.finish();
				}
			}
		}
	}

	/**
	 * Started on the first resume and stopped in onDestroy, each only when it is non-null.
	 */
	private FileObserver directoryObserver = null;
}
