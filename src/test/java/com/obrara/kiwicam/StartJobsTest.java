/*
 * Drives the app in Robolectric from the launcher intent through SplashActivity to MainActivity.
 * It checks how the splash reacts to the server's auth reply (upgrade dialog, notice, ad flag), to
 * push extras and to an already running task, then covers the main screen's drawer, back key,
 * settings screen and package registry. Tests start the API server through AppStart, often on a
 * temporary copy of stubs/server-data whose auth.json a lambda edits, and tearDown stops it after
 * every test. AppStart's run, runUntil and runDrawing advance the app's queued work for a number
 * of milliseconds or until a condition holds, and follow hands a screen's started activity to a
 * callback.
 */
package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrara.imageframework.filter.FilterManager;
import com.obrara.kiwicam.activity.CameraFragment;
import com.obrara.kiwicam.activity.CollageStyleFragment;
import com.obrara.kiwicam.activity.GalleryFragment;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.SplashActivity;
import com.obrara.kiwicam.activity.StoreFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

/** From the launcher to the main screen, its drawer, settings, notice and package registry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {
	/**
	 * Gives each test fresh directories for its edited copies of the server data, deleted when the
	 * test ends.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Runs after every test, failed ones included, so a server one test started never answers the
	 * next test's requests.
	 */
	@After
	public void tearDown() {
		AppStart.stopServer();
	}

	/**
	 * Changes the parsed auth.json in place; it may throw because JSONObject's put and
	 * getJSONArray throw JSONException.
	 */
	private interface Edit {
		void apply(JSONObject auth) throws Exception;
	}

	/** A copy of the server's data folder whose auth.json the edit changes. */
	private File serverData(Edit edit) throws Exception {
		// A new folder on each call, so a test that starts the server twice with different edits
		// gets two separate copies.
		Path dir = temp.newFolder().toPath();
		Path source = Paths.get("stubs/server-data");
		// Files.walk yields parents before their children, so each directory is created before the
		// files inside it are copied; try-with-resources closes the walk's stream.
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = dir.resolve(source.relativize(file).toString());
				// The walk's first entry is the source folder itself, which relativizes to the
				// empty path and resolves to dir, already created; the check skips it instead of
				// failing on an existing target.
				if (!Files.exists(copy)) {
					Files.copy(file, copy);
				}
			}
		}
		// Only auth.json is rewritten; every other file stays as copied. The edit works on the
		// whole parsed object, which is written back compactly as UTF-8.
		Path auth = dir.resolve("auth.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(auth), StandardCharsets.UTF_8));
		edit.apply(json);
		Files.write(auth, json.toString().getBytes(StandardCharsets.UTF_8));
		return dir.toFile();
	}

	/**
	 * The intent the home screen sends: MAIN with the LAUNCHER category, aimed explicitly at
	 * SplashActivity by package and class name.
	 */
	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.obrara.kiwicam", SplashActivity.class.getName());
	}

	/**
	 * setup() takes the splash through create, start, resume and visible, so its start-up work is
	 * already under way when this returns.
	 */
	private static SplashActivity splash(Intent intent) {
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** Opens the drawer with the camera screen's menu button. */
	private static void openDrawer(MainActivity main) {
		// The click only starts the slide; runDrawing waits up to 3000 ms for the drawer to report
		// open, and the extra 300 ms lets it settle before rows are read.
		main.findViewById(R.id.drawer_image_view).performClick();
		assertTrue(AppStart.runDrawing(main, () -> main.drawerLayout.isDrawerOpen(Gravity.START), 3000));
		AppStart.run(300);
	}

	private static Fragment shown(MainActivity main) {
		// content_frame is the container whose fragment the drawer's items replace.
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A newer version on the server brings the upgrade dialog, optional or forced. */
	@Test
	public void upgradeDialogOffersTheMarketWhenTheServersVersionIsNewer() throws Exception {
		// optional upgrade: "later" goes on to the notice and the main screen
		AppStart.startServer(serverData(json -> json.put("app_ver", "9.0").put("update_gb", "1")));
		// app_ver 9.0 makes the server's version newer than the app's; update_gb "1" picks the
		// optional dialog with a second, "later" button.
		SplashActivity splash = splash(launcher());
		View dialog = splash.findViewById(R.id.kiwi_common_dialog_layout);
		// The dialog is a layout inside the splash's own view, made visible only once the server's
		// reply is handled, so the test waits up to 5 s.
		assertTrue(AppStart.runUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000));
		AppStart.screenshot(splash, "04_upgrade_optional");
		assertEquals(View.VISIBLE, splash.findViewById(R.id.common_dlg_button2).getVisibility());
		// "Later" hides the dialog and the splash carries on; toMain then follows it on to
		// MainActivity.
		splash.findViewById(R.id.common_dlg_button2).performClick();
		assertEquals(View.GONE, dialog.getVisibility());
		assertNotNull(AppStart.toMain(splash));

		// forced upgrade: one button, which opens the market and closes the app
		AppStart.startServer(serverData(json -> json.put("app_ver", "9.0").put("update_gb", "2")));
		SplashActivity forced = splash(launcher());
		View forcedDialog = forced.findViewById(R.id.kiwi_common_dialog_layout);
		assertTrue(AppStart.runUntil(() -> forcedDialog.getVisibility() == View.VISIBLE, 5000));
		AppStart.screenshot(forced, "05_upgrade_forced");
		// The forced dialog hides the second button, leaving the market button as the only way
		// out.
		assertEquals(View.GONE, forced.findViewById(R.id.common_dlg_button2).getVisibility());
		forced.findViewById(R.id.common_dlg_button).performClick();
		// getNextStartedActivity takes the intent the click started: a VIEW of the market page for
		// the app's own package id, and the splash finishes as well.
		Intent market = shadowOf(forced).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.obrara.kiwicam", market.getDataString());
		assertTrue(forced.isFinishing());
	}

	/** A launch while the app's task already runs only closes the splash. */
	@Test
	public void secondLaunchWhileTheAppRunsClosesTheSplash() {
		Context app = RuntimeEnvironment.getApplication();
		// The ActivityManager shadow now reports one task with MainActivity on top and two
		// activities, as it would while the app runs.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		task.numActivities = 2;
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		SplashActivity splash = splash(launcher());
		// The splash finishes during setup; the 200 ms run lets any posted work happen before
		// checking that it started nothing.
		assertTrue(splash.isFinishing());
		AppStart.run(200);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** A push's action opens its web page, or the market page of an app that isn't installed. */
	@Test
	public void pushDeepLinkOpensItsTarget() throws Exception {
		// No server is started here: with the push extra set to "1", an http action opens that URL
		// and the splash finishes.
		SplashActivity web = splash(launcher().putExtra("push", "1").putExtra("action", "http://www.photo-app.example/event"));
		assertTrue(web.isFinishing());
		assertEquals("http://www.photo-app.example/event", shadowOf(web).getNextStartedActivity().getDataString());

		// An action that is neither a URL nor a market link is treated as a package; not installed
		// here, it leads to that package's market page.
		SplashActivity app = splash(launcher().putExtra("push", "1").putExtra("action", "com.example.other"));
		assertEquals("market://details?id=com.example.other", shadowOf(app).getNextStartedActivity().getDataString());

		// a push tapped while the splash is up arrives as a new intent
		SplashActivity running = Robolectric.buildActivity(SplashActivity.class, launcher()).setup()
				.newIntent(launcher().putExtra("push", "1").putExtra("action", "market://details?id=com.example.other")).get();
		assertEquals("market://details?id=com.example.other", shadowOf(running).getNextStartedActivity().getDataString());
	}

	/** The notice shows the server's image and link until "don't show again" is ticked. */
	@Test
	public void noticeShowsUntilDismissedForGood() throws Exception {
		// show_gb "1" on the first notice entry makes the splash open the notice screen after the
		// reply.
		AppStart.startServer(serverData(json -> json.getJSONArray("notice").getJSONObject(0).put("show_gb", "1")));
		SplashActivity splash = splash(launcher());
		// peek leaves the started intent in place so follow can still take it.
		assertTrue(AppStart.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
		AppStart.follow(splash, child -> {
			View link = child.findViewById(R.id.button_url);
			assertTrue(AppStart.runUntil(() -> link.getVisibility() == View.VISIBLE, 5000));
			// The checkbox label is the guide_hide_next_time string.
			assertEquals(child.getString(R.string.guide_hide_next_time), ((TextView) child.findViewById(R.id.textShowAgain)).getText().toString());
			AppStart.screenshot(child, "06_notice");
			// The link opens a page ending in /static/notice.html on the local server.
			link.performClick();
			assertTrue(shadowOf(child).getNextStartedActivity().getDataString().endsWith("/static/notice.html"));
			// button_empty is clicked before button_close, so "don't show again" is set when the
			// notice closes.
			child.findViewById(R.id.button_empty).performClick();
			child.findViewById(R.id.button_close).performClick();
		});
		assertNotNull(AppStart.toMain(splash));

		// the next start opens the notice, which closes itself at once
		SplashActivity again = splash(launcher());
		assertTrue(AppStart.runUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 5000));
		// A null callback only starts the notice; already dismissed, it finishes itself during its
		// own start.
		Activity skipped = AppStart.follow(again, null);
		assertTrue(skipped instanceof NoticeActivity);
		assertTrue(skipped.isFinishing());
		assertNotNull(AppStart.toMain(again));
	}

	/** The registry keeps the packages added, and the next start loads the downloaded filter pack. */
	@Test
	public void registryKeepsPackagesAndTheSplashLoadsDownloadedFilters() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		// a filter pack as its download leaves it (the pack list format of the shipped filters)
		File pack = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "filter_test");
		pack.mkdirs();
		String json = "{\"FilterPackList\":[{\"FilterPackId\":\"com.obrara.filter.test\",\"FilterPackTitle\":\"Test\",\"FilterList\":["
				+ "{\"FilterId\":901,\"FilterName\":\"T1\",\"FilterTitle\":\"T1\",\"Filter\":{\"Effect\":\"none\"}}]}]}";
		Files.write(new File(pack, "downloadDefaultFilter.json").toPath(), json.getBytes(StandardCharsets.UTF_8));

		// the store registers a filter and a frame pack, then asks for the filter packs
		assertEquals(Collections.singletonList("filter_test"), registry(main, "ADD_PACKAGE", "filter", "filter_test").getSerializableExtra("package_list"));
		registry(main, "ADD_PACKAGE", "frame", "frame_test");
		// GET_PACKAGE with type "filter" returns only filter_test; GET_PACKAGE_ALL returns both
		// packages in the order added, in package_list and in single_purchase_list.
		Intent filters = registry(main, "GET_PACKAGE", "filter", null);
		assertEquals(Collections.singletonList("filter_test"), filters.getSerializableExtra("package_list"));
		Intent all = registry(main, "GET_PACKAGE_ALL", null, null);
		assertEquals(Arrays.asList("filter_test", "frame_test"), all.getSerializableExtra("package_list"));
		assertEquals(Arrays.asList("filter_test", "frame_test"), all.getSerializableExtra("single_purchase_list"));

		// Registering only records the name, so the singleton has no such pack yet; the second
		// launch's splash loads the downloaded pack.
		FilterManager filterManager = FilterManager.getInstance(main);
		assertNull(filterManager.getFilterPack("com.obrara.filter.test"));
		try {
			assertNotNull(AppStart.launch());
			assertEquals(901, filterManager.getFilterPack("com.obrara.filter.test").filters.get(0).id);
		} finally {
			// The finally removes the pack from the singleton's list, which outlives this test in
			// the same JVM.
			filterManager.getFilterPacks().remove(filterManager.getFilterPack("com.obrara.filter.test"));
		}
	}

	/** Starts the package registry from the activity as its callers do and returns its result. */
	private static Intent registry(Activity from, String req, String pkg, String id) {
		// For GET_PACKAGE_ALL the package and package_id extras are null; package_except is always
		// an empty list here.
		Intent intent = new Intent(from, KiwiPkgPrefActivity.class).putExtra("req", req).putExtra("package", pkg)
				.putExtra("package_id", id).putExtra("package_except", new ArrayList<String>());
		// Started for a result so the registry's result code and intent can be read back.
		from.startActivityForResult(intent, 333);
		// The registry does its work while it starts and finishes at once with RESULT_OK.
		Activity registry = AppStart.follow(from, null);
		assertTrue(registry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(registry).getResultCode());
		return shadowOf(registry).getResultIntent();
	}

	/** The drawer's items switch the sections, and the store's "new" badge goes once seen. */
	@Test
	public void drawerSwitchesTheSections() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		openDrawer(main);
		AppStart.screenshot(main, "07_drawer");
		ListView list = main.drawerList;
		// Row 3 is the store; its new badge shows at first.
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.new_icon).getVisibility());
		Class<?>[] sections = { GalleryFragment.class, CollageStyleFragment.class, StoreFragment.class, CameraFragment.class };
		// Order 1, 2, 3, 0 visits gallery, collage, store, then camera. sections is indexed by i -
		// 1, with 0 mapped to slot 3: i = 3 gives sections[2], StoreFragment; i = 0 gives
		// CameraFragment.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			// Picking a section closes the drawer, so it is reopened before each click.
			if (!main.drawerLayout.isDrawerOpen(Gravity.START)) {
				main.drawerLayout.openDrawer(Gravity.START);
				assertTrue(AppStart.runDrawing(main, () -> main.drawerLayout.isDrawerOpen(Gravity.START), 3000));
			}
			// Clicks the visible row view with its position and id, as a tap does.
			list.performItemClick(list.getChildAt(i), i, i);
			AppStart.run(600);
			// Waits up to 1 s for the drawer to slide out of sight; the result is not asserted.
			AppStart.runDrawing(main, () -> !main.drawerLayout.isDrawerVisible(Gravity.START), 1000);
			assertTrue(sections[i == 0 ? 3 : i - 1].isInstance(shown(main)));
			AppStart.screenshot(main, "07_drawer_" + i);
		}
		// The store was visited in the loop, so its badge is gone.
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.new_icon).getVisibility());
	}

	/** The drawer's banner shows after the first week or when the server says so, never once ads are removed. */
	@Test
	public void drawerBannerFollowsTheAdRules() throws Exception {
		// AppSettings is a singleton shared across tests, so the first-run time and the remove-ads
		// flag are put back in the finally.
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		long firstRun = settings.getFirstRunTime();
		try {
			AppStart.startServer();
			// A first run within the last week: no banner.
			assertEquals(0, bannerCount(AppStart.launch()));

			// 8 days is 8 × 24 × 60 × 60 × 1000 = 691 200 000 ms, so the first run now lies more
			// than a week back.
			settings.setFirstRunTime(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
			MainActivity later = AppStart.launch();
			assertEquals(1, bannerCount(later));
			AppStart.screenshot(later, "08_drawer_banner");

			// add_fl "2" from the server removes the banner even after the first week.
			AppStart.startServer(serverData(json -> json.put("add_fl", "2")));
			assertEquals(0, bannerCount(AppStart.launch()));

			// Removed ads win even when the server sends add_fl "1".
			settings.setSettingRemoveAds(1);
			AppStart.startServer(serverData(json -> json.put("add_fl", "1")));
			assertEquals(0, bannerCount(AppStart.launch()));
		} finally {
			settings.setFirstRunTime(firstRun);
			settings.setSettingRemoveAds(0);
		}
	}

	/**
	 * Opens the drawer and counts the ad container's children; 0 means no banner.
	 */
	private static int bannerCount(MainActivity main) {
		openDrawer(main);
		return ((android.view.ViewGroup) main.findViewById(R.id.drawer_ad_linearLayout)).getChildCount();
	}

	/** Back twice within two seconds closes the app. */
	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		// The first back only shows the main_exit toast.
		main.onBackPressed();
		assertEquals(main.getString(R.string.main_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2100 ms is past the two-second window, so the next back counts as a first one again;
		// only the third, right after it, finishes.
		AppStart.run(2100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * One click on each row flips its choice: take mode, resolution, saving the original, saving
	 * location and the logo. A second round of clicks sets them all back.
	 */
	private static final int[] SETTING_ROWS = { R.id.take_mode_layout, R.id.resolution_layout, R.id.save_original_button, R.id.save_location_button, R.id.enable_logo_button };

	/** Each setting is kept and read back, and the update, mail, website and share rows open their targets. */
	@Test
	public void settingsKeepEachChoice() throws Exception {
		// app_ver 9.0 is newer than the app's, so the settings' update button is enabled.
		AppStart.startServer(serverData(json -> json.put("app_ver", "9.0")));
		// the settings singleton of an earlier test in this JVM keeps that test's preferences
		ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
		MainActivity main = AppStart.launch();
		// an app that takes shared text
		ResolveInfo share = new ResolveInfo();
		share.activityInfo = new ActivityInfo();
		share.activityInfo.applicationInfo = new ApplicationInfo();
		share.activityInfo.packageName = share.activityInfo.applicationInfo.packageName = "com.example.messages";
		share.activityInfo.name = "com.example.messages.Compose";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), share);

		AppSettings settings = AppSettings.getInstance(main);
		// Starting values, compared after the clicks and restored by the second round.
		boolean takeMode = settings.isTakeMode();
		int resolution = settings.getSettingResolution();
		boolean original = settings.isSaveOriginal();
		boolean location = settings.isSaveLocation();
		boolean logo = settings.isEnableLogo();
		// Kept to show that returning from settings puts a new CameraFragment in place.
		Fragment camera = shown(main);
		openDrawer(main);
		main.findViewById(R.id.btn_drawer_setting).performClick();
		AppStart.follow(main, screen -> {
			AppStart.screenshot(screen, "09_settings");
			for (int id : SETTING_ROWS) {
				screen.findViewById(id).performClick();
			}
			assertEquals(!takeMode, settings.isTakeMode());
			// Resolution flips between 0 and 1: starting at 0, one click gives 1 - 0 = 1.
			assertEquals(1 - resolution, settings.getSettingResolution());
			assertEquals(!original, settings.isSaveOriginal());
			assertEquals(!location, settings.isSaveLocation());
			assertEquals(!logo, settings.isEnableLogo());

			assertTrue(screen.findViewById(R.id.btn_update).isEnabled());
			screen.findViewById(R.id.btn_update).performClick();
			assertEquals("market://details?id=com.obrara.kiwicam", shadowOf(screen).getNextStartedActivity().getDataString());
			screen.findViewById(R.id.send_email_layout).performClick();
			// The mail row starts a chooser with the mail intent in EXTRA_INTENT; the mailto URI's
			// scheme-specific part is the address.
			Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("support@photo-app.example", mail.getData().getSchemeSpecificPart());
			screen.findViewById(R.id.kiwi_camera_web_layout).performClick();
			assertEquals("http://www.photo-app.example", shadowOf(screen).getNextStartedActivity().getDataString());
			ListView shareList = screen.findViewById(R.id.share_list);
			// getView(0, null, list) builds the row for position 0, since the list may not have
			// laid out its children.
			shareList.performItemClick(shareList.getAdapter().getView(0, null, shareList), 0, 0);
			Intent feedback = shadowOf(screen).getNextStartedActivity();
			assertEquals(new ComponentName("com.example.messages", "com.example.messages.Compose"), feedback.getComponent());
			assertEquals(Intent.ACTION_SEND, feedback.getAction());
			// left_button closes the settings and returns to the main screen.
			screen.findViewById(R.id.left_button).performClick();
		});
		// back on the main screen the camera restarts with the new settings
		AppStart.run(300);
		assertTrue(shown(main) instanceof CameraFragment);
		// Same class, new instance: the camera was rebuilt rather than kept.
		assertFalse(shown(main) == camera);

		// the settings screen reads the choices back from the saved preferences, as after a
		// restart; the user sets them back as they were
		ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
		openDrawer(main);
		main.findViewById(R.id.btn_drawer_setting).performClick();
		AppStart.follow(main, screen -> {
			// The labels show the flipped values: if take mode started true it is now false and
			// reads take_mode_edit; a resolution of 1 is now 0 and reads resolution_low.
			assertEquals(screen.getString(takeMode ? R.string.take_mode_edit : R.string.take_mode_camera), ((TextView) screen.findViewById(R.id.take_mode_text)).getText().toString());
			assertEquals(screen.getString(resolution == 1 ? R.string.resolution_low : R.string.resolution_high), ((TextView) screen.findViewById(R.id.resolution_text)).getText().toString());
			assertEquals(!logo, ((ToggleButton) screen.findViewById(R.id.enable_logo_button)).isChecked());
			// The second round of clicks restores each choice before leaving with back.
			for (int id : SETTING_ROWS) {
				screen.findViewById(id).performClick();
			}
			screen.onBackPressed();
		});
		assertEquals(takeMode, AppSettings.getInstance(main).isTakeMode());
		assertEquals(logo, AppSettings.getInstance(main).isEnableLogo());
	}

	/** The server down or a reply missing its fields: the splash still reaches the main screen. */
	@Test
	public void splashReachesTheMainScreenWithoutAUsableReply() throws Exception {
		// Started and stopped at once, so requests to the server fail.
		AppStart.startServer();
		AppStart.stopServer();
		assertNotNull(AppStart.launch());
		// the registration id is dropped to be sent again next time
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("SplashActivity", Context.MODE_PRIVATE).getString("registration_id", null));

		// A reply without app_ver must not stop the splash either.
		AppStart.startServer(serverData(json -> json.remove("app_ver")));
		assertNotNull(AppStart.launch());

		// a reply with an empty body
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		// Points the app's requests at this server for the next launch.
		AppConfig.apiServerUrl = "http://127.0.0.1:" + empty.getAddress().getPort();
		try {
			assertNotNull(AppStart.launch());
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			empty.stop(0);
		}
	}
}
