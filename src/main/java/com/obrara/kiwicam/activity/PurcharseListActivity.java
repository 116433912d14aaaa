/*
 * Lists the in-app packages the user owns, marks which are already downloaded, and lets the user
 * download them again. The activity only hosts PurchaseListFragment, which drives a chain of child
 * activities through startActivityForResult and sorts each result in onActivityResult by request
 * code. BillingMainActivity returns owned items, which are parsed into the shared packages list;
 * KiwiPkgPrefActivity then reports which are stored locally, the adapter is filled, and a restore
 * request is queued on the application request queue. Downloads go through DownloadManagerActivity
 * and back into KiwiPkgPrefActivity, whose reply makes loadDownloadedFilters register the filter
 * packs it finds on external storage.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.BillingMainActivity;
import com.obrara.kiwicam.DownloadManagerActivity;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.KiwiPkgPrefActivity;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.adapter.PurchaseAdapter;
import com.obrara.kiwicam.util.ProgressDialogFactory;
import com.obrara.kiwicam.base.AppLog;
import com.obrara.kiwicam.store.PackageState;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;
import com.obrara.kiwicam.view.ToastHelper;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.filter.FilterPack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * The purcharse list activity
 */
public class PurcharseListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purcharse_list);

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on a fresh start; adding it again would stack two list fragments in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new PurchaseListFragment()).commit();
		}
	}

	/**
	 * Handles clicks on the header's left button and the bottom close button, and keeps packages
	 * as the list that both the result handling and the adapter use.
	 */
	public static class PurchaseListFragment extends Fragment implements View.OnClickListener {
		/**
		 * Request codes tell onActivityResult which child activity replied.
		 * ON_KIWI_PKG_PREF_RESULT covers three different requests, which are told apart by the
		 * "req" extra in the reply.
		 */
		private static final int ON_KIWI_PKG_PREF_RESULT = 1;
		private static final int ON_BILLING_MAIN_RESULT = 2;
		private static final int ON_DOWNLOAD_MANAGER_RESULT = 3;

		private View headerLayout;

		private ImageButton leftButton;
		private ImageButton rightButton;
		private ImageView headerIcon;
		private CustomTypefaceTextView titleText;

		private ListView packageListView;
		PurchaseAdapter packageAdapter;

		RelativeLayout bottomLayout;
		private TextView bottomText;
		private Button closeButton;

		View dialogLayout;
		private CustomTypefaceButton dialogButton;
		private CustomTypefaceTextView dialogText;

		/**
		 * Filled in category order from the billing reply, then updated in place as download flags
		 * change; the adapter is given this same list.
		 */
		ArrayList<PackageState> packages = new ArrayList<PackageState>();
		
		/**
		 * In the shown code this is only set back to false when a download result arrives.
		 */
		boolean downloadPending = false;
		public PurchaseAdapter.OnDownloadClickListener listener = new PurchaseItemClickListener(this);

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View rootView = inflater.inflate(R.layout.fragment_purcharse_list, container, false);
			headerLayout = rootView.findViewById(R.id.header_layout);
			leftButton = (ImageButton) headerLayout.findViewById(R.id.left_button);
			rightButton = (ImageButton) headerLayout.findViewById(R.id.right_button);
			headerIcon = (ImageView) headerLayout.findViewById(R.id.icon_image);
			titleText = (CustomTypefaceTextView) headerLayout.findViewById(R.id.title_text);

			leftButton.setOnClickListener(this);
			leftButton.setBackgroundResource(R.drawable.btn_x);
			rightButton.setVisibility(View.GONE);
			headerIcon.setVisibility(View.GONE);
			titleText.setText(R.string.purcharse_title);

			packageListView = (ListView) rootView.findViewById(R.id.purchase_list_view);
			// The adapter starts with no items; setItems fills it once the downloaded-package
			// check comes back.
			packageAdapter = new PurchaseAdapter(getActivity(), null, listener);
			packageListView.setAdapter(packageAdapter);

			bottomLayout = (RelativeLayout) rootView.findViewById(R.id.purchase_list_bottom_layout);
			bottomText = (TextView) rootView.findViewById(R.id.purchase_list_bottom_text_view);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Screens narrower than 720 physical pixels get 11dip bottom text so the notice fits.
			if (dm.widthPixels < 720) {
				bottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
			}
			closeButton = (Button) rootView.findViewById(R.id.purchase_list_bottom_close_btn);
			closeButton.setOnClickListener(this);

			// INVISIBLE keeps the layout's space; the close button later uses GONE, which removes
			// it from the layout.
			bottomLayout.setVisibility(View.INVISIBLE);

			// Clears states left from an earlier view, so a recreated view does not show stale
			// entries ahead of the new billing result.
			packages.clear();

			dialogLayout = rootView.findViewById(R.id.kiwi_common_dialog_layout);
			dialogButton = (CustomTypefaceButton) rootView.findViewById(R.id.common_dlg_button);
			dialogText = (CustomTypefaceTextView) rootView.findViewById(R.id.common_dlg_text_contents);

			dialogLayout.setOnClickListener(new PurchaseEmptyClickListener(this));
			// The dialog backdrop has a click listener, so turning off sound effects keeps taps on
			// it silent.
			dialogLayout.setSoundEffectsEnabled(false);
    		dialogButton.setOnClickListener(new PurchaseCloseClickListener(this));
    		
			KiwiCameraApplication application = (KiwiCameraApplication) getActivity().getApplication();
			com.google.android.gms.analytics.Tracker tracker = application.getTracker();
			// Reports a screen view to the analytics tracker each time the view is created.
			tracker.setScreenName("Setting_Purchase list Screen");
			tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

			return rootView;
		}
		
		@Override
		public void onClick(View view) {
			final int id = view.getId();

			if (id == leftButton.getId()) { // Top Back Button
				getActivity().finish();
			} else if (id == closeButton.getId()) {
				bottomLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Start download activity
		 * @param packageName The in-app item id
		 * @param imageUrl The remote uri
		 * @param packageGb The value passed as pkg_gb
		 */
		final void startDownloadActivity(String packageName, String imageUrl, String packageGb) {
			// The "iap_id" and "pkg_gb" extras are read back under the same keys when
			// DownloadManagerActivity replies with ON_DOWNLOAD_MANAGER_RESULT.
			Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
			intent.putExtra("iap_id", packageName);
			intent.putExtra("pkg_gb", packageGb);
			intent.putExtra("remote_uri", imageUrl);
			startActivityForResult(intent, ON_DOWNLOAD_MANAGER_RESULT);
		}

		/** Whether the first load has been scheduled. */
		private boolean loadRequested = false;

		/**
		 * Built with this fragment; the first load is started by the delayed message that onResume
		 * posts to it.
		 */
		private Handler handler = new PurchaseHandler(this);

		/** Shows the common dialog. */
		void showCommonDialog(String msg, String button) {
			// A null or empty message leaves the dialog hidden and its button text unchanged.
			if (!TextUtils.isEmpty(msg)) {
				dialogText.setText(msg);
				dialogButton.setText(button);
				dialogLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onResume() {
			// schedule the first load once
			if (loadRequested == false) {
				loadRequested = true;
				Message msg = handler.obtainMessage();
				msg.setData(new Bundle());
				// The message carries an empty Bundle and is delivered 200 ms later.
				handler.sendMessageDelayed(msg, 200);
			}

			super.onResume();
		}

		/**
		 * The Owned items request
		 */
		final void requestOwnedItems() {
			Intent intent = new Intent(getActivity(), BillingMainActivity.class);
			// BillingMainActivity echoes the request type back in the "req" extra, and
			// onActivityResult checks that value before reading "owned".
			intent.putExtra("req_type", "REQ_OWNED_ITEM_LIST");
			startActivityForResult(intent, ON_BILLING_MAIN_RESULT);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {
			case ON_BILLING_MAIN_RESULT:
				final Activity activity2 = getActivity();
				// A cancelled or empty reply skips parsing but still reaches the size check below.
				if (resultCode == Activity.RESULT_OK && data != null) {

					String req = data.getStringExtra("req");
					// An empty "req" means the billing step failed; its "message" extra, if
					// present, is shown as a toast. A non-empty req other than REQ_OWNED_ITEM_LIST
					// is ignored.
					if (TextUtils.isEmpty(req) == false) {
						if (req.compareTo("REQ_OWNED_ITEM_LIST") == 0) {

							ArrayList<String> owned = (ArrayList<String>) data.getSerializableExtra("owned");
							ArrayList<PackageState> packageStates = new ArrayList<PackageState>();

							packageStates.clear();
							for (int i = 0; i < owned.size(); i++) {
								String ownedItem = owned.get(i);

								AppLog.debug("purchase_restroe", "inapp item("+ownedItem+")");

								// Each owned entry is split on "|": "a|b" gives remote_uri "a" and
								// price "b", and "a" alone gives price "". StringTokenizer skips
								// empty tokens, so "|b" gives remote_uri "b" and price "".
								StringTokenizer tokenizer = new StringTokenizer(ownedItem, "|");
								String remote_uri = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
								String price = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";

								PackageState packageState = new PackageState(price, "", "", false);
								packageState.setUrl(remote_uri);

								packageStates.add(packageState);
							}

							// ordering as below: featured -> filter -> collageframe -> filterframe -> sticker
							for (int i = 0; i < packageStates.size(); i++) {
								if (packageStates.get(i).getId().startsWith("featured_")) {
									packages.add(packageStates.get(i));
								}
							}
							
							for (int i = 0; i < packageStates.size(); i++) {
								if (packageStates.get(i).getId().startsWith("filter_")) {
									packages.add(packageStates.get(i));
								}
							}

							for (int i = 0; i < packageStates.size(); i++) {
								if (packageStates.get(i).getId().startsWith("collageframe_")) {
									packages.add(packageStates.get(i));
								}
							}

							for (int i = 0; i < packageStates.size(); i++) {
								if (packageStates.get(i).getId().startsWith("filterframe_")) {
									packages.add(packageStates.get(i));
								}
							}

							for (int i = 0; i < packageStates.size(); i++) {
								if (packageStates.get(i).getId().startsWith("sticker_")) {
									packages.add(packageStates.get(i));
								}
							}
						}
					} else {
						final String msg = data.getStringExtra("message");

						if (TextUtils.isEmpty(msg) == false)
							ToastHelper.show(activity2, msg, Toast.LENGTH_SHORT);
					}
				}
				// Runs for every billing reply, including failures. If packages is still empty,
				// the user gets the no-purchase toast and the activity closes.
				if (packages.size() > 0) {
					Intent intent = new Intent(getActivity(), KiwiPkgPrefActivity.class);
					intent.putExtra("req", "GET_PACKAGE_ALL");
					startActivityForResult(intent, ON_KIWI_PKG_PREF_RESULT);
				} else {
					ToastHelper.show(getActivity(), getString(R.string.text_no_purchase_item), Toast.LENGTH_SHORT);
					getActivity().finish();
				}
				break;
			case ON_KIWI_PKG_PREF_RESULT:
				Activity activity = getActivity();
				if (resultCode == Activity.RESULT_OK && data != null) {
					String req = data.getStringExtra("req");
					String packageGb = data.getStringExtra("package");
					String packageName = data.getStringExtra("package_id");
					// A package is flagged with setNew(true) when its id exactly equals an entry
					// in package_list. For example, ids [filter_a, sticker_b] against list
					// [filter_a] give true for filter_a and false for sticker_b.
					if (req.compareTo("GET_PACKAGE_ALL") == 0) {
						ArrayList<String> fileListAll = (ArrayList<String>) data.getSerializableExtra("package_list");
						for (int i = 0; i < packages.size(); i++) {
							boolean isDownloaded = false;
							for (int j = 0; j < fileListAll.size(); j++) {
								if (packages.get(i).getId().compareTo(fileListAll.get(j)) == 0) {
									isDownloaded = true;
								}
							}
							packages.get(i).setNew(isDownloaded);
						}
						packageAdapter.setItems(packages, false);
						
						if (packages.size() > 0) {
							ArrayList<String> packageId = (ArrayList<String>) data.getSerializableExtra("single_purchase_list");
							// The restore call runs only after the adapter has its items; its
							// argument is not read by restorePurchases.
							restorePurchases(packageId);
						} else {
							ToastHelper.show(activity, activity.getString(R.string.text_no_purchase_item), Toast.LENGTH_SHORT);
							activity.finish();
						}
					} else if (req.compareTo("ADD_PACKAGE") == 0) {
						ArrayList<String> fileListAll = (ArrayList<String>) data.getSerializableExtra("package_list");
						loadDownloadedFilters(activity, fileListAll);
						for (int i = 0; i < packages.size(); i++) {
							if (packages.get(i).getId().compareTo(packageName) == 0) {
								packages.get(i).setNew(true);
								packageAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else if (req.compareTo("ADD_PACKAGES") == 0) {
						ArrayList<String> fileListAll = (ArrayList<String>) data.getSerializableExtra("package_list");
						loadDownloadedFilters(activity, fileListAll);
						for (int i = 0; i < packages.size(); i++) {
							if (packages.get(i).getId().compareTo(packageName) == 0) {
								packages.get(i).setNew(true);
								packageAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				break;
			case ON_DOWNLOAD_MANAGER_RESULT:
				activity = getActivity();
				if (resultCode == Activity.RESULT_OK && data != null) {
					boolean multi_files = data.getBooleanExtra("multi_files", false);
					String packName = data.getStringExtra("iap_id");
					String packageGb = data.getStringExtra("pkg_gb");

					// A single-file download needs pkg_gb, iap_id and downloaded_path all
					// non-empty before it is handed to KiwiPkgPrefActivity; otherwise nothing more
					// happens.
					if (multi_files == false) {
						String fileName = data.getStringExtra("downloaded_path");
						if (TextUtils.isEmpty(packageGb) == false && TextUtils.isEmpty(packName) == false && TextUtils.isEmpty(fileName) == false) {
							Intent intent = new Intent(getActivity(), KiwiPkgPrefActivity.class);
							intent.putExtra("req", "ADD_PACKAGE");
							intent.putExtra("package", packageGb);
							intent.putExtra("package_id", packName);
							intent.putExtra("package_paid", true);
							intent.putExtra("path", fileName);
							startActivityForResult(intent, ON_KIWI_PKG_PREF_RESULT);
						}
					} else {
						// For multi-file downloads the package itself is appended to the returned
						// list, with pkg_gb stored as its price. A missing list ends handling
						// through the break, which also skips the downloadPending reset.
						ArrayList<PackageState> download_list = (ArrayList<PackageState>) data.getSerializableExtra("download_list");
						if (download_list == null) {
							break;
						}
						PackageState packageState = new PackageState(packName, "", "", true);
						packageState.setPrice(packageGb);
						download_list.add(packageState);
						Intent intent = new Intent(getActivity(), KiwiPkgPrefActivity.class);
						intent.putExtra("req", "ADD_PACKAGES");
						intent.putExtra("package", packageGb);
						intent.putExtra("package_id", packName);
						intent.putExtra("package_paid", true);
						intent.putExtra("package_list", download_list);
						startActivityForResult(intent, ON_KIWI_PKG_PREF_RESULT);
					}
				}
				downloadPending = false;
				break;
			}
		}

		/**
		 * The restore purchases
		 * @param packageId The single purchase list (not used)
		 */
		private void restorePurchases(ArrayList<String> packageId) {
			// The progress dialog is shown before the request is queued. The response and error
			// listeners are given this fragment.
			if (packages.size() > 0) {
				showProgressDialog();
				// The stage server is the default, and serverSwitchEnabled switches to the API
				// server. The per-device test-server setting then forces the stage URL back,
				// whatever the switch says.
				String url = AppConfig.stageServerUrl+"/api/order/restore";
				if (AppConfig.serverSwitchEnabled) {
					url = AppConfig.apiServerUrl+"/api/order/restore";
				}
				
				AppSettings appSettings = AppSettings.getInstance(getActivity());
				boolean isTestServer = appSettings.isTestApiServer();

				if (isTestServer) {
					url = AppConfig.stageServerUrl+"/api/order/restore";
				}
				
				// method 1: POST
				OwnedItemsRequest request = new OwnedItemsRequest(this, 1, url, new OwnedItemsResponseListener(this), new OwnedItemsErrorListener(this));
				// The tag groups this request on the application request queue.
				KiwiCameraApplication.getInstance().addToRequestQueue(request, "tag_purchase_list_chk");
			}
		}

		/**
		 * load download filters
		 */
		public static void loadDownloadedFilters(Activity activity, ArrayList<String> fileListAll) {
			// A null activity, an unavailable external downloads directory, a folder that cannot
			// be listed, or a null fileListAll all leave it doing nothing. Only entries whose name
			// exactly equals an item of fileListAll and starts with "filter_" are opened.
			if (activity != null) {
				File downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				if (downloadDir == null) {
					return;
				}
				File rootPath = new File(downloadDir.getAbsolutePath());

				String strFilterList[] = rootPath.list();
				if (strFilterList != null	&& fileListAll != null) {
					for (String filterPath : strFilterList) {

						boolean is_match = false;
						for (int j = 0; j < fileListAll.size(); j++) {
							if (filterPath.compareTo(fileListAll.get(j)) == 0) {
								is_match = true;
								break;
							}
						}
						if (is_match == false)
							continue;

						if (filterPath.startsWith("filter_")) {
							// Each filter folder is expected to contain
							// downloadDefaultFilter.json, for example
							// <downloads>/filter_x/downloadDefaultFilter.json.
							String splitPath = rootPath.getAbsolutePath() + File.separator + filterPath + File.separator + "downloadDefaultFilter.json";
							FileInputStream fis = null;
							JsonParser parser = null;

							FileChannel fc = null;
							try {
								fis = new FileInputStream(splitPath);

								fc = fis.getChannel();
								// The whole file is mapped read-only and decoded with the platform
								// default charset. Only a null result skips parsing.
								MappedByteBuffer mby = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
								String jsonData = Charset.defaultCharset().decode(mby).toString();
								if (jsonData != null) {
									parser = null;
									try {
										// The JSON parser reads from the same stream. A parsed
										// FilterPack is added to the application-wide
										// FilterManager, so its filters are available beyond this
										// screen.
										parser = new JsonFactory().createJsonParser(fis);

										FilterPack pack = new FilterPack();
										pack.parse(parser);

										FilterManager fm = FilterManager.getInstance(activity.getApplicationContext());
										fm.addFilterPack(pack);

										AppLog.debug("purchase_restroe", "add downloaded filter("+pack.packId+")");
									} catch (JsonParseException e) {
										e.printStackTrace();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										if (fis != null)
											try {
												fis.close();
											} catch (IOException e) {
												// ignored
											}
										if (parser != null)
											try {
												parser.close();
											} catch (IOException e) {
												// ignored
											}
									}
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// Runs even when the map or decode step throws, so the stream
								// opened for this folder is closed in every case.
								if (fis != null)
									try {
										fis.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
						}
					}
				}
			}
		}

		/**
		 * Holds the dialog shown while the restore request runs; dismissProgressDialog dismisses
		 * it but keeps the reference.
		 */
		private Dialog progressDialog = null;
		private void showProgressDialog() {
			// Any earlier dialog is dismissed first, so repeated calls never leave more than one
			// dialog on screen.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			progressDialog = ProgressDialogFactory.create(getActivity());
			progressDialog.show();
		}

		/** Dismiss progress dialog. */
		final void dismissProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
