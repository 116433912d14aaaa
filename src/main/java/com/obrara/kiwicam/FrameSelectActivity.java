package com.obrara.kiwicam;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrara.imageframework.frame.FrameRenderer;
import com.obrara.imageframework.view.BlendFrameImageView;
import com.obrara.kiwicam.adapter.FrameCategoryAdapter;
import com.obrara.kiwicam.adapter.FrameThumbnailAdapter;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.HorizontalListView;

import java.io.File;

/**
 * Hosts FrameFragment. It finishes at once when BitmapHolder holds no bitmap.
 */
public class FrameSelectActivity extends Activity {

	/**
	 * Lays a frame from the chosen pack over a scaled copy of the held bitmap, its opacity set by
	 * the intensity seek bar, and draws it onto the full-size bitmap when the check button is
	 * pressed.
	 */
	public static class FrameFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
		private static final int ON_STORE_ACTIVITY_RESULT = 444;

		View headerLayout;
		ImageButton leftButton;
		ImageButton rightButton;
		ImageView iconImage;
		CustomTypefaceTextView titleText;

		BlendFrameImageView overlayView;
		HorizontalListView packList;
		FrameCategoryAdapter packAdapter;
		HorizontalListView frameGrid;
		FrameThumbnailAdapter frameAdapter;
		SeekBar intensitySeek;
		TextView intensityText;

		/** Frame list position shown; 0 is "none". */
		int framePosition = 0;
		/** Overlay alpha, 0..255; every pack starts fully opaque. */
		int defaultIntensity = 255;
		int intensity = defaultIntensity;
		int lastPackIndex = -1;
		/** True while a finger is on the seek bar; only those changes reach the overlay. */
		boolean userSeeking = false;

		private GestureDetector gestureDetector;
		private Handler handler = new RefreshHandler(this);
		private String downloadDir;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_frame_select, container, false);
			headerLayout = view.findViewById(R.id.header_layout);
			leftButton = (ImageButton) headerLayout.findViewById(R.id.left_button);
			rightButton = (ImageButton) headerLayout.findViewById(R.id.right_button);
			iconImage = (ImageView) headerLayout.findViewById(R.id.icon_image);
			titleText = (CustomTypefaceTextView) headerLayout.findViewById(R.id.title_text);

			rightButton.setOnClickListener(this);
			leftButton.setOnClickListener(this);
			leftButton.setBackgroundResource(R.drawable.btn_x);
			rightButton.setBackgroundResource(R.drawable.btn_check);
			iconImage.setVisibility(View.GONE);
			titleText.setText(R.string.screen_frame_title);

			// Downloaded frame packs live in the same external Downloads folder as the other packs.
			downloadDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

			// The preview works on a copy scaled to a height of MAX_IMAGE_SIZE, as the filter
			// screen does.
			Bitmap originalBitmap = BitmapHolder.getInstance().getBitmap();
			Bitmap baseBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) ((float) originalBitmap.getWidth() / (float) originalBitmap.getHeight() * (float) PhotoInfoManager.MAX_IMAGE_SIZE), PhotoInfoManager.MAX_IMAGE_SIZE, false);
			overlayView = (BlendFrameImageView) view.findViewById(R.id.frame_image_view);
			overlayView.setBaseImage(baseBitmap);
			overlayView.setOnTouchListener(this);

			packList = (HorizontalListView) view.findViewById(R.id.frame_category_list);
			packAdapter = new FrameCategoryAdapter(getActivity(), true, downloadDir);
			packList.setAdapter(packAdapter);
			packList.setOnItemClickListener(new FrameItemClickListener(this));

			frameGrid = (HorizontalListView) view.findViewById(R.id.frame_list);
			frameAdapter = new FrameThumbnailAdapter(getActivity(), downloadDir);
			frameGrid.setAdapter(frameAdapter);
			frameGrid.setOnItemClickListener(this);

			intensityText = (TextView) view.findViewById(R.id.intensity_text);
			intensitySeek = (SeekBar) view.findViewById(R.id.intensity_seek_bar);
			intensitySeek.setMax(255);
			intensitySeek.setProgress(intensity);
			intensitySeek.setOnSeekBarChangeListener(new OverlayAlphaListener(this));
			intensitySeek.setOnTouchListener(this);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			gestureDetector = new GestureDetector(getActivity(), new FrameGestureListener(this));

			// Opens on the first pack, as a tap on it would; the last item is the store link.
			if (packAdapter.getCount() > 1) {
				packList.performItemClick(null, 0, packAdapter.getItemId(0));
			} else {
				refresh();
			}
		}

		/**
		 * A frame tapped in the frame list, or reached by a fling.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			framePosition = position;
			selectFrame(position);
		}

		/**
		 * Shows the frame at the frame list position over the preview; position 0 ("none") clears
		 * it.
		 */
		void selectFrame(int position) {
			frameAdapter.selectPosition(position);
			FrameRenderer.getInstance(getActivity().getApplicationContext()).drawFrame(overlayView,
					(int) frameAdapter.getItemId(position), downloadDir + File.separator + frameAdapter.getPackId());
			overlayView.setOverlayImageAlpha(intensity);
			handler.sendEmptyMessage(0);
		}

		/**
		 * The intensity seek bar is shown only while a frame is on the preview.
		 */
		protected void refresh() {
			int visibility = overlayView.hasOverlayImages() ? View.VISIBLE : View.INVISIBLE;
			intensitySeek.setVisibility(visibility);
			intensityText.setVisibility(visibility);
			overlayView.invalidate();
		}

		@Override
		public void onClick(View view) {
			int curId = view.getId();

			if (rightButton.getId() == curId) {
				applyFrame();
				return;
			}

			if (leftButton.getId() == curId) {
				getActivity().finish();
			}
		}

		/**
		 * Draws the frame, at the chosen opacity, onto a copy of the full-size bitmap and returns
		 * it through BitmapHolder with RESULT_OK. Without a frame nothing changes and the result
		 * stays RESULT_CANCELED.
		 */
		private void applyFrame() {
			if (overlayView.hasOverlayImages()) {
				Bitmap framedBitmap = BitmapHolder.getInstance().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
				overlayView.drawOverlaysOnto(framedBitmap);
				BitmapHolder.getInstance().setBitmap(framedBitmap);
				getActivity().setResult(Activity.RESULT_OK);
			}
			getActivity().finish();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Back from the store, a new fragment lists any packs downloaded there.
			if (requestCode == ON_STORE_ACTIVITY_RESULT) {
				getActivity().getFragmentManager().beginTransaction()
						.replace(R.id.container, new FrameFragment()).commit();
			}
		}

		/**
		 * Tracks a finger on the seek bar, which then handles the touch itself; flings on the
		 * preview pick the next or previous frame.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == intensitySeek) {
				int action = event.getAction();
				userSeeking = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
				return false;
			}
			gestureDetector.onTouchEvent(event);
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frame_select);

		if (BitmapHolder.getInstance().getBitmap() == null) {
			finish();
		} else if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new FrameFragment()).commit();
		}
	}
}
