/*
 * Shows the splash screen and decides whether startup goes on: a launch that carries push extras
 * naming another package is sent to that app or its store page, and a launch whose app task
 * already holds more than one activity just closes. Otherwise it sets up push registration through
 * Google Play services, wires the in-layout upgrade dialog, and drives later steps by posting
 * messages to a handler, each with a step key under EXTRA_MESSAGE. The auth response helpers
 * (notice, store badge, version check) fill fields that onBackPressed and those handler steps read
 * later. Tapping the empty view sends the auth info request through Volley.
 */
package com.obrara.kiwicam.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obrara.kiwicam.AppConfig;
import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.KiwiCameraApplication;
import com.obrara.kiwicam.KiwiPkgPrefActivity;
import com.obrara.kiwicam.R;
import com.obrara.kiwicam.view.CustomTypefaceButton;
import com.obrara.kiwicam.view.CustomTypefaceTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced in onCreate by the real package name. Push actions equal to it are ignored rather
	 * than relaunched, and the running-task scan matches class names against it.
	 */
	public static String appPackage = "com.obrara.kiwicam"; 
	/**
	 * Static, so it outlives this activity. checkUpgradeVersion sets it to updateUrl when the
	 * installed version is older, or to "" when it is not.
	 */
	public static String upgradeUrl = "";
	public static final String EXTRA_MESSAGE = "message";
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
	static final String TAG = "GCMRegistration";

	String gcmSenderId = "YOUR_GCM_SENDER_ID"; // Google API Project Number
	
	com.google.android.gms.gcm.GoogleCloudMessaging gcm;
	String registrationId;
	Context appContext;

	ImageView splashText = null;
	View emptyView;

	/**
	 * Fixed at 1, so the splash text branch in onCreate always runs.
	 */
	private final int layoutMode = 1;

	boolean started = false;
	/**
	 * Used as the Volley timeout, with zero retries and zero backoff, so one slow reply fails
	 * after 2.5 seconds.
	 */
	private int requestTimeoutMs = 2500;
	String versionName = "";

	AtomicInteger requestCounter = new AtomicInteger();

	/**
	 * Set from the stored ID at startup or by cacheRegistrationId, which never overwrites it with
	 * an empty value.
	 */
	String cachedRegistrationId = "";
	/**
	 * True at startup when a valid stored ID exists or Play services is missing. Later steps then
	 * do not wait for background registration in those cases.
	 */
	boolean registrationDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		appPackage = getPackageName();

		// A push launch that names another package leaves this activity at once, so none of the
		// setup below runs.
		String action = getPushAction(getIntent());
		if(!TextUtils.isEmpty(action) && action.compareTo(appPackage) != 0) {
			launchPackageOrMarket(SplashActivity.this, action);
			finish();
			return;
		}
		
		boolean isPackageRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> services;
        // Scans up to 10 tasks. If a task's top activity belongs to this app and the task holds
        // more than one activity, the app is already in use, and the splash closes instead of
        // restarting the flow.
        services = manager.getRunningTasks(10);
		for (ActivityManager.RunningTaskInfo service : services) {
			int id = service.id;
			CharSequence title = service.description;
			String className = service.topActivity.getClassName();
			int numActivities = service.numActivities;
			if(className.contains(appPackage) && numActivities > 1) {
				isPackageRunning = true;
			}
		}
		if(isPackageRunning) {
			finish();
			return;
		}
		
		versionName = getVersionName(this);

		appContext = getApplicationContext();
		
		// When Play services is missing, registration is marked done so the flow continues without
		// a push ID.
		if (isPlayServicesAvailable()) {
			gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
			registrationId = getStoredRegistrationId(appContext);
			if (registrationId.isEmpty()) {
				registerInBackground();
			} else {
				cachedRegistrationId = registrationId;
				registrationDone = true;
			}
		} else {
			registrationDone = true;
		}

		if (layoutMode == 1) {
			splashText = (ImageView)findViewById(R.id.img_splash_text);
			splashText.setVisibility(View.INVISIBLE);			
		}

		emptyView = findViewById(R.id.viewEmpty);
		emptyView.setOnClickListener(this);
		
		dialogLayout = findViewById(R.id.kiwi_common_dialog_layout);
		okButton = (CustomTypefaceButton)findViewById(R.id.common_dlg_button);
		verticalLine = (ImageView)findViewById(R.id.vertical_line_1);
		laterButton = (CustomTypefaceButton)findViewById(R.id.common_dlg_button2);
		verticalLine.setVisibility(View.VISIBLE);
		laterButton.setVisibility(View.VISIBLE);
		dialogText = (CustomTypefaceTextView)findViewById(R.id.common_dlg_text_contents);

		// The overlay gets a click listener that does nothing, with the click sound off, so taps
		// on the dialog background go nowhere.
		dialogLayout.setOnClickListener(new SplashNoOpClickListener(this));
		dialogLayout.setSoundEffectsEnabled(false);
		okButton.setOnClickListener(new UpdateYesClickListener(this));
		laterButton.setOnClickListener(new UpdateNoClickListener(this));
		
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString(EXTRA_MESSAGE, GET_GCM_RESPONSE);
		msg.setData(b);
		// Starts the handler-driven sequence 30 ms after setup, once the views above are wired.
		handler.sendMessageDelayed(msg, 30);

		com.google.android.gms.analytics.Tracker t = ((KiwiCameraApplication)getApplication()).getTracker();      // Get tracker.
		t.setScreenName("Splash Screen");               // Set screen name.
		t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	public void launchPackageOrMarket(Context context, String action) {
		if(action.startsWith("http") || action.startsWith("market")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setData(Uri.parse(action));
			context.startActivity(i);
		} else {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(action);
			if(intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("market://details?id=" + action));
				context.startActivity(intent);
			}
		}
	}
	/**
	 * Returns the action only when both the "push" and "action" extras are non-empty; any other
	 * case yields null.
	 */
	private String getPushAction(Intent intent) {
		if(intent == null) {
			return null;
		}
		String push = intent.getStringExtra("push");
		String action = intent.getStringExtra("action");
		if(!TextUtils.isEmpty(push) && !TextUtils.isEmpty(action)) {
			return action;
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result from startPackagePicker. The package list is passed to initializeData only when
		// the result is OK and carries data; otherwise null is passed. If initializeData returns
		// false, the splash closes; if true, START_KIWI_CAMERA is posted after 100 ms.
		case ON_KIWI_PKG_PREF_RESULT:
			boolean rtv = true;
			if (resultCode == RESULT_OK && data != null) {
				String req = data.getStringExtra("req");
				String target = data.getStringExtra("package");
				@SuppressWarnings("unchecked")
				ArrayList<String> compList = (ArrayList<String>)data.getSerializableExtra("package_list");
				rtv = ((KiwiCameraApplication)getApplication()).initializeData(compList);
				
			} else {
				rtv = ((KiwiCameraApplication)getApplication()).initializeData((ArrayList<String>)null);
			}
			if (rtv == false) {
				this.finish();
			} else {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString(EXTRA_MESSAGE, START_KIWI_CAMERA);
				msg.setData(b);
				handler.sendMessageDelayed(msg, 100);
			}
			break;
		// Request code 1 resumes the flow by posting START_CHECK_FILTER after 200 ms, whatever the
		// result code is.
		case 1:
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString(EXTRA_MESSAGE, START_CHECK_FILTER);
			msg.setData(b);
			handler.sendMessageDelayed(msg, 200);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens the package preference screen with an empty exclusion list. Its answer comes back
	 * through onActivityResult under ON_KIWI_PKG_PREF_RESULT.
	 */
	final void startPackagePicker() {
		Intent compIntent = new Intent(SplashActivity.this, KiwiPkgPrefActivity.class);
		compIntent.putExtra("req", "GET_PACKAGE");
		compIntent.putExtra("package", "filter");
		ArrayList<String> exceptList = new ArrayList<String>();
		exceptList.clear();
		compIntent.putExtra("package_except", exceptList);
		startActivityForResult(compIntent, ON_KIWI_PKG_PREF_RESULT);
	}
	
	boolean hasNotice = false;
	String noticeImageUrl = "";
	String noticeFileUrl = "";
	String noticeWebUrl = "";
	String updateUrl = "";
	int showMode = 0;
	String lastAction = "0";

	/**
	 * While the upgrade dialog is showing, Back counts as declining and is logged as Update/NO.
	 * With a forced upgrade URL, or with no notice URL, Back behaves normally and leaves. With a
	 * notice URL, the dialog hides and SHOW_NOTICE_ACT is posted after 20 ms.
	 */
	@Override
	public void onBackPressed() {
		if (dialogLayout.getVisibility() == View.VISIBLE) {
			com.google.android.gms.analytics.Tracker t = ((KiwiCameraApplication)getApplication()).getTracker();      // Get tracker.
			t.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Update")
					.setAction("NO")
					.build());
			if (!TextUtils.isEmpty(forcedUpgradeUrl)) {
				super.onBackPressed();
			} else if (!TextUtils.isEmpty(noticeUrl)) {
				dialogLayout.setVisibility(View.GONE);
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString(EXTRA_MESSAGE, SHOW_NOTICE_ACT);
				msg.setData(b);
				handler.sendMessageDelayed(msg, 20);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Step keys stored under EXTRA_MESSAGE in messages sent to the handler.
	 */
	private static final String SHOW_NOTICE_ACT = "SHOW_NOTICE_ACT";	
	private static final String START_KIWI_CAMERA = "START_KIWI_CAMERA";
	private static final String START_CHECK_FILTER = "START_CHECK_FILTER";
	private static final String GET_SERVER_AUTH_RESPONSE = "GET_SERVER_AUTH_RESPONSE";
	private static final String ON_AUTH_DATA_PARSE_FINISH = "ON_AUTH_DATA_PARSE_FINISH";
	private static final String GET_GCM_RESPONSE = "GET_GCM_RESPONSE";
	private static final String SHOW_FORCED_UPGRADE_DLG = "SHOW_FORCED_UPGRADE_DLG";
	private static final String SHOW_OPTIONAL_UPGRADE_DLG = "SHOW_OPTIONAL_UPGRADE_DLG";
	int noticeIndex = -1;
	String storeBadgeKey = "";
	String newBadge = "";
	String newEndDate = "";
	String newStartDate = "";

	private CustomTypefaceTextView dialogText;
	private CustomTypefaceButton okButton;
	private CustomTypefaceButton laterButton;
	private ImageView verticalLine;
	View dialogLayout;

	/**
	 * Only a non-empty ID replaces the cached one, so a failed registration keeps the earlier
	 * value.
	 */
	final void cacheRegistrationId() {
		if (!TextUtils.isEmpty(registrationId)) {
			cachedRegistrationId = registrationId;
		}
	}	
	
	private void resetState() {
		
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == this.emptyView.getId()) {
			resetState();
			// pick the auth server URL from the build config and the user settings
			String defaultUrl = AppConfig.stageServerUrl + "/api/auth/info";
			// The test API setting takes priority over everything and selects the stage server.
			// Otherwise serverSwitchEnabled picks the API server, and the stage server is the
			// fallback. For example, with the switch on and the test setting off, the URL is
			// apiServerUrl + "/api/auth/info".
			String url = AppConfig.serverSwitchEnabled ? AppConfig.apiServerUrl + "/api/auth/info" : defaultUrl;
			url = AppSettings.getInstance(this).isTestApiServer() ? AppConfig.stageServerUrl + "/api/auth/info" : url;
			// Method 1 is POST in Volley. The listeners receive this activity so the reply can
			// reach its fields and handler.
			com.android.volley.toolbox.StringRequest request = new DeviceRegisterRequest(this, 1, url, new AuthResponseListener(this), new AuthErrorListener(this));
			request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(requestTimeoutMs, 0, 0.0F));
			// The tag lets this request be found in the application's shared queue.
			KiwiCameraApplication.getInstance().addToRequestQueue(request, "tag_upgrade_chk");
		}
	}

	/**
	 * Returns "" if the package cannot be found, and compareVersions treats "" as 0.
	 */
	public static final String getVersionName(Context context) {
		String ret = "";
		try {
			ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}
	
    /**
     * Applies the same push routing as onCreate, but this activity stays open afterwards.
     */
    @Override
    protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
		String action = getPushAction(intent);
		if(!TextUtils.isEmpty(action) && action.compareTo(appPackage) != 0) {
			launchPackageOrMarket(SplashActivity.this, action);
		}
    }

    private boolean isPlayServicesAvailable() {
        // A user-recoverable status still returns false here, so any status other than 0 skips
        // registration.
        int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0 means Google Play services are available
        if (resultCode != 0) {
            if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            }
            return false;
        }
        return true;
    }
	
	/**
	 * A stored ID counts only when it was saved under the current versionCode. A missing version
	 * reads as Integer.MIN_VALUE, which makes it mismatch and forces a new registration.
	 */
	private String getStoredRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// Check if app was updated.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}
	private SharedPreferences getGcmPreferences(Context context) {
		// Preferences file named after this class, private to the app. Saving and reading both go
		// through here, so they share one file.
		return getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	/**
	 * Throws instead of returning a default, since a missing own package leaves no version to key
	 * the stored ID on.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void registerInBackground() {
		// The task receives this activity, which exposes storeRegistrationId and
		// cacheRegistrationId for it.
		new GcmRegisterTask(this).execute(null, null, null);
	}

	/**
	 * Saves the ID with the current versionCode so getStoredRegistrationId can reject it after an
	 * app update. commit writes synchronously before returning.
	 */
	final void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * A connected or connecting Wi-Fi network counts as available. Otherwise the mobile network's
	 * state decides. A device with no mobile network info throws NullPointerException, which is
	 * caught, so the result is false.
	 */
	final boolean isNetworkAvailable() {
		boolean ret = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
			if (wifiState == NetworkInfo.State.CONNECTED ||
					wifiState == NetworkInfo.State.CONNECTING) {
				//wifi
				ret = true;
			} else {
				//mobile
				NetworkInfo.State mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				ret = mobileState == NetworkInfo.State.CONNECTED ||
						mobileState == NetworkInfo.State.CONNECTING;
			}
		} catch (NullPointerException e) {
			//no network
		}
		return ret;
	}
	
	/**
	 * Set by checkUpgradeVersion. onBackPressed reads both: a non-empty forced URL makes Back
	 * leave, and a notice URL makes Back show the notice.
	 */
	String forcedUpgradeUrl = "";
	public String noticeUrl = "";
	
	/**
	 * Forced mode hides the later button and its divider, leaving OK as the only choice.
	 */
	void showForcedUpgradeDlg(String url) {
		String msg		= getString(R.string.msg_upgrade);
		String okTxt	= getString(R.string.popup_ok);
		String laterTxt	= getString(R.string.popup_later);
		dialogText.setText(msg);
		okButton.setText(okTxt);
		laterButton.setText(laterTxt);
		dialogLayout.setVisibility(View.VISIBLE);
		laterButton.setVisibility(View.GONE);
		verticalLine.setVisibility(View.GONE);
	}
	
	/**
	 * Same text as the forced dialog, but the later button and its divider stay visible.
	 */
	void showOptionalUpgradeDlg(String url) {
		String msg		= getString(R.string.msg_upgrade);
		String okTxt	= getString(R.string.popup_ok);
		String laterTxt	= getString(R.string.popup_later);
		dialogText.setText(msg);
		okButton.setText(okTxt);
		laterButton.setText(laterTxt);
		dialogLayout.setVisibility(View.VISIBLE);
		laterButton.setVisibility(View.VISIBLE);
		verticalLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads only the first entry of result_list. A notice is accepted only when idx parses to a
	 * number of 0 or more and an image or file URL is present. show_gb sets showMode, and any
	 * value other than 0 or 1 becomes 0. For example, idx "3" with img_android set and show_gb "2"
	 * gives hasNotice true and showMode 0.
	 */
	void parseNoticeResult(JSONObject jResponse) throws JSONException {
		if(!jResponse.has("result_list")) {
			return;
		}

		JSONArray jsonArr = null;
		jsonArr = jResponse.getJSONArray("result_list");
		if (jsonArr != null && jsonArr.length() > 0) {
			String desc = "";
			String idx = "";
			String imgUrl = "";
			String fileUrl = "";
			String webUrl = "";
			String marketUrl = "";
			String showGb = "";

			if (jsonArr.getJSONObject(0).has("desc")) {
				desc = jsonArr.getJSONObject(0).getString("desc");			
			}
			if (jsonArr.getJSONObject(0).has("file_android")) {
				fileUrl = jsonArr.getJSONObject(0).getString("file_android");			
			}
			if (jsonArr.getJSONObject(0).has("idx")) {
				idx = jsonArr.getJSONObject(0).getString("idx");			
			}
			if (jsonArr.getJSONObject(0).has("img_android")) {
				imgUrl = jsonArr.getJSONObject(0).getString("img_android");			
			}
			if (jsonArr.getJSONObject(0).has("market_url")) {
				marketUrl = jsonArr.getJSONObject(0).getString("market_url");			
			}
			if (jsonArr.getJSONObject(0).has("show_end_dt")) {
				String showEndDt = jsonArr.getJSONObject(0).getString("show_end_dt");			
			}
			if (jsonArr.getJSONObject(0).has("show_gb")) {
				showGb = jsonArr.getJSONObject(0).getString("show_gb");
			}
			if (jsonArr.getJSONObject(0).has("show_st_dt")) {
				String showStDt = jsonArr.getJSONObject(0).getString("show_st_dt");			
			}
			if (jsonArr.getJSONObject(0).has("store_url")) {
				String storeUrl = jsonArr.getJSONObject(0).getString("store_url");			
			}
			if (jsonArr.getJSONObject(0).has("title")) {
				String title = jsonArr.getJSONObject(0).getString("title");			
			}
			if (jsonArr.getJSONObject(0).has("web_url")) {
				webUrl = jsonArr.getJSONObject(0).getString("web_url");
			}
			int inIdx = -1;
			if (!TextUtils.isEmpty(idx)) {
				try {
					inIdx = Integer.valueOf(idx);
				} catch (NumberFormatException e) {
					inIdx = -1;
				}
			}
			if (inIdx >= 0 && (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(fileUrl))) {
				noticeIndex = inIdx;
				hasNotice = true;
				noticeImageUrl	= imgUrl;
				noticeFileUrl	= fileUrl;
				noticeWebUrl	= webUrl;
				try {
					// If show_gb does not parse, showMode keeps its earlier value, which the check
					// below then limits to 0 or 1.
					showMode = Integer.valueOf(showGb);
				} catch(NumberFormatException e) {
					
				}
				if (showMode != 0 && showMode != 1) {
					showMode = 0;
				}
			}
		}
	}
	
	/**
	 * The key is stored even when the response has no badge. Only the first entry is read, and
	 * missing fields become "".
	 */
	void parseStoreBadge(JSONObject jResponse, String key) throws JSONException {
		storeBadgeKey = key;
		if(!jResponse.has("store_badge")) {
			return;
		}
		JSONArray jsonArr = jResponse.getJSONArray("store_badge");
		if (jsonArr != null && jsonArr.length() > 0) {
			String newBadge = "";
			String newEndDt = "";
			String newStartDt = "";

			if (jsonArr.getJSONObject(0).has("new_badge")) {
				newBadge = jsonArr.getJSONObject(0).getString("new_badge");			
			}
			if (jsonArr.getJSONObject(0).has("new_end_dt")) {
				newEndDt = jsonArr.getJSONObject(0).getString("new_end_dt");			
			}
			if (jsonArr.getJSONObject(0).has("new_st_dt")) {
				newStartDt = jsonArr.getJSONObject(0).getString("new_st_dt");			
			}
			
			this.newBadge = newBadge;
			this.newStartDate = newStartDt;
			this.newEndDate = newEndDt;
		}	
	}
	
	/**
	 * updateUrl must be set before this is called. Action "0" sets upgradeUrl only when the
	 * installed version is older. Action "1" also does that, but only with a non-empty updateUrl,
	 * and records that URL as noticeUrl. Action "2" records a forced upgrade. Any other action
	 * changes nothing. For example, "1.2" against server "1.10" compares 2 with 10, so upgradeUrl
	 * gets updateUrl.
	 */
	void checkUpgradeVersion(String action, String serverVersion) {
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if (action.compareTo("0") == 0) {
			if (compareVersions(versionName, serverVersion) < 0) {
				upgradeUrl = updateUrl;
			} else {
				upgradeUrl = "";
			}
		} else if (action.compareTo("1") == 0) {
			if (!TextUtils.isEmpty(updateUrl)) {
				noticeUrl = updateUrl;
				if (compareVersions(versionName, serverVersion) < 0) {
					upgradeUrl = updateUrl;
				} else {
					upgradeUrl = "";
				}
			}
		} else if (action.compareTo("2") == 0) {
			// forced upgrade
			if (!TextUtils.isEmpty(updateUrl)) {
				forcedUpgradeUrl = updateUrl;
			}
		}
	}
	
	/**
	 * Compares segment by segment as numbers, with missing segments counting as 0, so "1.2" equals
	 * "1.2.0" and "1.9" is lower than "1.10". Both arguments must be non-null.
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long va = versionPart(pa, i);
			long vb = versionPart(pb, i);
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		// Keeps only the leading digits, so "3-beta" gives 3 and "rc1" gives 0. A segment too long
		// for a long also gives 0.
		String digits = parts[i].trim().replaceAll("\\D.*$", "");
		try {
			return digits.isEmpty() ? 0 : Long.parseLong(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Distinct from request code 1, which onActivityResult handles separately.
	 */
	private static final int ON_KIWI_PKG_PREF_RESULT = 333;
	
	/**
	 * The handler receives this activity and runs each posted step on the main thread.
	 */
	Handler handler = new SplashHandler(this);
	
	final void clearPending() {
	}
}
