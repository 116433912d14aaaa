/*
 * Shows the detail page for one store filter pack and lets the user buy it or download it. The
 * activity passes its launch extras to the fragment as arguments, but only on first creation. The
 * fragment reads the package id, gb and name, fills a fixed row of six pack thumbnails, and then
 * fires the detail request itself, with a progress dialog showing. Purchase and download taps need
 * the item id in priceLayout's tag and the contents URL in priceText's tag. Billing results come
 * back in onActivityResult under request code 222, and download results under 111.
 */
package com.obrara.kiwicam.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.BillingMainActivity;
import com.obrara.kiwicam.DownloadManagerActivity;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.view.ToastHelper;

import java.util.ArrayList;

public class StoreFilterDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_filter_detail);

		// Adds the fragment only on first creation; after a recreation the fragment manager
		// restores the existing one, and adding again would stack a second copy in the container.
		if (savedInstanceState == null) {
			Fragment fragment = new StoreFilterDetailFragment();

			// Launch extras may be null, and the fragment's bundle check then leaves its
			// empty-string defaults in place.
			Bundle bundle = getIntent().getExtras();

			fragment.setArguments(bundle);

			getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

		}

	}

	/**
	 * Sends the Store_Filter / Detail / Back analytics event each time the activity is destroyed,
	 * before super.onDestroy().
	 */
	@Override
	protected void onDestroy() {
		((KiwiCameraApplication) getApplication()).getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Store_Filter").setAction("Detail").setLabel("Back").build());
		super.onDestroy();
	}

	/**
	 * Extra keys the caller fills; the activity forwards them unchanged as the fragment's
	 * arguments.
	 */
	public static final String PKG_ID = "PKG_ID";
	public static final String PKG_GB = "PKG_GB";
	public static final String PKG_NAME = "PKG_NAME";

	/**
	 * Handles clicks for the close, price, download and request views, and press-colouring for the
	 * three action layouts.
	 */
	public static class StoreFilterDetailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

		TextView titleText = null;
		TextView descText1 = null;
		TextView descText2 = null;
		TextView priceText = null;

		ImageView centerImage = null;

		/**
		 * Defaults to empty, but the argument values replace it and can be null when a key is
		 * missing from the bundle.
		 */
		private String packageName = "";
		String packageId = "";
		String packageGb = "";
		private Button requestButton = null;
		LinearLayout priceLayout = null;
		private LinearLayout downloadLayout = null;
		private LinearLayout downloadOkLayout = null;
		private LinearLayout packItemsLayout = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_store_filter_detail, container, false);

			ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.buttonClose);
			closeButton.setOnClickListener(this);

			centerImage = (ImageView) rootView.findViewById(R.id.imageViewCenter);
			titleText = (TextView) rootView.findViewById(R.id.textViewTitle);
			descText1 = (TextView) rootView.findViewById(R.id.textDesc1);
			descText2 = (TextView) rootView.findViewById(R.id.textDesc2);

			priceText = (TextView) rootView.findViewById(R.id.textPrice);
			// Starts in the same colour that onTouch restores on ACTION_UP or ACTION_CANCEL, so
			// the price text begins in its released state.
			priceText.setTextColor(Color.parseColor("#151515"));

			priceLayout = (LinearLayout) rootView.findViewById(R.id.llo_price);
			// Each action layout gets both listeners; onTouch returns false, so the touch still
			// reaches the click listener.
			priceLayout.setOnClickListener(this);
			priceLayout.setOnTouchListener(this);

			downloadLayout = (LinearLayout) rootView.findViewById(R.id.llo_download);
			downloadLayout.setOnClickListener(this);
			downloadLayout.setOnTouchListener(this);

			downloadOkLayout = (LinearLayout) rootView.findViewById(R.id.llo_download_ok);
			downloadOkLayout.setOnClickListener(this);
			downloadOkLayout.setOnTouchListener(this);

			requestButton = (Button) rootView.findViewById(R.id.btnDetailRequest);
			requestButton.setOnClickListener(this);

			Bundle bundle = getArguments();

			if (bundle != null) {
				packageId = bundle.getString(PKG_ID);
				packageGb = bundle.getString(PKG_GB);
				packageName = bundle.getString(PKG_NAME);

			}

			// Blank until the detail response fills them.
			titleText.setText("");
			descText1.setText("");
			descText2.setText("");

			priceText.setText("");
			titleText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
			descText1.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
			descText2.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
			priceText.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));

			packItemsLayout = (LinearLayout) rootView.findViewById(R.id.llo_pack_items);

			// Clears the row first, so any children already in the layout are gone before the six
			// thumbnails are added.
			packItemsLayout.removeAllViews();

			// Inflated with a null parent, so the item root's XML layout params are dropped and
			// addView applies the LinearLayout defaults.
			View viewItem1 = inflater.inflate(R.layout.store_filter_thumb_item, null);
			Button btnItem1 = (Button) viewItem1.findViewById(R.id.imageFilterThumb);
			btnItem1.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack1);
			btnItem1.setText("SONG4U");

			View viewItem2 = inflater.inflate(R.layout.store_filter_thumb_item, null);
			Button btnItem2 = (Button) viewItem2.findViewById(R.id.imageFilterThumb);
			btnItem2.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack2);
			btnItem2.setText("SWEETY");

			View viewItem3 = inflater.inflate(R.layout.store_filter_thumb_item, null);
			Button btnItem3 = (Button) viewItem3.findViewById(R.id.imageFilterThumb);
			btnItem3.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack3);
			btnItem3.setText("SUNSHINE");

			View viewItem4 = inflater.inflate(R.layout.store_filter_thumb_item, null);
			Button btnItem4 = (Button) viewItem4.findViewById(R.id.imageFilterThumb);
			btnItem4.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack4);
			btnItem4.setText("LOVE ME");

			View viewItem5 = inflater.inflate(R.layout.store_filter_thumb_item, null);
			Button btnItem5 = (Button) viewItem5.findViewById(R.id.imageFilterThumb);
			btnItem5.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack5);
			btnItem5.setText("LIKE STAR");

			View viewItem6 = inflater.inflate(R.layout.store_filter_thumb_item, null);
			Button btnItem6 = (Button) viewItem6.findViewById(R.id.imageFilterThumb);
			btnItem6.setBackgroundResource(R.drawable.btn_edit_frame_ctgr_pack5);
			btnItem6.setText("CANDYS");

			packItemsLayout.addView(viewItem1);
			packItemsLayout.addView(viewItem2);
			packItemsLayout.addView(viewItem3);
			packItemsLayout.addView(viewItem4);
			packItemsLayout.addView(viewItem5);
			packItemsLayout.addView(viewItem6);

			// No placeholder drawable for the loading, empty-URI or failed cases, and decoded
			// images are cached in memory.
			displayOptions = new DisplayImageOptions.Builder().showImageOnLoading((Drawable) null)
					.showImageForEmptyUri((Drawable) null).showImageOnFail((Drawable) null).cacheInMemory(true).build();
			return rootView;
		}

		DisplayImageOptions displayOptions;

		private ProgressDialog progressDialog;

		/**
		 * The library's shared singleton loader.
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Built here rather than in onCreateView because it needs the activity context; it
			// can't be cancelled, so it stays up until hideProgress.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);

			// Starts the detail request at once through the btnDetailRequest branch, which shows
			// the progress dialog just created above.
			onClick(requestButton);
		}

		private void showProgress() {
			progressDialog.show();
		}

		/**
		 * Hides but keeps the dialog for reuse; onDestroy dismisses it for good.
		 */
		final void hideProgress() {
			progressDialog.hide();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			progressDialog.dismiss();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonClose:
				getActivity().finish();
				break;
			case R.id.llo_price:
				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(
						new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Store_Filter").setAction("Detail").setLabel("Google Play Purchase popup").build());
				// the price layout's tag holds the item id, the price text's tag the contents URL
				String purchaseId = (String) priceLayout.getTag();

				String url = (String) priceText.getTag();
				// Both tags must be non-empty strings; with neither set, the toast ends with "
				// reason : pkgId(null)contents_url(null)".
				if (TextUtils.isEmpty(purchaseId) || TextUtils.isEmpty(url)) {
					String reason = " reason : pkgId(" + purchaseId + ")contents_url(" + url + ")";
					ToastHelper.show(getActivity(), getString(R.string.msg_fail_get_product_info) + reason, Toast.LENGTH_LONG);
					break;
				}
				Intent intent2 = null;
				intent2 = new Intent(getActivity(), BillingMainActivity.class);
				intent2.putExtra("req_type", "REQ_PURCHASE_ITEM");
				intent2.putExtra("item_id", purchaseId);
				// Request code 222 routes the billing result to the purchase branch of
				// onActivityResult.
				startActivityForResult(intent2, 222);
				break;
			case R.id.llo_download:
				((KiwiCameraApplication) getActivity().getApplication()).getTracker().send(
						new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Store_Filter").setAction("Detail").setLabel("Purchase").build());
				// Repeats the purchase branch's tag check, because onActivityResult also calls
				// this path directly after a matching purchase.
				purchaseId = (String) priceLayout.getTag();
				String contents_url = (String) priceText.getTag();
				if (TextUtils.isEmpty(purchaseId) || TextUtils.isEmpty(contents_url)) {
					String reason = " reason : pkgId(" + purchaseId + ")contents_url(" + contents_url + ")";
					ToastHelper.show(getActivity(), getString(R.string.msg_fail_get_product_info) + reason, Toast.LENGTH_LONG);
					break;
				}
				if (TextUtils.isEmpty(purchaseId) || TextUtils.isEmpty(contents_url)) {
					ToastHelper.show(getActivity(), "parameter missing error", Toast.LENGTH_SHORT);
					break;
				}
				// Request code 111 routes the download result to the branch that swaps in the
				// download-ok layout.
				Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
				intent.putExtra("iap_id", purchaseId);
				intent.putExtra("remote_uri", contents_url);
				startActivityForResult(intent, 111);
				break;
			case R.id.llo_download_ok:
				break;
			case R.id.btnDetailRequest:
				showProgress();
				// Picks the URL: stage by default, the API server when serverSwitchEnabled is set,
				// and stage again whenever the test-server setting is on (switch on plus test flag
				// on gives stage).
				String url1 = AppConfig.stageServerUrl + "/api/store/info";
				if (AppConfig.serverSwitchEnabled) {
					url1 = AppConfig.apiServerUrl + "/api/store/info";
				}

				if (AppSettings.getInstance(getActivity()).isTestApiServer()) {
					url1 = AppConfig.stageServerUrl + "/api/store/info";
				}

				// Both listeners get this fragment, and the request goes onto the application-wide
				// queue under the tag "tag_string_req".
				FilterDetailRequest request = new FilterDetailRequest(this, 1, url1, new FilterDetailResponseListener(this),
						new FilterDetailErrorListener(this));

				KiwiCameraApplication.getInstance().addToRequestQueue(request, "tag_string_req");
				break;
			default:
				break;
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			// Lightens the price text while a press is held and restores it on release or cancel.
			if (action == MotionEvent.ACTION_DOWN) {
				priceText.setTextColor(Color.parseColor("#ffffff"));

			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				priceText.setTextColor(Color.parseColor("#151515"));
			}
			return false;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 111:
				Activity activity = getActivity();
				// A download succeeds only with RESULT_OK and a non-null intent; then the price
				// and download layouts are hidden and the download-ok layout is shown.
				if (resultCode == Activity.RESULT_OK && data != null) {

					priceLayout.setVisibility(View.INVISIBLE);
					downloadLayout.setVisibility(View.INVISIBLE);
					downloadOkLayout.setVisibility(View.VISIBLE);
					String downloadPath = data.getStringExtra("downloaded_path");
					break;
				}
				break;
			case 222:
				Activity currentActivity = getActivity();
				// Billing results need RESULT_OK, data and a non-empty "req" value, which picks
				// the branch.
				if (resultCode == Activity.RESULT_OK && data != null) {
					String request = data.getStringExtra("req");
					if (TextUtils.isEmpty(request)) {
						break;
					}

					if (request.compareTo("REQ_PURCHASE_ITEM") == 0) {
						String payload = data.getStringExtra("response");
						String sku = data.getStringExtra("sku");

						// With no sku, only the "owned" payload changes the UI, turning the price
						// button into a free download button.
						if (TextUtils.isEmpty(sku)) {
							if (payload != null && payload.compareTo("owned") == 0) {
								ToastHelper.show(getActivity(), getString(R.string.msg_store_you_can_down_for_free_because_already_owned),
										Toast.LENGTH_SHORT);
								priceLayout.setVisibility(View.INVISIBLE);
								downloadLayout.setVisibility(View.VISIBLE);

							}
							break;
						}
						// A sku equal to the item id in priceLayout's tag means that item was just
						// bought, so the download starts through the same path as a tap.
						if (sku.compareTo((String) priceLayout.getTag()) == 0) {
							onClick(downloadLayout);
							break;
						}
					} else if (request.compareTo("REQ_OWNED_ITEM_LIST") == 0) {
						ArrayList<String> owned = (ArrayList<String>) data.getSerializableExtra("owned");

						String temp = "";
						for (int i = 0; i < owned.size(); i++) {
							String sku = owned.get(i);
							temp = temp.concat(sku + " ");
						}

					}
				} else {
					// Reached for any non-OK result or a null intent.
					ToastHelper.show(getActivity(), "request canceld", Toast.LENGTH_LONG);
				}
				break;
			default:
			}
		}
	}

}
