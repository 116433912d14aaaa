/*
 * Lets the user preview photo filters and then apply the chosen one. FilterFragment takes the
 * shared bitmap from BitmapHolder, using the second instance inside StoreDetailActivity. A worker
 * task scales it into a preview base and a thumbnail. Each picked filter runs through
 * FilterManager on the preview, and pressing the preview shows the unfiltered image. Confirming
 * runs the selected filter on the full-size bitmap with a separate callback, behind a progress
 * dialog, and sends an analytics event. The activity adds the fragment, keeps a static reference
 * to it, and on destroy sends an "Original" event when no filter name or title was recorded.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.filter.FilterProcess;
import com.obrara.imageframework.util.key.IdentityKey;
import com.obrara.imageframework.util.key.TaskExecutor;
import com.obrara.kiwicam.adapter.FilterThumbAdapter;
import com.obrara.kiwicam.adapter.FilterThumbnailAdapter;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.StoreDetailActivity;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.util.ProgressDialogFactory;
import com.obrara.kiwicam.view.BlendFilterImageView;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.HorizontalListView;

public class FilterSelectActivity extends Activity {

	public static final String FILE_NAME_DOWNLOAD_FILTER_JSON = "downloadDefaultFilter.json";

	/**
	 * Handles its own button clicks, touches on the preview and item clicks on the filter list;
	 * category clicks go to a separate listener.
	 */
	public static class FilterFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
		/**
		 * When a result with this request code arrives, onActivityResult replaces this fragment
		 * with a fresh one in R.id.container.
		 */
		private static final int ON_STORE_ACTIVITY_RESULT = 444;
		private GestureDetector gestureDetector;

		/**
		 * showTab(0) shows the thumbnail layout and showTab(1) shows the category layout; the seek
		 * bar layout is hidden for both.
		 */
		int tabIndex = 1; // 0 : Thumbnail, 1 : Category

		LinearLayout thumbnailLayout = null;
		LinearLayout categoryLayout = null;
		RelativeLayout bottomMenuLayout = null;

		Button backButton = null;
		Button originalButton = null;
		int selectedPosition = -1;

		/**
		 * originalBitmap is the full-size source used by applyFilter; baseBitmap is its
		 * preview-height copy that filters run on while browsing; scaledBitmap is recycled in
		 * onDestroy.
		 */
		Bitmap baseBitmap;
		Bitmap scaledBitmap;
		Bitmap originalBitmap;

		HorizontalListView categoryList;
		FilterThumbnailAdapter categoryAdapter;
		HorizontalListView filterList;
		FilterThumbAdapter filterAdapter;

		BlendFilterImageView cropImageView;
		BlendFilterImageView originCropImageView;
		CustomTypefaceTextView seekValueText;

		private String filterName;
		String filterTitle;
		/**
		 * Chooses the store instance of FilterManager instead of the default one for every lookup
		 * and filter run.
		 */
		boolean isStore = false;

		SeekBar seekBar;
		RelativeLayout seekBarLayout;

		/**
		 * Makes the store-specific setup in onResume run only once.
		 */
		private boolean storeLoaded = false;
		private Handler handler = new FilterLoadHandler(this);

		/**
		 * 1 stands for the unfiltered image: onItemClick shows baseBitmap directly for it, and the
		 * original button resets to it.
		 */
		private long selectedFilterId = 1;

		View headerLayout;
		ImageButton leftButton;
		ImageButton rightButton;
		ImageView iconImage;
		CustomTypefaceTextView titleText;

		Dialog progressDialog;

		private String downloadDir = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The filter manager is initialized before any adapter or lookup uses it.
			FilterManager.getInstance(getActivity()).initialize();
			View view = inflater.inflate(R.layout.fragment_filter_select, container, false);
			if (getActivity() instanceof StoreDetailActivity) {
				// Inside StoreDetailActivity the store layout replaces the default one, so both
				// layouts must provide every id looked up below.
				view = inflater.inflate(R.layout.fragment_filter_select_store, container, false);
			}
			headerLayout = view.findViewById(R.id.header_layout);
			leftButton = (ImageButton)headerLayout.findViewById(R.id.left_button);
			rightButton = (ImageButton)headerLayout.findViewById(R.id.right_button);
			iconImage = (ImageView)headerLayout.findViewById(R.id.icon_image);
			titleText = (CustomTypefaceTextView)headerLayout.findViewById(R.id.title_text);

			rightButton.setOnClickListener(this);
			leftButton.setOnClickListener(this);

			leftButton.setBackgroundResource(R.drawable.btn_x);
			rightButton.setBackgroundResource(R.drawable.btn_check);
			iconImage.setVisibility(View.GONE);
			titleText.setText(R.string.edit_filter);

			initViews(view);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			gestureDetector = new GestureDetector(getActivity(), gestureListener);
			// The bitmap loading and scaling run off the UI thread; results come back through
			// runOnUiThread.
			TaskExecutor.getInstance().execute(new ImageLoadTask());
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onResume() {
			super.onResume();

			// In the store screen the header and bottom menu are hidden, and an empty message is
			// posted to the handler after 20 ms.
			if (getActivity() instanceof StoreDetailActivity && !storeLoaded) {
				storeLoaded = true;
				headerLayout.setVisibility(View.GONE);
				bottomMenuLayout.setVisibility(View.INVISIBLE);

				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				handler.sendMessageDelayed(msg, 20);
			}
		}

		private void initViews(View view) {
			cropImageView = (BlendFilterImageView) view.findViewById(R.id.crop_image_view);
			originCropImageView = (BlendFilterImageView) view.findViewById(R.id.crop_image_view_origin);
			if (getActivity() instanceof StoreDetailActivity) {
				cropImageView.setStoreDetail(true);
				originCropImageView.setStoreDetail(true);
			}
			cropImageView.setOnTouchListener(this);
			originCropImageView.setOnClickListener(this);
			originCropImageView.setVisibility(View.INVISIBLE);
			seekValueText = (CustomTypefaceTextView) view.findViewById(R.id.SeekValueTextView);
			seekValueText.setVisibility(View.GONE);

			downloadDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

			categoryList = (HorizontalListView) view.findViewById(R.id.image_preview_filter_category_list);
			categoryAdapter = new FilterThumbnailAdapter(getActivity(), downloadDir);
			categoryList.setAdapter(categoryAdapter);
			categoryList.setOnItemClickListener(categoryClickListener);

			filterList = (HorizontalListView) view.findViewById(R.id.image_preview_filter_list);
			filterAdapter = new FilterThumbAdapter(getActivity());
			// The filter list starts on whatever category the category adapter reports as
			// selected.
			filterAdapter.setCategory(categoryAdapter.getSelectedId());
			filterList.setAdapter(filterAdapter);
			filterList.setOnItemClickListener(this);

			// Bottom Control
			seekBarLayout = (RelativeLayout) view.findViewById(R.id.rll_seek_bar);

			seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
			// The overlay alpha ranges from 0 to 255 and starts fully opaque; applyFilter labels
			// its event "Default" only while the bar stays at this maximum.
			seekBar.setMax(255);
			seekBar.setProgress(seekBar.getMax());
			cropImageView.setOverlayImageAlpha(seekBar.getProgress());
			seekBar.setOnSeekBarChangeListener(new IntensitySeekListener(this));

			backButton = (Button) view.findViewById(R.id.btn_filter_back);
			backButton.setOnClickListener(this);
			originalButton = (Button) view.findViewById(R.id.btn_filter_original);
			originalButton.setOnClickListener(this);

			thumbnailLayout = (LinearLayout) view.findViewById(R.id.llo_filter_thumbnail);
			categoryLayout = (LinearLayout) view.findViewById(R.id.llo_filter_category);
			bottomMenuLayout = (RelativeLayout) view.findViewById(R.id.rll_bottom_menu);

			showTab(tabIndex);
		}

		void showTab(int index) {
			if (index == 0) {
				thumbnailLayout.setVisibility(View.VISIBLE);
				categoryLayout.setVisibility(View.INVISIBLE);
				seekBarLayout.setVisibility(View.INVISIBLE);
			} else if (index == 1) {
				thumbnailLayout.setVisibility(View.INVISIBLE);
				categoryLayout.setVisibility(View.VISIBLE);
				seekBarLayout.setVisibility(View.INVISIBLE);
			}
		}

		private AdapterView.OnItemClickListener categoryClickListener = new FilterItemClickListener(this);

		private void resetFilter() {
		}

		int previousIndex = -1;
		int lastSelected = -1;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's selection is updated before the visibility check so the highlight
			// follows the click.
			filterAdapter.setSelectedPosition(position);

			View v = filterList.getItemView(position);
			// An item that is not laid out, or lies fully left or right of the list, is jumped to
			// with setSelection.
			if (v == null || v.getRight() <= 0 || v.getLeft() >= filterList.getWidth()) {
				// Scrolling more than one item may not be implemented in
				// HorizontalListView.
				// So if the selected item is not visible, select it directly.
				filterList.setSelection(position);
			}

			seekValueText.clearAnimation();
			seekValueText.setVisibility(View.GONE);

			String genie_g = filterAdapter.getCategory();
			// The category key names the filter pack whose title becomes filterName for analytics.
			if (!TextUtils.isEmpty(genie_g)) {
				if (isStore) {
					filterName = FilterManager.getStoreInstance(getActivity().getApplicationContext())
							.getFilterPackInfo(genie_g).title;
				} else {
					filterName = FilterManager.getInstance(getActivity().getApplicationContext())
							.getFilterPackInfo(genie_g).title;
				}
			}

			if (filterAdapter.getSelectedPosition() >= 0) {
				filterTitle = filterAdapter.getFilter(filterAdapter.getSelectedPosition()).title;
			}

			selectedFilterId = id;

			// Any id other than 1 runs that filter on the preview bitmap; the result reaches
			// cropImageView through filterLoadCallback.
			if (selectedFilterId != 1) {
				resetFilter();

				if (isStore) {
					FilterManager.getStoreInstance(getActivity().getApplicationContext()).runFilter(
							baseBitmap, (int) selectedFilterId,
							filterLoadCallback, cropImageView);
				} else {
					FilterManager.getInstance(getActivity().getApplicationContext()).runFilter(
							baseBitmap, (int) selectedFilterId,
							filterLoadCallback, cropImageView);
				}
			} else {
				cropImageView.setBaseImage(baseBitmap);
			}

			lastSelected = previousIndex;

			selectedPosition = position;
		}

		protected void refresh() {
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			// Both images are detached from the view before scaledBitmap is recycled.
			if (cropImageView != null) {
				cropImageView.setBaseImage(null);
				cropImageView.setOverlayImage(null);
			}
			if (scaledBitmap != null) {
				scaledBitmap.recycle();
				scaledBitmap = null;
			}
		}

		@Override
		public void onClick(View view) {
			int curId = view.getId();

			// The check button applies the filter; the X button returns to the camera fragment
			// inside MainActivity and otherwise finishes the host activity.
			if (rightButton.getId() == curId) {
				applyFilter(null);
				return;
			}

			if (leftButton.getId() == curId) {
				Activity parentActivity = getActivity();
				if (parentActivity instanceof MainActivity) {
					FragmentNavigator.showFragment(getActivity(), "CameraFragment", null);
				} else {
					parentActivity.finish();
				}
				return;
			}

			if (backButton.getId() == curId) {
				showTab(1);
				return;
			}

			// Clears the selection state and runs filter id 1 through the same callback as a
			// normal preview.
			if (originalButton.getId() == curId) {
				lastSelected = -1;
				selectedPosition = -1;
				selectedFilterId = 1;
				resetFilter();

				if (isStore) {
					FilterManager.getStoreInstance(getActivity().getApplicationContext()).runFilter(baseBitmap, (int) selectedFilterId, filterLoadCallback, cropImageView);
				} else {
					FilterManager.getInstance(getActivity().getApplicationContext()).runFilter(baseBitmap, (int) selectedFilterId, filterLoadCallback, cropImageView);
				}
				return;
			}

			// Tapping the visible unfiltered overlay hides it.
			if (originCropImageView.getId() == curId) {
				originCropImageView.setVisibility(View.INVISIBLE);
				return;
			}
		}

		public void applyFilter(View v) {
			// originalBitmap is set by ImageLoadTask, so a tap before loading finishes does
			// nothing.
			if (originalBitmap == null) {
				return;
			}
			// The event is sent only when both a pack name and a filter title were recorded by
			// onItemClick.
			if (!TextUtils.isEmpty(filterName) && !TextUtils.isEmpty(filterTitle)) {
				final KiwiCameraApplication trackerManager =
						(KiwiCameraApplication)getActivity().getApplication();

				final com.google.android.gms.analytics.Tracker tracker =
						trackerManager.getTracker();
				
				tracker.send(
				  new HitBuilders.EventBuilder().setCategory(filterName)
				  	.setAction(filterTitle)
				  	.setLabel(seekBar.getProgress() == seekBar.getMax() ? "Default" : "Customized")
				  	.build());
			}

			// The dialog is shown before the full-size run, which reports through
			// originalLoadCallback instead of the preview callback.
			progressDialog = ProgressDialogFactory.create(getActivity());
			progressDialog.show();

			if (isStore) {
				FilterManager.getStoreInstance(getActivity().getApplicationContext()).runFilter(
						originalBitmap, (int) selectedFilterId,
						originalLoadCallback, cropImageView);
			} else {
				FilterManager.getInstance(getActivity().getApplicationContext()).runFilter(
						originalBitmap, (int) selectedFilterId,
						originalLoadCallback, cropImageView);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case ON_STORE_ACTIVITY_RESULT:
					// Also repoints the activity's static filterFragment at the new instance.
					filterFragment = new FilterFragment();
					getActivity().getFragmentManager().beginTransaction()
							.replace(R.id.container, filterFragment).commit();
					break;

				default:
					break;
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The gesture detector sees every touch before the press handling below.
			gestureDetector.onTouchEvent(event);
			final int action = event.getAction();

			// Show the unfiltered image while the preview is pressed
			if (action == MotionEvent.ACTION_DOWN) {
				originCropImageView.setVisibility(View.VISIBLE);
				return true;
			} else if (action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_OUTSIDE
					|| action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_HOVER_EXIT) {
				originCropImageView.setVisibility(View.INVISIBLE);
				return false;
			}

			return false;
		}

		private GestureDetector.SimpleOnGestureListener gestureListener = new FilterGestureListener(this);

		/**
		 * Preview runs report through filterLoadCallback, and the full-size apply reports through
		 * originalLoadCallback.
		 */
		private FilterProcess.OnProcessListener filterLoadCallback = new FilterImageCallback(this);

		private FilterProcess.OnProcessListener originalLoadCallback = new FilterApplyCallback(this);

		class ImageLoadTask extends IdentityKey {
			final FilterFragment fragment = FilterFragment.this;
			public ImageLoadTask() {
				// The key value passed to IdentityKey is -1.
				super(-1);
			}

			@Override
			public void run() {
				if (getActivity() instanceof StoreDetailActivity) {
					originalBitmap = BitmapHolder.getSecondInstance().getBitmap();
				} else {
					originalBitmap = BitmapHolder.getInstance().getBitmap();
				}

				// The height becomes MAX_IMAGE_SIZE and the width keeps the aspect ratio; for
				// example, a 4000x3000 source gets a width of 4/3 of MAX_IMAGE_SIZE.
				baseBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) ((float) originalBitmap.getWidth() / (float) originalBitmap.getHeight() * (float) PhotoInfoManager.MAX_IMAGE_SIZE), PhotoInfoManager.MAX_IMAGE_SIZE, false);

				// The thumbnail uses the same aspect formula on baseBitmap, with
				// PhotoInfoManager.HALF_TURN_DEGREES as its height.
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(baseBitmap, (int) ((float) baseBitmap.getWidth() / (float) baseBitmap.getHeight() * (float) PhotoInfoManager.HALF_TURN_DEGREES), PhotoInfoManager.HALF_TURN_DEGREES, false);

				getActivity().runOnUiThread(new BaseImageRunnable(ImageLoadTask.this, thumbBitmap));
			}
		}
	}

	/**
	 * Static, so it outlives the activity. After a restore with saved state it points to the
	 * restored fragment, and it is cleared when the activity is destroyed.
	 */
	private static FilterFragment filterFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filter_select);

		// Without a shared bitmap there is nothing to filter, so the activity closes before adding
		// the fragment.
		if (BitmapHolder.getInstance().getBitmap() == null) {
			finish();
		} else {
			// On a restore the fragment manager has already re-added the fragment, so it is only
			// looked up, not created again.
			if (savedInstanceState == null) {
				filterFragment = new FilterFragment();
				getFragmentManager().beginTransaction()
						.add(R.id.container, filterFragment).commit();
			} else {
				filterFragment = (FilterFragment) getFragmentManager().findFragmentById(R.id.container);
			}

			final KiwiCameraApplication tm =
					(KiwiCameraApplication)getApplication();
			final com.google.android.gms.analytics.Tracker tracker = tm.getTracker();
			
			tracker.setScreenName("Edit_Filter Screen");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	protected void onDestroy() {
		// "Original" is reported when either the pack name or the filter title is empty.
		if (filterFragment != null
				&& (TextUtils.isEmpty(filterFragment.filterName)
				|| TextUtils.isEmpty(filterFragment.filterTitle))) {
			
			final KiwiCameraApplication tm =
					(KiwiCameraApplication)getApplication();
			final com.google.android.gms.analytics.Tracker tracker = tm.getTracker();
			
			tracker.send(new HitBuilders.EventBuilder().setCategory("Edit_Filter")
				.setAction("Original")
				.build());
		}
		// The static reference is cleared on every destroy so the fragment is not held past the
		// activity.
		filterFragment = null;
		super.onDestroy();
	}
}
