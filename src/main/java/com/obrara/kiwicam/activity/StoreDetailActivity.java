/*
 * Shows one store package's detail screen and runs its price, purchase, download and registration
 * flow. The activity hosts a single DetailFragment, passes back presses to it, and sends a "Back"
 * analytics event when it is destroyed. As soon as its activity exists, the fragment requests the
 * package info from the server. It then chains sub-activities through startActivityForResult:
 * billing for prices and purchases, a download manager for contents, and a package-preferences
 * activity that registers or looks up installed packages. Each result is routed by request code in
 * onActivityResult. State moves between these steps through view tags and through the visibility
 * and enabled flags of the price, download and downloaded layouts.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.BillingMainActivity;
import com.obrara.kiwicam.DownloadManagerActivity;
import com.obrara.kiwicam.FilterSelectActivity;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.KiwiPkgPrefActivity;
import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.util.ProgressDialogFactory;
import com.obrara.kiwicam.store.PackageState;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Hosts the detail fragment in R.id.container. The string constants are intent extra keys the
 * fragment reads, and the int constants are the request codes its result handling switches on.
 */
public class StoreDetailActivity extends Activity {
	/**
	 * Extras from the launching intent are passed unchanged to the fragment as its arguments.
	 * EXTRA_STORE_CATEGORY selects the analytics category.
	 */
	public final static String PKG_ID = "PKG_ID";
	public final static String PKG_GB = "PKG_GB";
	public final static String PKG_NAME = "PKG_NAME";
	public final static String EXTRA_STORE_CATEGORY = "extra_store_category";

	/**
	 * Request codes for the fragment's startActivityForResult calls. onActivityResult dispatches
	 * on them, so each value must stay distinct.
	 */
	public final static int ON_DOWNLOAD_MANAGER_RESULT = 111;
	public final static int ON_BILLING_MAIN_RESULT = 222;
	public final static int ON_KIWI_PKG_PREF_RESULT = 333;

