/*
 * Drives the store in Robolectric: opening it from the drawer, tapping a pack row to open its
 * detail screen, then walking the chain of activities that screen starts, such as
 * DownloadManagerActivity, KiwiPkgPrefActivity, BillingMainActivity and InterstitialActivity.
 * next() plays each link as the system would: it pauses the starting screen, builds the child,
 * waits for it to finish and returns its result. @Config installs AppStart's DownloadManager
 * shadow for every test. setUp releases both filter catalogues and tearDown stops the server and
 * resets billing, so each test begins with no pack loaded. Results are read from the server's
 * recorded orders and the files unpacked under the app's external Downloads folder.
 */
package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.inapp.billing.service.util.BillingHelper;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.kiwicam.activity.CameraFragment;
import com.obrara.kiwicam.activity.InterstitialActivity;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.StoreFragment;
import com.obrara.kiwicam.store.StoreItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/** The store's lists and details, downloads, purchases, restore and ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.DownloadManagerShadow.class)
public class StoreJobsTest {
	/**
	 * Fresh folders for the copies of the server data that a test breaks, deleted after it.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** As in a new process: no filter pack loaded yet (the catalogues are static). */
	@Before
	public void setUp() {
		// Both catalogues are static and survive between tests in one JVM; releasing the app's and
		// the store's makes this test's loading visible.
		FilterManager.getInstance(RuntimeEnvironment.getApplication()).release();
		FilterManager.getStoreInstance(RuntimeEnvironment.getApplication()).release();
	}

	/**
	 * Resets billing with no paid ids, undoing any setPaidForTest call a test made, and stops its
	 * server.
	 */
	@After
	public void tearDown() {
		AppStart.stopServer();
		BillingHelper.setPaidForTest();
	}

	/** Opens the store with the drawer's fourth item and waits for its first page. */
	private static ListView openStore(MainActivity main) {
		// Opens the drawer, lets it slide for 500 ms, then taps row 3, the store.
		main.findViewById(R.id.drawer_image_view).performClick();
		AppStart.run(500);
		main.drawerList.performItemClick(main.drawerList.getChildAt(3), 3, 3);
		// Waits up to 3 s for the fragment swap before reading the list.
		assertTrue(AppStart.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof StoreFragment, 3000));
		Fragment store = main.getFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = (ListView) store.getView().findViewById(R.id.listViewStore);
		// Waits up to 5 s for the first page; an empty list is not treated as failure here.
		AppStart.runUntil(() -> list.getAdapter().getCount() > 0, 5000);
		return list;
	}

	/** Taps the list's row of the pack (once its image is in) and opens the screen it starts. */
	private static ActivityController<Activity> openRow(Activity from, ListView list, String pkgId) {
		// A row's image holds its StoreItem as tag only once loaded; until then the tag is a view,
		// so the tap waits for it.
		assertTrue(AppStart.runUntil(() -> row(list, pkgId) != null && row(list, pkgId).getTag() instanceof StoreItem, 5000));
		row(list, pkgId).performClick();
		return open(from);
	}

	private static View row(ListView list, String pkgId) {
		// Only the rows currently laid out are searched, so a pack scrolled out of view gives
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View image = list.getChildAt(i).findViewById(R.id.imgBg);
			Object tag = image.getTag();
			// The tag is either the StoreItem itself or a view whose tag is a view whose tag is
			// the StoreItem.
			StoreItem item = tag instanceof StoreItem ? (StoreItem) tag : (StoreItem) ((View) ((View) tag).getTag()).getTag();
			if (item.getId().equals(pkgId)) {
				return image;
			}
		}
		return null;
	}

	/** Creates and resumes the activity that {@code from} started, as the system would. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(Activity from) {
		// Takes, and so removes, the next started intent; unlike next(), the starting screen is
		// not paused.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		try {
			// Builds the class named in the intent's component and runs it through setup.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits for the screen's next started activity, of the given class, and runs it with the
	 * screen paused behind it as on a device: the user acts on it, it finishes, its result goes
	 * back, the screen resumes and the finished activity is destroyed. Returns it.
	 */
	private static Activity next(ActivityController<? extends Activity> screen, Class<? extends Activity> expected, Consumer<Activity> user) {
		Activity from = screen.get();
		// The expected class's name is the failure message; the wait allows 5 s.
		assertTrue(expected.getSimpleName(), AppStart.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
		// The for-result record is read before getNextStartedActivity removes the plain one, to
		// learn whether this start wanted a result.
		ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// filterEquals compares action, data, type, class, package and categories but not extras,
		// enough to match the record to this intent.
		boolean withResult = forResult != null && forResult.intent.filterEquals(intent);
		if (withResult) {
			// Removes the matching for-result record so the next call reads the next start, not
			// this one.
			shadowOf(from).getNextStartedActivityForResult();
		}
		screen.pause();
		ActivityController<? extends Activity> child = Robolectric.buildActivity(expected, intent).setup();
		if (user != null) {
			user.accept(child.get());
		}
		// If the child has not finished within 5 s it stays running and is returned as is; the
		// screen stays paused and no result is delivered.
		if (AppStart.runUntil(child.get()::isFinishing, 5000)) {
			child.pause();
			if (withResult) {
				shadowOf(from).receiveResult(intent, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
			}
			screen.resume();
			child.stop().destroy();
		}
		return child.get();
	}

	/**
	 * Reads the adapter, so the list holds every loaded item, not only the rows on screen.
	 */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((StoreItem) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/** A finger's upward drag on the list, which ends its scroll (idle) at the list's end. */
	private static void drag(View view) {
		// Four points 30 px apart from y 120 to 30 at x 100, 100 ms apart: DOWN, MOVE, MOVE, UP.
		// The finger moves up, scrolling toward the list's end.
		long time = SystemClock.uptimeMillis();
		int[] ys = { 120, 90, 60, 30 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, action, 100, ys[i], 0));
		}
	}

	/**
	 * The drawer's store lists the server's packs by tab, asking page after page (the
	 * next page, from index 3, is empty: nothing repeats); the collage's "more" opens the store on
	 * its frame tab, whose collage pack, once downloaded, shows in the collage.
	 */
	@Test
	public void storeTabsListTheServersPacks() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		ListView list = openStore(main);
		// A condition that never holds just runs the app's work for 500 ms.
		AppStart.runUntil(() -> false, 500);
		AppStart.screenshot(main, "46_store_featured");
		// The first page holds three packs, one for each tab.
		assertEquals(Arrays.asList("filter_mint", "collageframe_hearts", "sticker_stars"), ids(list));
		// The first page's loading dialog; a different one that has closed shows the next page
		// request ran.
		Dialog firstPage = ShadowDialog.getLatestDialog();
		drag(list);
		assertTrue(AppStart.runUntil(() -> ShadowDialog.getLatestDialog() != firstPage && !ShadowDialog.getLatestDialog().isShowing(), 5000));
		// The next page, from index 3, is empty, so the count stays 3.
		assertEquals(3, list.getAdapter().getCount());
		main.findViewById(R.id.btnFILTER).performClick();
		assertTrue(AppStart.runUntil(() -> ids(list).equals(Arrays.asList("filter_mint")), 5000));
		main.findViewById(R.id.btnSTICKER).performClick();
		assertTrue(AppStart.runUntil(() -> ids(list).equals(Arrays.asList("sticker_stars")), 5000));
		AppStart.screenshot(main, "46_store_sticker");

		// The collage's "more" button.
		main.findViewById(R.id.left_button).performClick();
		// left_button opens the drawer here; row 2 is the collage.
		AppStart.run(500);
		main.drawerList.performItemClick(main.drawerList.getChildAt(2), 2, 2);
		AppStart.run(500);
		ActivityController<MainActivity> mainScreen = AppStart.mainController();
		// Entering the collage first asks the package registry, which is played through before the
		// "more" tap.
		next(mainScreen, KiwiPkgPrefActivity.class, null);
		main.getWindow().getDecorView().findViewWithTag("more").performClick();
		assertTrue(AppStart.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
		// open() does not pause the starter, so the main screen is paused here by hand.
		mainScreen.pause();
		ActivityController<Activity> store = open(main);
		ListView frames = store.get().findViewById(R.id.listViewStore);
		assertTrue(AppStart.runUntil(() -> ids(frames).equals(Arrays.asList("collageframe_hearts")), 5000));
		AppStart.screenshot(store.get(), "46_store_frame");
		ActivityController<Activity> detail = openRow(store.get(), frames, "collageframe_hearts");
		// The frame detail asks the registry, then billing for the price; the price tap downloads
		// the pack and registers it.
		next(detail, KiwiPkgPrefActivity.class, null);
		next(detail, BillingMainActivity.class, null);
		AppStart.screenshot(detail.get(), "47_detail_frame");
		detail.get().findViewById(R.id.llo_price).performClick();
		next(detail, DownloadManagerActivity.class, null);
		next(detail, KiwiPkgPrefActivity.class, null);
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.llo_download_ok).getVisibility());
		View dialog = detail.get().findViewById(R.id.kiwi_common_dialog_layout);
		assertTrue(AppStart.runUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000));
		detail.get().findViewById(R.id.buttonClose).performClick();
		// The detail's close button finished it; pause, stop and destroy end it as the system
		// would.
		detail.pause().stop().destroy();
		store.get().findViewById(R.id.left_button).performClick();
		assertTrue(store.get().isFinishing());
		store.pause();
		// The store is closed with left_button and its cancelled result is delivered to the main
		// screen by hand.
		shadowOf(main).receiveResult(store.getIntent(), Activity.RESULT_CANCELED, null);
		mainScreen.resume();
		store.stop().destroy();
		// On resume the collage asks the registry again and then shows the downloaded pack under
		// the tag Downloaded_collageframe_hearts.
		next(mainScreen, KiwiPkgPrefActivity.class, null);
		View pack = main.getWindow().getDecorView().findViewWithTag("Downloaded_collageframe_hearts");
		assertNotNull(pack);
		pack.performClick();
		AppStart.runUntil(() -> false, 1500);
		AppStart.screenshot(main, "48_collage_pack");
	}

	/** A free filter pack's detail, its try-on, its download and install, then the ad. */
	@Test
	public void freeDownloadInstallsThePack() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		ListView list = openStore(main);
		ActivityController<Activity> detail = openRow(main, list, "filter_mint");
		// The filter try-on: a silent download of the pack, then the package registry and the price.
		next(detail, DownloadManagerActivity.class, null);
		next(detail, KiwiPkgPrefActivity.class, null);
		next(detail, BillingMainActivity.class, null);
		AppStart.runUntil(() -> false, 2500);
		AppStart.screenshot(detail.get(), "47_detail_filter");
		// On trial in the store's catalogue, not yet the app's.
		assertNotNull(FilterManager.getStoreInstance(main).getFilterPack("filter_mint"));
		assertNull(FilterManager.getInstance(main).getFilterPack("filter_mint"));
		TextView price = detail.get().findViewById(R.id.textPrice);
		assertEquals("FREE", price.getText().toString());
		detail.get().findViewById(R.id.llo_price).performClick();
		// The callback takes a screenshot of the running download screen.
		next(detail, DownloadManagerActivity.class, d -> AppStart.screenshot(d, "48_download"));
		next(detail, KiwiPkgPrefActivity.class, null);
		View dialog = detail.get().findViewById(R.id.kiwi_common_dialog_layout);
		assertTrue(AppStart.runUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000));
		AppStart.screenshot(detail.get(), "48_download_complete");
		// Installed: unpacked where the readers look, registered, in the app's filters, ordered.
		File pack = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "filter_mint");
		assertTrue(new File(pack, "downloadDefaultFilter.json").isFile());
		// The installed pack's list holds two filters.
		assertEquals(2, FilterManager.getInstance(main).getFilterPack("filter_mint").filters.size());
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.llo_download_ok).getVisibility());
		// The server records the order, including its pkg_id.
		assertEquals("filter_mint", AppStart.server().orders().get(0).getString("pkg_id"));
		// Closing the completion dialog after a free download opens the interstitial, which
		// finishes itself.
		detail.get().findViewById(R.id.common_dlg_button).performClick();
		Activity ad = next(detail, InterstitialActivity.class, a -> AppStart.screenshot(a, "50_interstitial"));
		assertTrue(ad.isFinishing());
	}

	/** A paid pack is not bought while billing answers unpaid; once paid (the test's call) it is ordered and installed. */
	@Test
	public void paidPackNeedsThePurchase() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		ListView list = openStore(main);
		// The sticker tab, whose only pack is a paid one.
		main.findViewById(R.id.btnSTICKER).performClick();
		AppStart.runUntil(() -> list.getAdapter().getCount() > 0, 5000);
		ActivityController<Activity> detail = openRow(main, list, "sticker_stars");
		next(detail, KiwiPkgPrefActivity.class, null);
		next(detail, BillingMainActivity.class, null);
		TextView price = detail.get().findViewById(R.id.textPrice);
		assertEquals("$0.99", price.getText().toString());
		AppStart.screenshot(detail.get(), "49_detail_paid");
		detail.get().findViewById(R.id.llo_price).performClick();
		// Billing answers unpaid, so the purchase ends with purchase_cancel_msg.
		next(detail, BillingMainActivity.class, null);
		TextView message = detail.get().findViewById(R.id.common_dlg_text_contents);
		assertEquals(main.getString(R.string.purchase_cancel_msg), message.getText().toString());
		AppStart.screenshot(detail.get(), "49_purchase_cancelled");
		File pack = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sticker_stars");
		// After the cancel: nothing started, no order recorded, no pack folder.
		assertNull(shadowOf(detail.get()).peekNextStartedActivity());
		assertTrue(AppStart.server().orders().isEmpty());
		assertTrue(!pack.exists());

		detail.get().findViewById(R.id.common_dlg_button).performClick();
		// From here billing answers paid for sticker_stars.
		BillingHelper.setPaidForTest("sticker_stars");
		detail.get().findViewById(R.id.llo_price).performClick();
		next(detail, BillingMainActivity.class, null);
		next(detail, DownloadManagerActivity.class, null);
		next(detail, KiwiPkgPrefActivity.class, null);
		// The order is sent after the install, so the test waits up to 5 s for it.
		assertTrue(AppStart.runUntil(() -> !AppStart.server().orders().isEmpty(), 5000));
		// Lets the dialog text change to download_complete before it is read.
		AppStart.runUntil(() -> false, 300);
		assertEquals(main.getString(R.string.download_complete), message.getText().toString());
		assertEquals("$0.99", AppStart.server().orders().get(0).getString("pkg_price"));
		// The archive's image is unpacked under the pack's folder.
		assertTrue(new File(pack, "0.image/1.png").isFile());
		detail.get().findViewById(R.id.common_dlg_button).performClick();
		AppStart.runUntil(() -> false, 300);
		// Closing the dialog after a paid pack starts nothing, unlike the free pack's
		// interstitial.
		assertNull(shadowOf(detail.get()).peekNextStartedActivity());
	}

	/** Opens the settings from the drawer. */
	private static ActivityController<Activity> openSettings(MainActivity main) {
		main.findViewById(R.id.drawer_image_view).performClick();
		AppStart.run(500);
		main.findViewById(R.id.btn_drawer_setting).performClick();
		// open() leaves the main screen unpaused behind the settings.
		return open(main);
	}

	/** Restore lists the owned packs only (none while billing answers unpaid) and downloads them again. */
	@Test
	public void restoreListsOwnedPacks() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		ActivityController<Activity> settings = openSettings(main);
		settings.get().findViewById(R.id.restore_layout).performClick();
		// Restore asks billing for owned packs; while unpaid there are none and the empty layout
		// shows.
		next(settings, BillingMainActivity.class, null);
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.restore_purchase_empty_layout).getVisibility());
		AppStart.screenshot(settings.get(), "51_restore_none");
		settings.get().findViewById(R.id.restore_purchase_empty_button).performClick();

		BillingHelper.setPaidForTest("sticker_stars");
		settings.get().findViewById(R.id.restore_layout).performClick();
		next(settings, BillingMainActivity.class, null);
		// With a paid pack the settings screen starts the purchase list.
		assertTrue(AppStart.runUntil(() -> shadowOf(settings.get()).peekNextStartedActivity() != null, 5000));
		ActivityController<Activity> purchases = open(settings.get());
		// The list asks billing, then the registry, which marks packs already installed.
		next(purchases, BillingMainActivity.class, null);
		next(purchases, KiwiPkgPrefActivity.class, null);
		ListView list = purchases.get().findViewById(R.id.purchase_list_view);
		// One owned pack gives one row.
		assertTrue(AppStart.runUntil(() -> list.getChildCount() == 1, 5000));
		AppStart.runUntil(() -> false, 500);
		AppStart.screenshot(purchases.get(), "51_purchase_list");
		View row = list.getChildAt(0);
		assertEquals("Stars", ((TextView) row.findViewById(R.id.purchase_list_item_title_text_view)).getText().toString());
		row.findViewById(R.id.purchase_list_item_down_btn).performClick();
		next(purchases, DownloadManagerActivity.class, null);
		next(purchases, KiwiPkgPrefActivity.class, null);
		AppStart.runUntil(() -> false, 300);
		AppStart.screenshot(purchases.get(), "51_purchase_list_installed");
		// After the install the row's download button is disabled.
		assertTrue(!list.getChildAt(0).findViewById(R.id.purchase_list_item_down_btn).isEnabled());
		File pack = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sticker_stars");
		assertTrue(new File(pack, "0.image/1.png").isFile());
	}

	/** Remove ads asks to buy, and with billing unpaid the ads stay. */
	@Test
	public void removeAdsNeedsThePurchase() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		ActivityController<Activity> settings = openSettings(main);
		settings.get().findViewById(R.id.remove_ad_layout).performClick();
		next(settings, BillingMainActivity.class, null);
		AppStart.screenshot(settings.get(), "52_remove_ads_confirm");
		settings.get().findViewById(R.id.common_dlg_button).performClick();
		next(settings, BillingMainActivity.class, null);
		assertEquals(main.getString(R.string.purchase_cancel_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.ad_remove_go), ((TextView) settings.get().findViewById(R.id.remove_ad_text)).getText().toString());
	}

	/** A copy of the server's data folder that a test may break. */
	private File serverData() throws IOException {
		// The named folder "server-data" can be made once per test, since TemporaryFolder fails on
		// an existing name.
		File copy = temp.newFolder("server-data");
		Path from = new File("stubs/server-data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// The walk's first entry is the source folder, which resolves to the copy's root;
				// REPLACE_EXISTING lets that empty folder be replaced rather than fail.
				Files.copy(file, copy.toPath().resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return copy;
	}

	/**
	 * Server errors: a detail the server fails shows the error dialog; a list it fails with 500
	 * shows none (the store's rule) and stays empty; an unreachable server shows the dialog, and
	 * Back then goes to the previous section.
	 */
	@Test
	public void serverErrorsShowTheErrorDialog() throws Exception {
		File data = serverData();
		AppStart.startServer(data);
		MainActivity main = AppStart.launch();
		ListView list = openStore(main);
		// Broken after the list loaded, so only the later detail request fails.
		Files.write(new File(data, "store/catalog.json").toPath(), "{".getBytes());
		ActivityController<Activity> detail = openRow(main, list, "filter_mint");
		View detailDialog = detail.get().findViewById(R.id.kiwi_common_dialog_layout);
		assertTrue(AppStart.runUntil(() -> detailDialog.getVisibility() == View.VISIBLE, 5000));
		assertEquals(main.getString(R.string.network_request_fail_title),
				((TextView) detail.get().findViewById(R.id.common_dlg_text_contents)).getText().toString());
		AppStart.screenshot(detail.get(), "46_detail_server_error");
		detail.get().findViewById(R.id.buttonClose).performClick();
		// The detail was finished by its close button and is ended as the system would.
		detail.pause().stop().destroy();

		View dialog = main.findViewById(R.id.kiwi_common_dialog_layout);
		// The last dialog so far; a new, closed one shows the filter page request ran.
		Dialog featured = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.btnFILTER).performClick();
		assertTrue(AppStart.runUntil(() -> ShadowDialog.getLatestDialog() != featured && !ShadowDialog.getLatestDialog().isShowing(), 5000));
		// The failed page leaves the list empty with no error dialog.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, dialog.getVisibility());

		// With the server stopped the request cannot connect, and the store shows the error
		// dialog.
		AppStart.stopServer();
		main.findViewById(R.id.btnFRAME).performClick();
		assertTrue(AppStart.runUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000));
		assertEquals(main.getString(R.string.network_request_fail_title),
				((TextView) main.findViewById(R.id.common_dlg_text_contents)).getText().toString());
		AppStart.screenshot(main, "46_store_unreachable");
		// Back leaves the store for the previous section, the camera.
		main.onBackPressed();
		AppStart.run(300);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CameraFragment);

		// Home while a page loads, and the system then closes the screen: the progress goes with
		// it, and the late error finds no store to show on.
		main.drawerList.performItemClick(main.drawerList.getChildAt(3), 3, 3);
		// Runs the fragment swap now so the store's loading dialog is already showing.
		main.getFragmentManager().executePendingTransactions();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The main screen is torn down while the page loads; its progress dialog closes with it.
		AppStart.mainController().pause().stop().destroy();
		assertFalse(loading.isShowing());
		// Gives the late error 1.5 s to arrive with no store left to show it.
		AppStart.run(1500);
	}

	/**
	 * A broken archive installs nothing: the filter try-on's silent download closes the detail,
	 * and a collage pack's download leaves its price button for a retry.
	 */
	@Test
	public void brokenArchiveInstallsNothing() throws Exception {
		File data = serverData();
		// Both packs' archives are replaced with bytes that are not a zip.
		Files.write(new File(data, "store/packs/filter_mint.zip").toPath(), "not a zip".getBytes());
		Files.write(new File(data, "store/packs/collageframe_hearts.zip").toPath(), "not a zip".getBytes());
		AppStart.startServer(data);
		MainActivity main = AppStart.launch();
		ListView list = openStore(main);
		ActivityController<Activity> detail = openRow(main, list, "filter_mint");
		next(detail, DownloadManagerActivity.class, null);
		// The failed silent download closes the filter detail within 3 s.
		assertTrue(AppStart.runUntil(detail.get()::isFinishing, 3000));
		// Nothing reached the store's catalogue.
		assertNull(FilterManager.getStoreInstance(main).getFilterPack("filter_mint"));
		detail.pause().stop().destroy();

		ActivityController<Activity> frame = openRow(main, list, "collageframe_hearts");
		next(frame, KiwiPkgPrefActivity.class, null);
		next(frame, BillingMainActivity.class, null);
		frame.get().findViewById(R.id.llo_price).performClick();
		next(frame, DownloadManagerActivity.class, null);
		AppStart.runUntil(() -> false, 500);
		AppStart.screenshot(frame.get(), "48_broken_archive");
		// After the failed download: nothing started, price button still enabled for a retry, no
		// dialog shown.
		assertNull(shadowOf(frame.get()).peekNextStartedActivity());
		assertTrue(frame.get().findViewById(R.id.llo_price).isEnabled());
		assertEquals(View.GONE, frame.get().findViewById(R.id.kiwi_common_dialog_layout).getVisibility());
		File downloads = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// The pack's folder exists but holds no files.
		assertEquals(0, new File(downloads, "collageframe_hearts").list().length);
	}
}
