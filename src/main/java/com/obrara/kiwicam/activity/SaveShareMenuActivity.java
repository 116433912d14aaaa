/*
 * Shows a save and share menu for the bitmap held by BitmapHolder. The host activity adds
 * ShareMenuFragment, with the launching intent's extras as its arguments, or finds the restored
 * one, and it sends back presses to the fragment's in-layout dialog first. The fragment binds its
 * menu rows in onCreateView. In onActivityCreated it may watermark the bitmap, writes it to a file
 * whose path becomes imagePath, and hides share rows whose apps can't handle an image send intent.
 * Save returns RESULT_OK to the caller; a share row runs ShareTask, which shows a progress dialog,
 * waits, then opens a chooser limited to matching apps. onDestroy removes the saved image's
 * media-store row.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.obrara.imageframework.util.Logger;
import com.obrara.imageframework.util.WatermarkUtil;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.kiwicam.util.ProgressDialogFactory;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveShareMenuActivity extends Activity {

	/**
	 * Keys the fragment reads from its arguments, which are the launching intent's extras;
	 * IS_WATER_MARK is also written back into the result intent when the user saves.
	 */
	public static final String EXTRA_FROM_ACTIVITY 		= "EXTRA_FROM_ACTIVITY";
	public static final String IS_EDIT 					= "IS_EDIT";
	public static final String IS_WATER_MARK 			= "IS_WATER_MARK";
	/**
	 * Kept so onBackPressed can ask the fragment to close its message overlay before the activity
	 * handles back.
	 */
	ShareMenuFragment shareFragment						= null;
	
	@Override
	public void onBackPressed()
	{
		// shareFragment is set in onCreate, either when a new fragment is added or from the
		// restored one. Otherwise back goes straight to super.
		if (shareFragment != null) {
			// When the fragment's overlay was visible, hiding it consumes the back press and the
			// activity stays open.
			if (shareFragment.hideDialogIfShown()) {
				return;
			}
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_share_menu);

		// After recreation the framework restores the fragment into R.id.container, so it is
		// looked up there; adding a new one as well would put a second fragment in the container.
		if (savedInstanceState == null) {
			shareFragment = new ShareMenuFragment();
			shareFragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
					.add(R.id.container, shareFragment).commit();
		} else {
			shareFragment = (ShareMenuFragment) getFragmentManager().findFragmentById(R.id.container);
		}
	}

	/**
	 * Fragment offering the save and share options for the current image.
	 */
	public static class ShareMenuFragment extends Fragment implements
			View.OnClickListener, View.OnTouchListener {
		private LinearLayout menuSave					= null;
		private LinearLayout menuFacebook 				= null;
		private LinearLayout menuInstagram 				= null;
		private LinearLayout menuTwitter 				= null;
		private LinearLayout menuOther 					= null;
		
		private View lineFacebook						= null;
		private View lineInstagram						= null;
		private View lineTwitter						= null;
		
		/**
		 * Replaced in onActivityCreated by the IS_WATER_MARK argument, which also defaults to true
		 * when absent.
		 */
		private boolean watermark						= true;
		private boolean initialized						= false;
		
		/**
		 * Request code for the share chooser; onActivityResult dismisses the progress dialog when
		 * a result with this code comes back.
		 */
		private final int dialogRequestCode 			= 1;
		private static final int ON_KIWI_PKG_PREF_RESULT = 2;
		private Dialog progressDialog;
		/**
		 * Path returned by savePictureAndGetPath; stays null when BitmapHolder has no bitmap or
		 * saving throws. It is the file that gets shared, is checked in onResume and is removed
		 * from the media store in onDestroy.
		 */
		private String imagePath;
		private boolean facebookInstalled = false;
		private boolean instagramInstalled = false;
		private boolean twitterInstalled = false;
		/**
		 * Each filter is matched as a substring of a handler's lowercased package name or activity
		 * class name, so it can pick out one activity of an app.
		 */
		private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.composer.shareintent";
		private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android.activity";
		private static final String TWITTER_PACKAGE_NAME = "com.twitter.android.composer";
		private String fromActivity;
		/**
		 * In-layout overlay used as a message dialog: shown when space is short, hidden by its
		 * button or by back.
		 */
		View dialogLayout;
		private CustomTypefaceButton dialogButton;
		private CustomTypefaceTextView dialogText;
		
		/**
		 * Returns true only when the overlay was visible and has now been hidden; it reads
		 * dialogLayout, so it relies on onCreateView having run.
		 */
		public boolean hideDialogIfShown()
		{
			boolean ret = false;
			if (dialogLayout.getVisibility() == View.VISIBLE) {
				dialogLayout.setVisibility(View.GONE);
				ret = true;
			}
			return ret;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// When IS_EDIT is missing or false, the save row and each of its children are
			// disabled, and image and text children are dimmed to 30% alpha.
			if (getArguments().getBoolean(IS_EDIT, false) == false) {
				menuSave.setEnabled(false);

				for (int i = 0; i < menuSave.getChildCount(); i++) {
					View child = menuSave.getChildAt(i);
					child.setEnabled(false);
					if (child instanceof ImageView) {
						((ImageView) child).setAlpha(0.3f);
					} else if (child instanceof TextView) {
						((TextView) child).setAlpha(0.3f);
					}
				}
			}

			watermark = getArguments().getBoolean(IS_WATER_MARK, true);
			fromActivity = getArguments().getString(EXTRA_FROM_ACTIVITY);

			String savedPath = null;
			// Shared singleton bitmap; when it is null nothing is written and imagePath stays
			// null.
			Bitmap bmpTarget = BitmapHolder.getInstance().getBitmap();

			if (bmpTarget != null) {
				try {
					// Watermarking runs before the temp save, so the written file comes after
					// drawWatermark has been applied with bmpTarget.
					if (watermark) {
						Bitmap bmpWatermark = BitmapFactory.decodeResource(getResources(), R.drawable.img_kiwicamera_watermark);
						WatermarkUtil.drawWatermark(getActivity(), bmpTarget, bmpWatermark, 0, false);
					}
					FileManager.ensureRootDirectory();
					// A temp JPEG is written first and its path is passed on to get the final
					// path; any exception is printed and leaves imagePath null.
					savedPath = FileManager.getInstance(getActivity()).saveTempBitmap(bmpTarget, Bitmap.CompressFormat.JPEG);
					imagePath = FileManager.getInstance(getActivity()).savePictureAndGetPath(savedPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Each check queries every activity that accepts an image send intent; a row whose
			// filter matches none of them is hidden along with its divider line.
			facebookInstalled = isAppInstalled(FACEBOOK_PACKAGE_NAME);
			instagramInstalled = isAppInstalled(INSTAGRAM_PACKAGE_NAME);
			twitterInstalled = isAppInstalled(TWITTER_PACKAGE_NAME);
			
			if(!facebookInstalled) {
				menuFacebook.setVisibility(View.GONE);
				lineFacebook.setVisibility(View.GONE);
			}
			if(!instagramInstalled) {
				menuInstagram.setVisibility(View.GONE);
				lineInstagram.setVisibility(View.GONE);
			}
			if(!twitterInstalled) {
				menuTwitter.setVisibility(View.GONE);
				lineTwitter.setVisibility(View.GONE);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_save_share_menu,
					container, false);
			menuSave 						= (LinearLayout) rootView.findViewById(R.id.llo_menu_save);
			menuFacebook 					= (LinearLayout) rootView.findViewById(R.id.llo_menu_facebook);
			menuInstagram 					= (LinearLayout) rootView.findViewById(R.id.llo_menu_instagram);
			menuTwitter 					= (LinearLayout) rootView.findViewById(R.id.llo_menu_twitter);
			menuOther 						= (LinearLayout) rootView.findViewById(R.id.llo_menu_other);
			lineFacebook 					= (View) rootView.findViewById(R.id.llo_line_facebook);
			lineInstagram 					= (View) rootView.findViewById(R.id.llo_line_instagram);
			lineTwitter 					= (View) rootView.findViewById(R.id.llo_line_twitter);

			if (menuSave.getChildAt(1) instanceof CustomTypefaceTextView) {
			}

			if (menuFacebook.getChildAt(1) instanceof CustomTypefaceTextView) {
			}

			if (menuInstagram.getChildAt(1) instanceof CustomTypefaceTextView) {
			}

			if (menuTwitter.getChildAt(1) instanceof CustomTypefaceTextView) {
			}

			if (menuOther.getChildAt(1) instanceof CustomTypefaceTextView) {
			}

			// Each row gets both listeners: onTouch only changes the background and returns false,
			// so the click still reaches onClick.
			menuSave.setOnClickListener(this);
			menuFacebook.setOnClickListener(this);
			menuInstagram.setOnClickListener(this);
			menuTwitter.setOnClickListener(this);
			menuOther.setOnClickListener(this);
			menuSave.setOnTouchListener(this);
			menuFacebook.setOnTouchListener(this);
			menuInstagram.setOnTouchListener(this);
			menuTwitter.setOnTouchListener(this);
			menuOther.setOnTouchListener(this);

			rootView.setOnTouchListener(new FinishOnTouchListener(this));
			
			dialogLayout = rootView.findViewById(R.id.kiwi_common_dialog_layout);
			dialogButton = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button);
			dialogText = (CustomTypefaceTextView) rootView.findViewById(R.id.common_dlg_text_contents);
			// Giving the overlay a click listener makes it clickable, so taps on it are taken by
			// the overlay rather than the rows behind it; sound is turned off for these taps.
			dialogLayout.setOnClickListener(new ShareMenuEmptyClickListener(this));
			dialogLayout.setSoundEffectsEnabled(false);
			
			dialogButton.setOnClickListener(new HideViewClickListener(this));
			
			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Close the menu if the saved image was removed meanwhile
			if ( !TextUtils.isEmpty(imagePath) ) {
				if ( !(new File(imagePath)).exists() ) {
					getActivity().finish();
				}
			}
		}

		@Override
		public void onDestroy() {
			
			// With a saved image, its media-store entry is removed before the fragment is
			// destroyed; with none, only the super call runs.
			if ( imagePath == null ) {
				super.onDestroy();
			} else {
				File file = new File(imagePath);
				deleteFromMediaStore(file);
				super.onDestroy();
			}
		}
		
		/**
		 * Finds the _ID whose DATA column equals the file's absolute path and deletes that row by
		 * its content URI; only the first match is removed.
		 */
		private void deleteFromMediaStore(File file) {
			String[] projection 		= { MediaStore.Images.Media._ID };
			String selection 			= MediaStore.Images.Media.DATA + " = ?";
			String[] selectionArgs 		= new String[] { file.getAbsolutePath() };
		    Uri queryUri 				= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		    ContentResolver contentResolver = getActivity().getContentResolver();
		    Cursor c 					= contentResolver.query(queryUri, projection, selection, selectionArgs, null);
			
		    if ( c.moveToFirst() ) {
				long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				contentResolver.delete(deleteUri, null, null);
			}
			c.close();
		}
		
		/**
		 * Compares size in bytes with the usable space on external storage. On a shortfall it
		 * sends an "Error"/"Insufficient Memory" analytics event and returns false.
		 */
		public static boolean hasEnoughSpace(Activity act, long size)
		{
			boolean ret = true;
			long remain = Environment.getExternalStorageDirectory().getUsableSpace();
			if(size > remain) {
				KiwiCameraApplication appl = (KiwiCameraApplication)act.getApplication();
				appl.getTracker().send(new HitBuilders.EventBuilder().setCategory("Error").setAction("Insufficient Memory").build());
				return false;
			}
			
			return ret;
		}
		
		@Override
		public void onClick(View v) {
			
			// Clicks that arrive while the fragment is detached are ignored, since each branch
			// needs the activity.
			if ( getActivity() == null ) {
				return;
			}
			
			final int id = v.getId();
			
			if ( id == menuSave.getId() ) {
				
				// Saving needs at least 5 * 1048576 = 5,242,880 bytes free; otherwise the overlay
				// shows the message and the activity stays open with no result.
				if ( !hasEnoughSpace(getActivity(), 5 * 1048576l) ) {
					String strMsg = getResources().getString( com.obrara.kiwicam.R.string.insufficient_disk_space );
					String strButton = getResources().getString( com.obrara.kiwicam.R.string.text_confirm );
					dialogText.setText(strMsg);
					dialogButton.setText(strButton);
					dialogLayout.setVisibility(View.VISIBLE);
					return;
				}
				
				KiwiCameraApplication appl = (KiwiCameraApplication)getActivity().getApplication();
				// The category is "Edit_Main" only when fromActivity equals EditActivity's simple
				// name; any other value, null included, gives "Collage_Main".
				appl.getTracker().send(new HitBuilders.EventBuilder().setCategory(EditActivity.class.getSimpleName().equals(fromActivity) ? "Edit_Main" : "Collage_Main").setAction("Done").setLabel("Save to gallery").build());
				// The result reuses the launching intent, so the caller gets its own extras back
				// plus user_click and IS_WATER_MARK.
				getActivity().getIntent().putExtra("user_click", "save_gallery");
				getActivity().getIntent().putExtra(IS_WATER_MARK, watermark);
				getActivity().setResult(RESULT_OK, getActivity().getIntent());
				getActivity().finish();
			} else if ( id == menuFacebook.getId() ) {
				KiwiCameraApplication appl = (KiwiCameraApplication)getActivity().getApplication();
				appl.getTracker().send(new HitBuilders.EventBuilder().setCategory(EditActivity.class.getSimpleName().equals(fromActivity) ? "Edit_Main" : "Collage_Main").setAction("Done").setLabel("FaceBook").build());
				// The row is hidden when the app is missing, so the toast branch runs only if the
				// row is clicked while facebookInstalled is false.
				if(facebookInstalled) {
					startShare(FACEBOOK_PACKAGE_NAME, imagePath);
				} else {
					ToastHelper.show(getActivity(), "FaceBook이 설치되어있지 않습니다.", Toast.LENGTH_SHORT);
				}
			} else if ( id == menuInstagram.getId() ) {
				KiwiCameraApplication appl = (KiwiCameraApplication)getActivity().getApplication();
				appl.getTracker().send(new HitBuilders.EventBuilder().setCategory(EditActivity.class.getSimpleName().equals(fromActivity) ? "Edit_Main" : "Collage_Main").setAction("Done").setLabel("Instagram").build());
				if(instagramInstalled) {
					startShare(INSTAGRAM_PACKAGE_NAME, imagePath);
				} else {
					ToastHelper.show(getActivity(), "Instagram이 설치되어있지 않습니다.", Toast.LENGTH_SHORT);
				}				
			} else if ( id == menuTwitter.getId() ) {
				KiwiCameraApplication appl = (KiwiCameraApplication)getActivity().getApplication();
				appl.getTracker().send(new HitBuilders.EventBuilder().setCategory(EditActivity.class.getSimpleName().equals(fromActivity) ? "Edit_Main" : "Collage_Main").setAction("Done").setLabel("Twitter").build());
				if(twitterInstalled) {
					startShare(TWITTER_PACKAGE_NAME, imagePath);
				} else {
					ToastHelper.show(getActivity(), "Twitter가 설치되어있지 않습니다.", Toast.LENGTH_SHORT);
				}	
			} else if ( id == menuOther.getId() ) {
				KiwiCameraApplication appl = (KiwiCameraApplication)getActivity().getApplication();
				appl.getTracker().send(new HitBuilders.EventBuilder().setCategory(EditActivity.class.getSimpleName().equals(fromActivity) ? "Edit_Main" : "Collage_Main").setAction("Done").setLabel("Others").build());
				// An empty filter is contained in every name, so the chooser offers every handler
				// of an image send intent.
				startShare("", imagePath);
			}
		}

		/**
		 * Always returns false so the touch isn't consumed and normal click handling goes on.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a press highlights the menu; every other action clears it
			boolean up = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				up = false;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_HOVER_EXIT:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				up = true;
				break;
			}

			final int id = v.getId();
			
			// Maps the touched view to its row; a view with any other id changes nothing.
			LinearLayout pressedLayout = null;
			if (id == menuSave.getId())
				pressedLayout = menuSave;
			else if (id == menuFacebook.getId())
				pressedLayout = menuFacebook;
			else if ( id == menuInstagram.getId() )
				pressedLayout = menuInstagram;
			else if ( id == menuTwitter.getId() )
				pressedLayout = menuTwitter;
			else if ( id == menuOther.getId() )
				pressedLayout = menuOther;
			
			if (pressedLayout != null) {
				if (up == false) {
					pressedLayout.setBackgroundResource(R.color.background_18bf99);
				} else {
					pressedLayout.setBackgroundResource(R.color.alpha_black);
				}
			}
			return false;
		}

		/**
		 * Set by startShare and read later in ShareTask.onPostExecute; a second share started
		 * before the first task finishes overwrites them.
		 */
		String packageFilter = "";
		String sharePath = "";
		private void startShare(String packageFilter, String sharePath) {
			
			this.packageFilter = packageFilter;
			this.sharePath = sharePath;
			
			Log.i("share", "share start");
			// The string argument is not read by doInBackground.
			new ShareTask().execute("");
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the chooser's request code dismisses the progress dialog from onPreExecute;
			// other codes are ignored.
			switch (requestCode) {
			case dialogRequestCode:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
		
		/**
		 * The filter isn't lowercased, so it matches only because the constants are already
		 * lowercase. True if any handler matches; an exception is logged and gives false.
		 */
		private boolean isAppInstalled(String packageName) {
			boolean installed = false;
			try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/*");
			List<ResolveInfo> resInfos = getActivity().getPackageManager()
			.queryIntentActivities(intent, 0);

			if (!resInfos.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfos) {
			if (resolveInfo.activityInfo.packageName.toLowerCase().contains(packageName) || resolveInfo.activityInfo.name.toLowerCase().contains(packageName)) {
				installed = true;
			}
			}
			}

			} catch (Exception ex) {
			Logger.log("VM","Exception while sending image on" + packageName + " "
			+ ex.getMessage());
			}

			return installed;
		}
		
		/**
		 * onPreExecute shows the progress dialog on the UI thread, doInBackground only sleeps, and
		 * onPostExecute builds and starts the chooser back on the UI thread.
		 */
		private class ShareTask extends AsyncTask<String, Void, Void> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = ProgressDialogFactory.create(getActivity());
				progressDialog.show();
			}
			
			@Override
			protected Void doInBackground(String... params) {
				// Short delay so the progress dialog is shown before the chooser opens
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				shareImage(result);
			}
			
			protected void shareImage(Void result) {
				try {

					List<Intent> targetedShareIntents = new ArrayList<Intent>();

					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("image/*");
					List<ResolveInfo> resInfos = getActivity().getPackageManager()
					.queryIntentActivities(intent, 0);

					// Each matching handler gets its own send intent, pinned to its package with
					// setPackage, carrying the image file URI and the hashtag text; non-matching
					// handlers are skipped.
					for (ResolveInfo resolveInfo : resInfos) {
					Intent targetedShareIntent = new Intent(
					android.content.Intent.ACTION_SEND);
					if (!resolveInfo.activityInfo.packageName.toLowerCase().contains(
							packageFilter) &&
							!resolveInfo.activityInfo.name.toLowerCase().contains(
								packageFilter)) {
					continue;
					}

					// A null sharePath adds no intent for any handler.
					if(sharePath != null) {
						targetedShareIntent.putExtra(Intent.EXTRA_TEXT, " #KiwiCamera ");
					
						targetedShareIntent.setType("image/*");
					  targetedShareIntent.putExtra(android.content.Intent.EXTRA_STREAM,
					  Uri.fromFile(new File(sharePath)));
					  targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
					  targetedShareIntents.add(targetedShareIntent);
					}
					}

					// The first targeted intent becomes the chooser's main entry and the rest go
					// in EXTRA_INITIAL_INTENTS. With no matching targets or a null sharePath the
					// list is empty, so remove(0) throws IndexOutOfBoundsException and the catch
					// below logs it and dismisses the progress dialog.
					Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");
					// With three matches, the first becomes the chooser's target and the other two
					// are passed here as extra initial entries.
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
					// Started from the fragment, so the result comes back to this fragment's
					// onActivityResult with dialogRequestCode.
					ShareMenuFragment.this.startActivityForResult(chooserIntent,
					dialogRequestCode);

					} catch (Exception ex) {
					Logger.log("VM","Exception while sending image on" + packageFilter
					+ " " + ex.getMessage());
					// The dialog is dismissed only while the fragment is still attached to its
					// activity.
					if (progressDialog != null && getActivity() != null) {
						progressDialog.dismiss();
					}
					}
			}
		}
	}

}