	/**
	 * Assigned only when the fragment is created here on a fresh start. After a state restore it
	 * stays null, so onDestroy then sends no analytics event.
	 */
	private DetailFragment detailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		
		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would put two detail fragments in the container.
		if (savedInstanceState == null) {
			detailFragment = new DetailFragment();
			detailFragment.setArguments(getIntent().getExtras());
			
			getFragmentManager().beginTransaction().add(R.id.container, detailFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// Looks up the fragment through the manager rather than the field, so a restored instance
		// is asked too.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.container);
		if (fragment instanceof DetailFragment) {
			// True means the fragment consumed the press, by closing its message dialog or
			// finishing on low space. Only on false does the default back handling run.
			boolean isHandled = ((DetailFragment) fragment).handleBackPress();
			if (!isHandled) {
				super.onBackPressed();
			}
			
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (detailFragment != null) {
			// Maps the category to an analytics category. The featured, frame and filter tabs get
			// their own names and anything else counts as Store_Sticker. For example,
			// "GO_TO_DIRECT_TAB_FRAME" sends Store_Frame / Detail / Back.
			String firstKey = "Store_Sticker";
			if (detailFragment.storeCategory.equals("GO_TO_DIRECT_TAB_FEATURED")) {
				firstKey = "Store_Featured";
			} else if (detailFragment.storeCategory.equals("GO_TO_DIRECT_TAB_FRAME")) {
				firstKey = "Store_Frame";
			} else if (detailFragment.storeCategory.equals("GO_TO_DIRECT_TAB_FILTER")) {
				firstKey = "Store_Filter";
			}
			((KiwiCameraApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory(firstKey).setAction("Detail").setLabel("Back").build());
		}
	}
	
	/**
	 * Detail screen for one package. It fills its views from server and billing replies, keeps the
	 * item id and contents URL as view tags, and moves between three action layouts: price (buy or
	 * free download), download (owned but not installed) and downloaded.
	 */
	public static class DetailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
		TextView titleView = null;
		TextView desc1View = null;
		TextView desc2View = null;
		TextView priceView = null;
		TextView dollarView = null;

		/**
		 * Size text supplied with the package info. ImageLoadListener parses it into
		 * downloadSizeBytes once the center image has loaded.
		 */
		String downloadSize = "";
		private long downloadSizeBytes = 0;
		/**
		 * Once true, price and download clicks only show the low-space message, and a back press
		 * finishes the activity.
		 */
		boolean insufficientSpace = false;
		ImageView centerImageView = null;
		String pkgName = "";
		String pkgId = "";
		String pkgGb = "";

		/**
		 * Stays the featured tab unless the arguments supply another category.
		 */
		private String storeCategory = "GO_TO_DIRECT_TAB_FEATURED";

		private Button detailRequestButton = null;
		private Button purchaseCompleteButton = null;

		LinearLayout priceLayout = null;
		private LinearLayout downloadLayout = null;
		private LinearLayout downloadOkLayout = null;
		private LinearLayout extraLayout = null;

		DisplayImageOptions displayOptions;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Its completion callback gates the rest of the opening flow: it checks the download size
		 * and free space, then starts either the filter trial download or the installed-package
		 * check.
		 */
		ImageLoadingListener imageLoadingListener = new ImageLoadListener();

		/**
		 * Contents of the pack's default filter JSON, filled by loadFilterJson; stays null until a
		 * read succeeds.
		 */
		private String filterJson = null;
		/**
		 * Set when a no-progress download returns. onResume then posts a "filter_download" message
		 * and clears the flag, so the follow-up is queued only once.
		 */
		private boolean pendingFilterDownload = false;
		/**
		 * Folder of the last no-progress single download. When it is non-empty, an ADD_PACKAGE
		 * result also reloads the downloaded filters.
		 */
		String downloadedPath = "";

		/**
		 * Popup types for showMessageDialog. The two completion types tag the dialog text so that
		 * closing the dialog can decide on an interstitial.
		 */
		private static final int KEY_POPUP_TYPE_NONE = 0;
		private static final int KEY_POPUP_TYPE_FREE_ITEM_DOWNLOAD_COMPLETE = 1;
		private static final int KEY_POPUP_TYPE_PAID_ITEM_DOWNLOAD_COMPLETE = 2;

		/**
		 * Tag values stored on dialogText. Only the free one leads showInterstitialIfNeeded to
		 * open the interstitial.
		 */
		private static final String MSG_STR_FREE_ITEM_DOWNLOADED = "_free_item_downloaded_";
		private static final String MSG_STR_PAID_ITEM_DOWNLOADED = "_paid_item_downloaded_";

		/**
		 * In-layout overlay used as the message dialog. handleBackPress checks its visibility to
		 * decide whether a back press closes it.
		 */
		View dialogLayout;
		private CustomTypefaceButton dialogButton;
		private CustomTypefaceTextView dialogText;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_store_detail, container, false);

			ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.buttonClose);
			closeButton.setOnClickListener(this);

			centerImageView = (ImageView) rootView.findViewById(R.id.imageViewCenter);
			titleView = (TextView) rootView.findViewById(R.id.textViewTitle);
			desc1View = (TextView) rootView.findViewById(R.id.textDesc1);
			desc2View = (TextView) rootView.findViewById(R.id.textDesc2);
			priceView = (TextView) rootView.findViewById(R.id.textPrice);
			dollarView = (TextView) rootView.findViewById(R.id.textDollar);

			// The dollar label starts hidden; nothing in this fragment shows it again.
			dollarView.setVisibility(View.INVISIBLE);

			priceLayout = (LinearLayout) rootView.findViewById(R.id.llo_price);
			priceLayout.setOnClickListener(this);

			downloadLayout = (LinearLayout) rootView.findViewById(R.id.llo_download);
			downloadLayout.setOnClickListener(this);

			downloadOkLayout = (LinearLayout) rootView.findViewById(R.id.llo_download_ok);
			downloadOkLayout.setOnClickListener(this);
			downloadOkLayout.setSoundEffectsEnabled(false);
			
			dollarView.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.BOLD);
			priceView.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.BOLD);
			// Uppercases whatever label text the layout supplies, after the bold Roboto Light face
			// is applied.
			dollarView.setText(dollarView.getText().toString().toUpperCase());
			priceView.setText(priceView.getText().toString().toUpperCase());

			TextView downloadTextView = (TextView) rootView.findViewById(R.id.textDownload);
			downloadTextView.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.BOLD);
			downloadTextView.setText(downloadTextView.getText().toString().toUpperCase());

			TextView downloadOkTextView = (TextView) rootView.findViewById(R.id.textDownloadOk);
			downloadOkTextView.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"), Typeface.BOLD);
			downloadOkTextView.setText(downloadOkTextView.getText().toString().toUpperCase());

			// Initial state: only the price layout is visible, and all three action layouts stay
			// disabled until a server or billing reply enables them.
			priceLayout.setVisibility(View.VISIBLE);
			downloadLayout.setVisibility(View.INVISIBLE);
			downloadOkLayout.setVisibility(View.INVISIBLE);
			
			priceLayout.setEnabled(false);
			downloadLayout.setEnabled(false);
			downloadOkLayout.setEnabled(false);

			detailRequestButton = (Button) rootView.findViewById(R.id.btnDetailRequest);
			detailRequestButton.setOnClickListener(this);
			
			purchaseCompleteButton = (Button) rootView.findViewById(R.id.btnPurchaseCompleteRequest);
			purchaseCompleteButton.setOnClickListener(this);
			
			// With no arguments the ids stay empty strings and the category stays featured.
			if (getArguments() != null) {
				pkgId = getArguments().getString(PKG_ID);
				pkgGb = getArguments().getString(PKG_GB);
				pkgName = getArguments().getString(PKG_NAME);
				storeCategory = getArguments().getString(EXTRA_STORE_CATEGORY);
			}
			
			SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
			String isDragNDropGuideShowed = pref.getString("_is_drag_n_drop_guide_", null);

			// Clears layout placeholder text so nothing shows before the server response fills
			// these views.
			titleView.setText("");
			desc1View.setText("");
			desc2View.setText("");
			priceView.setText("");

			titleView.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
			desc1View.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
			desc2View.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
			priceView.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
			dollarView.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
			
			Button temp = null;
			temp = (Button) inflater.inflate(R.layout.store_filter_thumb_item, null).findViewById(R.id.imageFilterThumb);
			temp.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack1);
			temp.setText("SONG4U");
			
			temp = null;
			temp = (Button) inflater.inflate(R.layout.store_filter_thumb_item, null).findViewById(R.id.imageFilterThumb);
			temp.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack2);
			temp.setText("SWEETY");
			
			
			temp = null;
			temp = (Button) inflater.inflate(R.layout.store_filter_thumb_item, null).findViewById(R.id.imageFilterThumb);
			temp.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack3);
			temp.setText("SUNSHINE");
			
			temp = null;
			temp = (Button) inflater.inflate(R.layout.store_filter_thumb_item, null).findViewById(R.id.imageFilterThumb);
			temp.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack4);
			temp.setText("LOVE ME");
			
			temp = null;
			temp = (Button) inflater.inflate(R.layout.store_filter_thumb_item, null).findViewById(R.id.imageFilterThumb);
			temp.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack5);
			temp.setText("LIKE STAR");
			
			temp = null;
			temp = (Button) inflater.inflate(R.layout.store_filter_thumb_item, null).findViewById(R.id.imageFilterThumb);
			temp.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack5);
			temp.setText("CANDYS");

			// Null placeholders for loading, empty URI and failure keep the center image blank
			// until a bitmap arrives. Loaded images are kept in the memory cache.
			displayOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null)
			.showImageForEmptyUri(null).showImageOnFail(null)
					.cacheInMemory(true).build();

			dialogLayout = rootView.findViewById(R.id.kiwi_common_dialog_layout);
			dialogButton = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button);
			dialogText = (CustomTypefaceTextView) rootView.findViewById(R.id.common_dlg_text_contents);
			dialogLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Swallows clicks on the dialog backdrop.
				}
			});
			// Mutes the click sound for the backdrop taps that are absorbed above.
			dialogLayout.setSoundEffectsEnabled(false);

			
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Closing the dialog also checks whether it was a free-download completion
					// message that should be followed by an interstitial.
					dialogLayout.setVisibility(View.GONE);
					showInterstitialIfNeeded();
				}
			});
			
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Starts the info request by routing a click on the request button through onClick, so
			// the same progress and URL selection code serves both the automatic and the tapped
			// request.
			onClick(detailRequestButton);
		}

		/**
		 * At most one progress dialog is kept. showProgress dismisses any earlier one before
		 * creating its replacement; hideProgress dismisses it but keeps the reference.
		 */
		private Dialog loadingDialog;

		private void showProgress() {
			if (this.loadingDialog != null) {
				loadingDialog.dismiss();
				this.loadingDialog = null;
			}

			loadingDialog = ProgressDialogFactory.create(getActivity());
			loadingDialog.show();
		}

		final void hideProgress() {
			if (this.loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}

		/**
		 * Single dispatcher for every button. It is also called directly from onActivityCreated
		 * and after a successful package registration to send server requests. It returns early
		 * when the fragment is detached, because every branch needs the activity or its resources.
		 */
		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}

			int id = v.getId();
			if (id == R.id.buttonClose) {
				activity.finish();
			} else if (id == priceLayout.getId()) {
				// Low space short-circuits both purchase paths; the user only sees the message
				// dialog.
				if (insufficientSpace) {
					hideProgress();
					String title = getResources().getString(R.string.insufficient_disk_space);
					String buttonText = getResources().getString(R.string.text_confirm);
					showMessageDialog(title, buttonText, KEY_POPUP_TYPE_NONE);
				} else {
					// The price layout's tag holds the item id and the price view's tag holds the
					// contents URL. If either is empty, the only result is a toast that shows both
					// values.
					String itemId = (String) priceLayout.getTag();
					String contentsUrl = (String) priceView.getTag();
					if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(contentsUrl)) {
						String reason = " reason : pkgId(" + itemId + ")" + "contents_url(" + contentsUrl + ")";
						ToastHelper.show(activity, getString(R.string.msg_fail_get_product_info) + reason, Toast.LENGTH_LONG);

					} else {
						// Disabled so a second tap cannot start a second flow. The download or
						// billing result enables it again.
						priceLayout.setEnabled(false);

						// The exact text "FREE" is the only free-item marker. Any other text,
						// including a store price filled in by the price query, takes the billing
						// path.
						if (priceView.getText().toString().compareTo("FREE") == 0) {
							// This is free item.
							String firstKey = "Store_Sticker";
							if (storeCategory.equals("GO_TO_DIRECT_TAB_FEATURED")) {
								firstKey = "Store_Featured";
							} else if (storeCategory.equals("GO_TO_DIRECT_TAB_FRAME")) {
								firstKey = "Store_Frame";
							} else if (storeCategory.equals("GO_TO_DIRECT_TAB_FILTER")) {
								firstKey = "Store_Filter";
							}
							((KiwiCameraApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory(firstKey).setAction("Detail").setLabel("Purchase").build());
							startDownload();
						} else {
							// This is paid item
							String firstKey = "Store_Sticker";
							if (storeCategory.equals("GO_TO_DIRECT_TAB_FEATURED")) {
								firstKey = "Store_Featured";
							} else if (storeCategory.equals("GO_TO_DIRECT_TAB_FRAME")) {
								firstKey = "Store_Frame";
							} else if (storeCategory.equals("GO_TO_DIRECT_TAB_FILTER")) {
								firstKey = "Store_Filter";
							}
							((KiwiCameraApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory(firstKey).setAction("Detail").setLabel("Google Play Purchase popup").build());
							// The billing result returns as ON_BILLING_MAIN_RESULT with req
							// REQ_PURCHASE_ITEM, and a sku equal to the item id then starts the
							// download.
							Intent intent = new Intent(activity, BillingMainActivity.class);
							intent.putExtra("req_type", "REQ_PURCHASE_ITEM");
							intent.putExtra("item_id", itemId);
							startActivityForResult(intent, ON_BILLING_MAIN_RESULT);
						}
					}
				}
			} else if (id == downloadLayout.getId()) {
				// The owned-item download button is subject to the same low-space check as the
				// price button.
				if (insufficientSpace) {
					hideProgress();
					String title = getResources().getString(R.string.insufficient_disk_space);
					String buttonText = getResources().getString(R.string.text_confirm);
					showMessageDialog(title, buttonText, KEY_POPUP_TYPE_NONE);
				} else {
					// Stays disabled until the download manager returns, so repeated taps cannot
					// queue more downloads.
					downloadLayout.setEnabled(false);
					startDownload();
				}
			} else if (id == downloadOkLayout.getId()) {
				// Already downloaded; nothing to do.
			} else if (id == detailRequestButton.getId()) {
				showProgress();
				// Stage is the default. serverSwitchEnabled moves the request to the API server,
				// and the test-server setting overrides both. With both true, the stage URL is
				// used.
				String nextUrl = AppConfig.stageServerUrl + "/api/store/info";

				if (AppConfig.serverSwitchEnabled) {
					nextUrl = AppConfig.apiServerUrl + "/api/store/info";
				}

				if (AppSettings.getInstance(activity).isTestApiServer()) {
					nextUrl = AppConfig.stageServerUrl + "/api/store/info";
				}

				// Queued on the application's shared request queue. The listeners are given this
				// fragment, so the replies can reach its views and fields.
				StoreDetailRequest request = new StoreDetailRequest(this, 1, nextUrl, new StoreDetailResponseListener(this), new StoreDetailErrorListener(this));
				KiwiCameraApplication.getInstance().addToRequestQueue(request, "tag_string_req");
			} else if (id == purchaseCompleteButton.getId()) {
				showProgress();
				// Uses the same server selection as the info request. This request records a
				// completed order; it is sent after a successful package registration unless the
				// result came from the initial installed check.
				String nextUrl = AppConfig.stageServerUrl + "/api/order/insert";

				if (AppConfig.serverSwitchEnabled) {
					nextUrl = AppConfig.apiServerUrl + "/api/order/insert";
				}

				if (AppSettings.getInstance(activity).isTestApiServer()) {
					nextUrl = AppConfig.stageServerUrl + "/api/order/insert";
				}

				StoreDetailRequest2 request = new StoreDetailRequest2(this, 1, nextUrl, new PurchaseResponseListener(this),
						new StoreDetailErrorListener2(this));
				KiwiCameraApplication.getInstance().addToRequestQueue(request, "tag_string_req");
			}
		}

		/**
		 * Hands the item id and contents URL to the download manager. A string tag on
		 * downloadLayout, such as "no_progress" for the filter trial, is forwarded as extra_info.
		 * The result comes back under ON_DOWNLOAD_MANAGER_RESULT.
		 */
		private void startDownload() {
			String itemId = (String) priceLayout.getTag();
			String contentsUrl = (String) priceView.getTag();

			if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(contentsUrl)) {
				String reason = " reason : pkgId(" + itemId + ")" + "contents_url(" + contentsUrl + ")";
				ToastHelper.show(getActivity(), getString(R.string.msg_fail_get_product_info) + reason, Toast.LENGTH_LONG);
			} else {
				if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(contentsUrl)) {
					ToastHelper.show(getActivity(), "parameter missing error", Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
					intent.putExtra("iap_id", itemId);
					intent.putExtra("remote_uri", contentsUrl);
					
					if (downloadLayout.getTag() != null && downloadLayout.getTag() instanceof String) {
							intent.putExtra("extra_info", (String) downloadLayout.getTag());
					}
					startActivityForResult(intent, ON_DOWNLOAD_MANAGER_RESULT);
				}
			}
		}

		/**
		 * Image URLs of the entries in the last pack download whose price field reads "filter".
		 * The list is cleared and rebuilt on each multi-file result.
		 */
		private ArrayList<String> filterNames = new ArrayList<String>();

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			
			switch (requestCode) {
			case ON_DOWNLOAD_MANAGER_RESULT: {
				if (resultCode == RESULT_OK && data != null) {
					// A single-file result is registered directly unless the download ran in
					// no-progress mode. A multi-file result registers a whole package list.
					boolean multiFiles = data.getBooleanExtra("multi_files", false);
					String extraInfo = data.getStringExtra("extra_info");
					
					if (multiFiles == false) {
						String downloadedPath = data.getStringExtra("downloaded_path");
						String itemId = (String) priceLayout.getTag();
						
						// Nothing happens unless the package type, item id and downloaded path are
						// all present.
						if (!TextUtils.isEmpty(pkgGb) && !TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(downloadedPath)) {	
							// No-progress (filter trial) mode defers the work: it hides the
							// progress, keeps the path and clears the tag so later downloads show
							// progress again. onResume then posts the filter message.
							if (!TextUtils.isEmpty(extraInfo) && extraInfo.compareTo("no_progress") == 0) {
								hideProgress();
								this.pendingFilterDownload = true;
								this.downloadedPath = downloadedPath;
								this.downloadLayout.setTag("");
							} else {
								// Registers the single package. Any price text other than "FREE"
								// marks it paid. The reply arrives as ON_KIWI_PKG_PREF_RESULT with
								// req ADD_PACKAGE.
								Intent intent2 = new Intent(activity, KiwiPkgPrefActivity.class);
								intent2.putExtra("req", "ADD_PACKAGE");
								intent2.putExtra("package", pkgGb);
								intent2.putExtra("package_id", itemId);
								String priceText = (String) priceView.getText();
								if (priceText.compareTo("FREE") != 0) {
									intent2.putExtra("package_paid", true);
								} else {
									intent2.putExtra("package_paid", false);
								}
								intent2.putExtra("is_single_purchase", true);
								startActivityForResult(intent2, ON_KIWI_PKG_PREF_RESULT);
							}
						}
					} else {
						// pack download.
						String itemId = (String) priceLayout.getTag();
						// A missing download list ends the pack branch without registering
						// anything, and the layouts stay disabled.
						ArrayList<PackageState> downloadList = (ArrayList<PackageState>) data.getSerializableExtra("download_list");
						if (downloadList != null) {
							// Appends the parent package to the downloaded members, with its price
							// field carrying pkgGb. So when pkgGb is "filter", the parent is
							// counted by the filter loop below as well.
							PackageState packageState = new PackageState(itemId, "", "", true);
							packageState.setPrice(pkgGb);
							downloadList.add(packageState);

							filterNames.clear();
							for (int i = 0; i < downloadList.size(); i++) {
								if (downloadList.get(i).getPrice().compareTo("filter") == 0) {
									filterNames.add(downloadList.get(i).getImageUrl());
								}
							}

							Intent intent2 = new Intent(activity, KiwiPkgPrefActivity.class);
							intent2.putExtra("req", "ADD_PACKAGES");
							intent2.putExtra("package", pkgGb);
							intent2.putExtra("package_list", downloadList);

							String priceText = (String) priceView.getText();
							if (priceText.compareTo("FREE") != 0) {
								intent2.putExtra("package_paid", true);
							} else {
								intent2.putExtra("package_paid", false);
							}
							intent2.putExtra("is_single_purchase", false);
							startActivityForResult(intent2, ON_KIWI_PKG_PREF_RESULT);
						}
					}
				} else {
					// On cancel or failure in no-progress mode, the whole screen closes because
					// the trial has nothing else to show. Otherwise both buttons are enabled again
					// so the user can retry.
					boolean finishDetail = false;
					if (downloadLayout.getTag() != null && downloadLayout.getTag() instanceof String) {
						String extraInfo = (String) downloadLayout.getTag();
						if (!TextUtils.isEmpty(extraInfo) && extraInfo.compareTo("no_progress") == 0) {
							finishDetail = true;
						}
					}

					if (finishDetail) {
						hideProgress();
						activity.finish();
					} else {
						priceLayout.setEnabled(true);
						downloadLayout.setEnabled(true);
					}
				}
			}
				break;
			case ON_KIWI_PKG_PREF_RESULT: {
				if (resultCode == RESULT_OK && data != null) {
					String req = data.getStringExtra("req");
					String msg = "result : req(" + req + ")pkg(" + data.getStringExtra("package") + ")" + "pkgid("
							+ data.getStringExtra("package_id") + ")";

					boolean success = false;
					boolean initialDownloadCheck = false;
					// ADD_PACKAGE follows a single download, ADD_PACKAGES follows a pack download,
					// and GET_PACKAGE follows the installed check. Any other req leaves success
					// false.
					if (req.compareTo("ADD_PACKAGE") == 0) {
						success = true;
						// For a single package, filters are reloaded only when a no-progress
						// download stored its path.
						if (!TextUtils.isEmpty(this.downloadedPath)) {
							ArrayList<String> packageList = (ArrayList<String>) data.getSerializableExtra("package_list");
							PurcharseListActivity.PurchaseListFragment.loadDownloadedFilters(activity, packageList);
						}
					} else if (req.compareTo("ADD_PACKAGES") == 0) {
						success = true;
						ArrayList<String> packageList = (ArrayList<String>) data.getSerializableExtra("package_list");
						PurcharseListActivity.PurchaseListFragment.loadDownloadedFilters(activity, packageList);
					} else if (req.compareTo("GET_PACKAGE") == 0) {
						String itemId = (String) priceLayout.getTag();
						// specific contents purchase complete request
						ArrayList<String> packageList = (ArrayList<String>) data.getSerializableExtra("package_list");
						initialDownloadCheck = data.getBooleanExtra("initial_download_check", false);

						// Linear search for the current item id among the installed package ids.
						// For example, the list ["a12","b7"] with item "b7" sets find and
						// therefore success.
						boolean find = false;
						for (int i = 0; i < packageList.size(); i++) {
							String packageId = packageList.get(i);
							if (!TextUtils.isEmpty(packageId) && packageId.compareTo(itemId) == 0) {
								find = true;
								break;
							}
						}

						if (find) {
							success = true;
						}
					}

					// On success the downloaded state is shown. The order-insert request is sent
					// unless this was the initial check, so opening the screen for an installed
					// package does not record the order again.
					if (success) {
						priceLayout.setVisibility(View.INVISIBLE);
						this.downloadLayout.setVisibility(View.INVISIBLE);
						downloadOkLayout.setVisibility(View.VISIBLE);
						if (!initialDownloadCheck) {
							onClick(purchaseCompleteButton);
						}
					}

					priceLayout.setEnabled(true);
					this.downloadLayout.setEnabled(true);
					downloadOkLayout.setEnabled(true);

					// Not installed: the price layout shows disabled and billing is asked for the
					// item's price. The REQ_PRICE_OF_ITEM result decides whether the layout
					// becomes clickable.
					if (!success) {
						priceLayout.setVisibility(View.VISIBLE);
						this.downloadLayout.setVisibility(View.INVISIBLE);
						downloadOkLayout.setVisibility(View.INVISIBLE);

						priceLayout.setEnabled(false);
						this.downloadLayout.setEnabled(false);
						downloadOkLayout.setEnabled(false);
						String itemId = (String) priceLayout.getTag();

						Intent intent = new Intent(activity, BillingMainActivity.class);
						intent.putExtra("req_type", "REQ_PRICE_OF_ITEM");
						intent.putExtra("item_id", itemId);
						startActivityForResult(intent, ON_BILLING_MAIN_RESULT);
					}
				}

				// Listeners are attached again whatever the result code was.
				downloadLayout.setOnClickListener(this);
				priceLayout.setOnClickListener(this);
			}
				break;
			case ON_BILLING_MAIN_RESULT: {
				if (resultCode == RESULT_OK && data != null) {
					String message = "";
					String req = data.getStringExtra("req");

					// Without req, the result carries at most a message, which is toasted.
					if (TextUtils.isEmpty(req)) {
						String msg = data.getStringExtra("message");
						if (!TextUtils.isEmpty(msg)) {
							ToastHelper.show(activity, msg, Toast.LENGTH_SHORT);
						}
					} else {
						if (req.compareTo("REQ_PURCHASE_ITEM") == 0) {
							String response = data.getStringExtra("response");
							String sku = data.getStringExtra("sku");
							// A non-empty sku equal to the item id means the purchase went
							// through, so the download starts. A different sku does nothing and
							// leaves the price layout disabled.
							if (!TextUtils.isEmpty(sku)) {
								if (sku.compareTo((String) priceLayout.getTag()) == 0) {
									startDownload();
								}
							} else {
								// Response "owned" with no sku means the item was already bought,
								// so the download layout replaces the price layout. A null
								// response is treated as a cancellation: a message dialog is shown
								// and the buttons are enabled again.
								if (response != null) {
									if (response.compareTo("owned") == 0) {
										ToastHelper.show(activity, getString(R.string.msg_store_you_can_down_for_free_because_already_owned), Toast.LENGTH_SHORT);
										priceLayout.setVisibility(View.INVISIBLE);
										this.downloadLayout.setVisibility(View.VISIBLE);
										downloadOkLayout.setVisibility(View.INVISIBLE);
									}
								} else {
									String buttonText = getString(R.string.popup_ok);
									message = getString(R.string.purchase_cancel_msg);

									showMessageDialog(message, buttonText, KEY_POPUP_TYPE_NONE);
									priceLayout.setEnabled(true);
									this.downloadLayout.setEnabled(true);
								}
							}
						} else if (req.compareTo("REQ_OWNED_ITEM_LIST") == 0) {
							ArrayList<String> owned = (ArrayList<String>) data.getSerializableExtra("owned");

							String currentOwnedList = "";
							for (int i = 0; i < owned.size(); i++) {
								currentOwnedList = currentOwnedList.concat(owned.get(i) + " ");
							}

						} else if (req.compareTo("REQ_PRICE_OF_ITEM") == 0) {
							// Element 0 holds the item's state. For an available item, element 2
							// holds the store's price text.
							ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra("result");
							if (result != null && result.size() > 0) {
								String itemPrice = "";
								String state = result.get(0);
								if (!TextUtils.isEmpty(state)) {
									if (state.compareTo("item_available") == 0) {
										itemPrice = result.get(2);
									} else if (state.compareTo("item_unavailable") == 0) {
										itemPrice = "unavailable";
									} else if (state.compareTo("item_unknown") == 0) {
										itemPrice = "unknown";
									}
								}

								// Traced example: ["item_available", x, "$0.99"] gives itemPrice
								// "$0.99" and stateValue 0. An unrecognised state leaves itemPrice
								// empty and stateValue -1, which falls to the default branch.
								int stateValue = -1; // 0 : available, 1: Unavailable, 2: Unknown
								if (!TextUtils.isEmpty(itemPrice)) {
									if (itemPrice.compareTo("unknown") == 0) {
										stateValue = 2;
									} else if (itemPrice.compareTo("unavailable") == 0) {
										stateValue = 1;
									} else {
										stateValue = 0;
									}
								}

								switch (stateValue) {
								case 0: {
									priceLayout.setVisibility(View.VISIBLE);
									this.downloadLayout.setVisibility(View.INVISIBLE);
									downloadOkLayout.setVisibility(View.INVISIBLE);

									priceLayout.setEnabled(true);
									this.downloadLayout.setEnabled(true);
									downloadOkLayout.setEnabled(true);

									// The store price replaces the label only for paid items, so
									// the "FREE" marker is never overwritten.
									if (((String) priceView.getText()).compareTo("FREE") != 0) {
										priceView.setText(itemPrice);
									}
								}
									break;
								case 1:
								default: {
									// For unavailable, unknown or unrecognised states, free items
									// stay downloadable while paid items show the price layout
									// disabled.
									if (((String) priceView.getText()).compareTo("FREE") == 0) {
										priceLayout.setVisibility(View.VISIBLE);
										this.downloadLayout.setVisibility(View.INVISIBLE);
										downloadOkLayout.setVisibility(View.INVISIBLE);

										priceLayout.setEnabled(true);
										this.downloadLayout.setEnabled(true);
										downloadOkLayout.setEnabled(true);

									} else {
										priceLayout.setVisibility(View.VISIBLE);
										this.downloadLayout.setVisibility(View.INVISIBLE);
										downloadOkLayout.setVisibility(View.INVISIBLE);

										priceLayout.setEnabled(false);
										this.downloadLayout.setEnabled(false);
										downloadOkLayout.setEnabled(false);
									}
								}
									break;
								}
							}
						}
					}
				} else {
					// Any billing call that did not return OK with data only shows this toast and
					// leaves the layouts as they were.
					String reason = "request canceld";
					ToastHelper.show(activity, reason, Toast.LENGTH_LONG);
				}
			}
				break;
			default:
				break;
			}
		}

		/**
		 * Asks the package-preferences activity whether pkgGb is installed, passing an empty
		 * exclusion list. The request is flagged as the initial check, so a positive GET_PACKAGE
		 * reply shows the downloaded state without sending an order.
		 */
		final void openPackagePreferences(final boolean initialDownloadCheck) {
			if (getActivity() == null) {
				return;
			}
			Intent intent2 = new Intent(getActivity(), KiwiPkgPrefActivity.class);
			intent2.putExtra("req", "GET_PACKAGE");
			intent2.putExtra("package", pkgGb);
			intent2.putExtra("initial_download_check", true);
			ArrayList<String> packageExceptList = new ArrayList<String>();
			packageExceptList.clear();
			intent2.putExtra("package_except", packageExceptList);
			startActivityForResult(intent2, ON_KIWI_PKG_PREF_RESULT);
		}
		
		/**
		 * Reads downloadDefaultFilter.json under the given directory using the platform default
		 * charset. On a missing file or read error, filterJson keeps its previous value. With
		 * loadingNow it puts the filters in the store's catalogue and shows the preview fragment
		 * tagged "store_filter_preview".
		 */
		final void loadFilterJson(String downloadTempPath, boolean loadingNow) {

			String filePath = downloadTempPath + File.separator + "downloadDefaultFilter.json";

			FileChannel channel = null;
			try {
				// Maps the whole file read-only and decodes it in one step. The finally block
				// closes the channel whether or not the read succeeded.
				channel = new FileInputStream(filePath).getChannel();
				MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
				filterJson = Charset.defaultCharset().decode(buffer).toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (channel != null) {
					try {
						channel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (this.filterJson != null && loadingNow) {
				try {
					// On trial alone in the store's catalogue; the app's own gets the pack once installed.
					FilterManager.getStoreInstance(getActivity().getApplicationContext()).release();
					FilterManager.getStoreInstance(getActivity().getApplicationContext()).initialize();
					FilterManager.getStoreInstance(getActivity().getApplicationContext()).loadFilters(this.filterJson);
					// The new FilterFragment replaces whatever is in filter_content_frame and
					// shows the freshly loaded store filters.
					FilterSelectActivity.FilterFragment filterFragment = new FilterSelectActivity.FilterFragment();
					getFragmentManager().beginTransaction().replace(R.id.filter_content_frame, filterFragment, "store_filter_preview").commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
			// Both branches are empty and the method returns false, so touches continue to the
			// views' normal handling.
			int action = paramMotionEvent.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}

		@Override
		public void onResume() {
			// The message is queued to the handler with a 10 ms delay rather than handled inline,
			// and the flag is cleared first so a later resume does not post it again.
			if (pendingFilterDownload && !TextUtils.isEmpty(downloadedPath)) {
				this.pendingFilterDownload = false;
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("message", "filter_download");
				msg.setData(b);
				handler.sendMessageDelayed(msg, 10);
			}
			super.onResume();
		}

		/**
		 * Receives the "filter_download" message posted by onResume; it is constructed with this
		 * fragment.
		 */
		Handler handler = new DownloadMessageHandler(this);
		
		/**
		 * Low space always closes the screen. Otherwise an open message dialog is closed, with the
		 * interstitial check, and the press is consumed. Returning false lets the activity go back
		 * normally.
		 */
		public boolean handleBackPress() {
			boolean isHandled = false;
			if (insufficientSpace) {
				getActivity().finish();
				isHandled = true;
			} else if (dialogLayout.getVisibility() == View.VISIBLE) {
				dialogLayout.setVisibility(View.GONE);
				showInterstitialIfNeeded();
				isHandled = true;
			}
			return isHandled;
		}

		/**
		 * Runs once the package's center image has loaded or failed, and decides what the screen
		 * does next.
		 */
		private class ImageLoadListener extends SimpleImageLoadingListener {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				
				// Example: "2048000" parses to 2048000 bytes. An empty value or "2MB" instead
				// shows the server-problem dialog and sets insufficientSpace, which blocks both
				// buttons and makes back close the screen.
				boolean emptyDownloadSize = (TextUtils.isEmpty(downloadSize)) ? true : false;
				if (!emptyDownloadSize) {
					try {
						downloadSizeBytes = Long.valueOf(downloadSize);
					} catch (NumberFormatException e) {
						emptyDownloadSize = true;
					}
				}

				super.onLoadingComplete(imageUri, view, loadedImage);

				if (emptyDownloadSize) {
					insufficientSpace = true;
					hideProgress();
					String message = getResources().getString(R.string.kiwi_server_problem);
					String buttonText = getResources().getString(R.string.text_confirm);

					showMessageDialog(message + "(empty download size)", buttonText, KEY_POPUP_TYPE_NONE);
				} else {
					// 용량체크.
					if (!SaveShareMenuActivity.ShareMenuFragment.hasEnoughSpace(activity, downloadSizeBytes)) {
						insufficientSpace = true;
					}

					// A filter pack goes straight into a no-progress download of the trial, with
					// the loaded bitmap handed to BitmapHolder's second instance and the view
					// hidden. Any other package type only checks whether it is already installed.
					if (pkgGb.compareTo("filter") == 0) {
						if (insufficientSpace) {
							hideProgress();
							String message = getResources().getString(R.string.insufficient_disk_space);
							String buttonText = getResources().getString(R.string.text_confirm);

							showMessageDialog(message, buttonText, KEY_POPUP_TYPE_NONE);
						} else {
							Bitmap orgBitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
							view.setVisibility(View.INVISIBLE);
							BitmapHolder.getSecondInstance().setBitmap(orgBitmap);
							centerImageView = null;
							downloadLayout.setTag("no_progress");
							startDownload();
						}
					} else {
						hideProgress();
						openPackagePreferences(true);
					}
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Any image failure shows the network-failure dialog; the action layouts keep
				// their current state.
				hideProgress();
				String message = getResources().getString(R.string.network_request_fail_title);
				String buttonText = getResources().getString(R.string.text_confirm);

				showMessageDialog(message, buttonText, KEY_POPUP_TYPE_NONE);
			}
		}

		/**
		 * Runs at most once per free-download dialog because the tag is cleared before the
		 * activity starts. An interstitial mode of 1 suppresses the interstitial.
		 */
		final void showInterstitialIfNeeded() {
			String tagString = (String) dialogText.getTag();
			if (!TextUtils.isEmpty(tagString) && tagString.compareTo(MSG_STR_FREE_ITEM_DOWNLOADED) == 0) {
				dialogText.setTag("");
				AppSettings appSettings = AppSettings.getInstance(getActivity());
				if (appSettings.getInterstitialMode() != 1) {
					startActivity(new Intent(getActivity(), InterstitialActivity.class));
				}
			}
		}

		/**
		 * Empty text shows nothing. The tag is reset on every call, so an earlier free-download
		 * tag cannot carry over to an unrelated message.
		 */
		final void showMessageDialog(final String text, final String buttonText, final int showPopupType) {
			if (!TextUtils.isEmpty(text)) {
				this.dialogText.setText(text);
				this.dialogButton.setText(buttonText);
				dialogLayout.setVisibility(View.VISIBLE);
				this.dialogText.setTag("");

				if (showPopupType == KEY_POPUP_TYPE_FREE_ITEM_DOWNLOAD_COMPLETE) {
					this.dialogText.setTag(MSG_STR_FREE_ITEM_DOWNLOADED);
				} else if (showPopupType == KEY_POPUP_TYPE_PAID_ITEM_DOWNLOAD_COMPLETE) {
					this.dialogText.setTag(MSG_STR_PAID_ITEM_DOWNLOADED);
				}
			}
		}
	}

}
