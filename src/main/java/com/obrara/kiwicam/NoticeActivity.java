/*
 * Shows a notice screen whose content comes from the launching intent's extras: an image loaded
 * through Universal Image Loader and/or a text file downloaded over HTTP, with a link button and a
 * "don't show again" checkbox. The activity hosts NoticeFragment. In onActivityCreated the
 * fragment compares the notice index from the intent with the index, show mode and timestamp
 * stored in the activity's private preferences, and finishes early when this notice was already
 * dismissed. Ticking the checkbox writes those three preference values, and unticking resets them
 * to -1. Analytics hits are sent when the screen opens, when the link button is used and in
 * onDestroy.
 */
package com.obrara.kiwicam;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class NoticeActivity extends Activity {
	
	/**
	 * Set only when onCreate runs without saved state; after a recreation it stays null, so
	 * onDestroy sends no event.
	 */
	private NoticeFragment noticeFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		// After a recreation the fragment manager restores the fragment itself, so a new one is
		// added only on the first creation, with the intent extras as its arguments.
		if (savedInstanceState == null) {
			noticeFragment = new NoticeFragment();
			noticeFragment.setArguments(getIntent().getExtras());
			getFragmentManager()
				.beginTransaction()
				.add(R.id.container, noticeFragment)
				.commit();
		}
		
		// Google Analytics
		final KiwiCameraApplication application = (KiwiCameraApplication) getApplication();
		Tracker mTracker = application.getTracker();
		mTracker.setScreenName("Notice Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onDestroy() {
		if (noticeFragment != null) {
			// The label is YES when the stored index equals this notice's index, e.g. stored 5 and
			// notice 5; an unset preference (-1) against a valid index gives NO.
			int savedIndex = this.getPreferences(Context.MODE_PRIVATE).getInt(noticeFragment.prefKeyIndex, -1);
			String action = (savedIndex == noticeFragment.noticeIndex)? "Don't show today check_YES": "Don't show today check_NO";
			final KiwiCameraApplication application = (KiwiCameraApplication) getApplication();
			Tracker mTracker = application.getTracker();
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Notice").setAction("Back").setLabel(action).build());
		}
		super.onDestroy();
	}
	
	
	public static class NoticeFragment extends Fragment implements View.OnClickListener {
		
		/**
		 * Request code that lets onActivityResult recognise the return from the web page.
		 */
		private static final int ON_WEP_PAGE_ACT_RESULT = 123;
		/**
		 * show_gb values: 0 hides the notice only for the rest of the calendar day, 1 hides it for
		 * good.
		 */
		private static final int SHOW_GB_NOT_TODAY = 0;
		private static final int SHOW_GB_NOT_FOREVER = 1;
		
		private Button closeButton = null;
		private CustomTypefaceButton urlButton = null;
		private ImageButton checkButton = null;
		private ImageButton emptyButton = null;
		private CustomTypefaceTextView showAgainText = null;
		private ImageView contentImage = null;
		private CustomTypefaceTextView contentText = null;
		
		private int noticeIndex = -1;
		private String imageUrl = "";
		private String fileUrl = "";
		private String webUrl = "";
		private int showMode = SHOW_GB_NOT_TODAY;
		private long lastShownTime = -1;
		
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions displayOptions;
		
		/**
		 * Keys in the activity's private preferences; NoticeActivity.onDestroy reads the index key
		 * directly through the fragment.
		 */
		private String prefKeyIndex = "idx_last_noti";
		private String prefKeyTimestamp = "ts_last_noti";
		private String prefKeyShowMode = "show_gb_last_noti";
		
		/**
		 * Reveals the link button only after the image has finished loading.
		 */
		private com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener = new UrlButtonVisibilityListener();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_notice, container, false);
			
			closeButton = (Button) v.findViewById(R.id.button_close);
			urlButton = (CustomTypefaceButton) v.findViewById(R.id.button_url);
			// The link button stays hidden until the image listener decides, and the empty box is
			// shown instead of the check image, so the checkbox starts unticked.
			urlButton.setVisibility(View.INVISIBLE);
			checkButton = (ImageButton) v.findViewById(R.id.button_check);
			emptyButton = (ImageButton) v.findViewById(R.id.button_empty);
			showAgainText = (CustomTypefaceTextView) v.findViewById(R.id.textShowAgain);
			emptyButton.setVisibility(View.VISIBLE);
			checkButton.setVisibility(View.INVISIBLE);
			
			closeButton.setOnClickListener(this);
			urlButton.setOnClickListener(this);
			checkButton.setOnClickListener(this);
			emptyButton.setOnClickListener(this);
			
			contentImage = (ImageView) v.findViewById(R.id.imageContent);
			contentText = (CustomTypefaceTextView) v.findViewById(R.id.textContent);
			contentImage.setVisibility(View.INVISIBLE);
			contentText.setText("");
			
			return v;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (getArguments() != null) {
				// Missing extras keep the defaults: index -1, which closes the screen below, and
				// show mode 0; missing strings come back null, which TextUtils.isEmpty treats as
				// empty.
				noticeIndex = getArguments().getInt("idx", -1);
				imageUrl = getArguments().getString("img_android");
				fileUrl = getArguments().getString("file_android");
				webUrl = getArguments().getString("web_url");
				showMode = getArguments().getInt("show_gb", SHOW_GB_NOT_TODAY);
			}
			
			// show_gb: 0 => 오늘하루 보지 않기, 1 => 앞으로 보지 않기
			if (showMode != SHOW_GB_NOT_TODAY && showMode != SHOW_GB_NOT_FOREVER) {
				// Any other show_gb value falls back to the per-day behaviour.
				showMode = SHOW_GB_NOT_TODAY;
			}
			
			// invalid data...
			if (noticeIndex < 0) {
				getActivity().finish();
			} else {
				// finish this notice
				int savedIndex = getSavedIndex();
				// A stored index higher than this notice means a newer notice was already
				// dismissed, so this older one is not shown; an equal index means the dismissal
				// was for this notice.
				if (savedIndex > noticeIndex) {
					getActivity().finish();
					return;
				}
				else if (savedIndex == noticeIndex) {
					int showModeSaved = getSavedShowMode();
					// if don't show this notice -> finish
					if (showModeSaved != SHOW_GB_NOT_TODAY) {
						getActivity().finish();
						return;
					}
					// check last shown time and don't show today -> finish
					long timestampSaved = getSavedTimestamp();
					// Compares calendar dates, not elapsed time: dismissed at 23:50 and reopened
					// at 00:10 the next day, the notice shows again although only 20 minutes
					// passed.
					if (timestampSaved > 0) {
						Calendar now = Calendar.getInstance();
						int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH);
						int monthOfYearNow = now.get(Calendar.MONTH);
						int yearNow = now.get(Calendar.YEAR);
						Calendar saved = Calendar.getInstance();
						saved.setTimeInMillis(timestampSaved);
						int dayOfMonthSaved = saved.get(Calendar.DAY_OF_MONTH);
						int monthOfYearSaved = saved.get(Calendar.MONTH);
						int yearSaved = saved.get(Calendar.YEAR);
						// Day of month, month and year are compared in the local time zone.
						if (dayOfMonthNow == dayOfMonthSaved &&
							monthOfYearNow == monthOfYearSaved &&
							yearNow == yearSaved) {
							getActivity().finish();
							return;
						}
					}
				}
				
				// set UI... from params saved in arguments
				if (showMode == SHOW_GB_NOT_TODAY) {
					String guide = getResources().getString(R.string.guide_hide_today);
					showAgainText.setText(guide);
				} else {
					String guide = getResources().getString(R.string.guide_hide_next_time);
					showAgainText.setText(guide);
				}
				// With neither an image nor a text source there is nothing to show, so the screen
				// closes.
				if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(fileUrl)) {
					getActivity().finish();
				} else {
					// Null drawables leave the view blank while loading, for an empty URI and on
					// failure.
					displayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading((Drawable) null)
					.showImageForEmptyUri((Drawable) null)
					.showImageOnFail((Drawable) null)
					.cacheInMemory(true)
					.build();
					if (!TextUtils.isEmpty(imageUrl)) {
						// URL Button will be shown when image is loaded
						contentImage.setVisibility(View.VISIBLE);
						urlButton.setVisibility(View.INVISIBLE);
						// The link button is only ever revealed from this listener, so a notice
						// without an image never shows it.
						imageLoader.displayImage(imageUrl, contentImage, displayOptions, loadListener);
					} else {
						contentImage.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(fileUrl)) {
						contentText.setVisibility(View.VISIBLE);
						contentText.setText("");
						// Downloads on a background thread; onPostExecute writes the text on the
						// UI thread.
						new NoticeTextLoader().execute(fileUrl);
					} else {
						contentText.setVisibility(View.GONE);
					}
				}
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		private int getSavedIndex() {
			return getActivity().getPreferences(Context.MODE_PRIVATE).getInt(prefKeyIndex, -1);
		}
		
		private int getSavedShowMode() {
			return getActivity().getPreferences(Context.MODE_PRIVATE).getInt(prefKeyShowMode, -1);
		}
		
		private long getSavedTimestamp() {
			return getActivity().getPreferences(Context.MODE_PRIVATE).getLong(prefKeyTimestamp, -1);
		}
		
		private void saveDismissState(boolean dismiss) {
			// Ticked stores this notice's index, its show mode and the current time; unticked
			// writes -1 to all three, which getSavedIndex treats as no dismissal. commit writes
			// synchronously.
			SharedPreferences.Editor e = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
			if (dismiss) {
				long thisMoment = System.currentTimeMillis();
				e.putInt(prefKeyIndex, noticeIndex);
				e.putInt(prefKeyShowMode, showMode);
				e.putLong(prefKeyTimestamp, thisMoment);
			} else {
				e.putInt(prefKeyIndex, -1);
				e.putInt(prefKeyShowMode, -1);
				e.putLong(prefKeyTimestamp, -1);
			}
			e.commit(); 
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// One listener serves all four buttons, so the clicked view is told apart by its id.
			if (id == closeButton.getId()) {
				getActivity().finish();
			} else if (id == urlButton.getId()) {
				// Open the web page of the notice; the notice closes when it returns (see onActivityResult)
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Reachable only while the button is visible, which requires webUrl to start with
				// "http".
				i.setData(Uri.parse(webUrl));
				startActivityForResult(i, ON_WEP_PAGE_ACT_RESULT);
				final KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
				Tracker mTracker = application.getTracker();
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Notice").setAction("URL Button Selection").build());
			}
			// Check view같은 경우에는 true/false 가 필요하기 때문에 이미지가 두개임.
			else if (id == emptyButton.getId()) {
				// Ticking swaps the two images and stores the dismissal at once, so it holds even
				// if the screen is left with the back key.
				emptyButton.setVisibility(View.INVISIBLE);
				checkButton.setVisibility(View.VISIBLE);
				saveDismissState(true);
			} else if (id == checkButton.getId()) {
				emptyButton.setVisibility(View.VISIBLE);
				checkButton.setVisibility(View.INVISIBLE);
				saveDismissState(false);
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case ON_WEP_PAGE_ACT_RESULT:
				// Returning from the web page closes the notice, whatever result code came back.
				getActivity().finish();
				break;
			default:
				break;
			}
		}
		
		private class UrlButtonVisibilityListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (!TextUtils.isEmpty(webUrl)) {
					// A non-empty webUrl that does not start with "http" keeps the button hidden.
					if (!webUrl.startsWith("http")) {
						urlButton.setVisibility(View.INVISIBLE);
					} else {
						urlButton.setVisibility(View.VISIBLE);
					}
				} else {
					urlButton.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		private class NoticeTextLoader extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				// Stays empty on any exception, so the text view is then cleared rather than left
				// unchanged.
				String result = "";
				try {
					String url = params[0];
					HttpGet httpGet = new HttpGet(url);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(httpGet);
					HttpEntity entity = response.getEntity();
					// Buffers the whole response body in memory before it is read.
					BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
					InputStream inputStream = bufferedEntity.getContent();
					
					BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder sb = new StringBuilder();
					String line = "";
				    while ((line = rd.readLine()) != null) {
				        // readLine strips line endings, so each line gets "\n" back, and a
				        // non-empty body always ends with a newline.
				        sb.append(line + "\n");
				    }
				    result = sb.toString();
				} catch (Exception e) {
					// on failure the text stays empty
				}
				return result;
			}
			protected void onPostExecute(String result) {
				// Runs on the UI thread, where the text view may be touched.
				showText(result);
			}
			protected void showText(String text) {
				contentText.setText(text);
			}
		}
	}
}
