package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.inapp.billing.service.util.BillingHelper;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.kiwicam.activity.InterstitialActivity;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.StoreFragment;
import com.obrara.kiwicam.store.StoreItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Consumer;

/** Jobs 46-52: the store's lists and details, downloads, purchases, restore and ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.DownloadManagerShadow.class)
public class StoreJobsTest {
	@After
	public void tearDown() {
		AppStart.stopServer();
		BillingHelper.setPaidForTest();
	}

	/** Opens the store with the drawer's fourth item and waits for its first page. */
	private static ListView openStore(MainActivity main) {
		main.findViewById(R.id.drawer_image_view).performClick();
		AppStart.run(500);
		main.drawerList.performItemClick(main.drawerList.getChildAt(3), 3, 3);
		assertTrue(AppStart.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof StoreFragment, 3000));
		Fragment store = main.getFragmentManager().findFragmentById(R.id.content_frame);
		ListView list = (ListView) store.getView().findViewById(R.id.listViewStore);
		AppStart.runUntil(() -> list.getAdapter().getCount() > 0, 5000);
		return list;
	}

	/** Taps the list's row of the pack (once its image is in) and opens the screen it starts. */
	private static ActivityController<Activity> openRow(Activity from, ListView list, String pkgId) {
		assertTrue(AppStart.runUntil(() -> row(list, pkgId) != null && row(list, pkgId).getTag() instanceof StoreItem, 5000));
		row(list, pkgId).performClick();
		return open(from);
	}

	private static View row(ListView list, String pkgId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View image = list.getChildAt(i).findViewById(R.id.imgBg);
			Object tag = image.getTag();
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		try {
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
	@SuppressWarnings("unchecked")
	private static Activity next(ActivityController<? extends Activity> screen, Class<? extends Activity> expected, Consumer<Activity> user) {
		Activity from = screen.get();
		assertTrue(expected.getSimpleName(), AppStart.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
		ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		boolean withResult = forResult != null && forResult.intent.filterEquals(intent);
		if (withResult) {
			shadowOf(from).getNextStartedActivityForResult();
		}
		screen.pause();
		ActivityController<? extends Activity> child = Robolectric.buildActivity(expected, intent).setup();
		if (user != null) {
			user.accept(child.get());
		}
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

	/** Job 46: the store's tabs list the server's packs of their kind, page by page. */
	@Test
	public void storeTabsListTheServersPacks() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		ListView list = openStore(main);
		AppStart.runUntil(() -> false, 1500);
		AppStart.screenshot(main, "46_store_featured");
		assertEquals(3, list.getAdapter().getCount());
	}

	/** Jobs 47, 48 and 50: a free filter pack's detail, its try-on, its download and install, then the ad. */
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
		AppStart.runUntil(() -> false, 1000);
		AppStart.screenshot(detail.get(), "47_detail_filter");
		// On trial in the store's catalogue, not yet the app's.
		assertNotNull(FilterManager.getStoreInstance(main).getFilterPack("filter_mint"));
		assertNull(FilterManager.getInstance(main).getFilterPack("filter_mint"));
		TextView price = detail.get().findViewById(R.id.textPrice);
		assertEquals("FREE", price.getText().toString());
		detail.get().findViewById(R.id.llo_price).performClick();
		next(detail, DownloadManagerActivity.class, d -> AppStart.screenshot(d, "48_download"));
		next(detail, KiwiPkgPrefActivity.class, null);
		View dialog = detail.get().findViewById(R.id.kiwi_common_dialog_layout);
		assertTrue(AppStart.runUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000));
		AppStart.screenshot(detail.get(), "48_download_complete");
		// Installed: unpacked where the readers look, registered, in the app's filters, ordered.
		File pack = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "filter_mint");
		assertTrue(new File(pack, "downloadDefaultFilter.json").isFile());
		assertEquals(2, FilterManager.getInstance(main).getFilterPack("filter_mint").filters.size());
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.llo_download_ok).getVisibility());
		assertEquals("filter_mint", AppStart.server().orders().get(0).getString("pkg_id"));
		detail.get().findViewById(R.id.common_dlg_button).performClick();
		Activity ad = next(detail, InterstitialActivity.class, a -> AppStart.screenshot(a, "50_interstitial"));
		assertTrue(ad.isFinishing());
	}

	/** Job 49: a paid pack is not bought while billing answers unpaid; once paid (the test's call) it is ordered and installed. */
	@Test
	public void paidPackNeedsThePurchase() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		ListView list = openStore(main);
		main.findViewById(R.id.btnSTICKER).performClick();
		AppStart.runUntil(() -> list.getAdapter().getCount() > 0, 5000);
		ActivityController<Activity> detail = openRow(main, list, "sticker_stars");
		next(detail, KiwiPkgPrefActivity.class, null);
		next(detail, BillingMainActivity.class, null);
		TextView price = detail.get().findViewById(R.id.textPrice);
		assertEquals("$0.99", price.getText().toString());
		AppStart.screenshot(detail.get(), "49_detail_paid");
		detail.get().findViewById(R.id.llo_price).performClick();
		next(detail, BillingMainActivity.class, null);
		TextView message = detail.get().findViewById(R.id.common_dlg_text_contents);
		assertEquals(main.getString(R.string.purchase_cancel_msg), message.getText().toString());
		AppStart.screenshot(detail.get(), "49_purchase_cancelled");
		File pack = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sticker_stars");
		assertNull(shadowOf(detail.get()).peekNextStartedActivity());
		assertTrue(AppStart.server().orders().isEmpty());
		assertTrue(!pack.exists());

		detail.get().findViewById(R.id.common_dlg_button).performClick();
		BillingHelper.setPaidForTest("sticker_stars");
		detail.get().findViewById(R.id.llo_price).performClick();
		next(detail, BillingMainActivity.class, null);
		next(detail, DownloadManagerActivity.class, null);
		next(detail, KiwiPkgPrefActivity.class, null);
		assertTrue(AppStart.runUntil(() -> !AppStart.server().orders().isEmpty(), 5000));
		AppStart.runUntil(() -> false, 300);
		assertEquals(main.getString(R.string.download_complete), message.getText().toString());
		assertEquals("$0.99", AppStart.server().orders().get(0).getString("pkg_price"));
		assertTrue(new File(pack, "0.image/1.png").isFile());
		detail.get().findViewById(R.id.common_dlg_button).performClick();
		AppStart.runUntil(() -> false, 300);
		assertNull(shadowOf(detail.get()).peekNextStartedActivity());
	}

	/** Opens the settings from the drawer. */
	private static ActivityController<Activity> openSettings(MainActivity main) {
		main.findViewById(R.id.drawer_image_view).performClick();
		AppStart.run(500);
		main.findViewById(R.id.btn_drawer_setting).performClick();
		return open(main);
	}

	/** Job 51: restore lists the owned packs only (none while billing answers unpaid) and downloads them again. */
	@Test
	public void restoreListsOwnedPacks() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		ActivityController<Activity> settings = openSettings(main);
		settings.get().findViewById(R.id.restore_layout).performClick();
		next(settings, BillingMainActivity.class, null);
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.restore_purchase_empty_layout).getVisibility());
		AppStart.screenshot(settings.get(), "51_restore_none");
		settings.get().findViewById(R.id.restore_purchase_empty_button).performClick();

		BillingHelper.setPaidForTest("sticker_stars");
		settings.get().findViewById(R.id.restore_layout).performClick();
		next(settings, BillingMainActivity.class, null);
		assertTrue(AppStart.runUntil(() -> shadowOf(settings.get()).peekNextStartedActivity() != null, 5000));
		ActivityController<Activity> purchases = open(settings.get());
		next(purchases, BillingMainActivity.class, null);
		next(purchases, KiwiPkgPrefActivity.class, null);
		ListView list = purchases.get().findViewById(R.id.purchase_list_view);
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
		assertTrue(!list.getChildAt(0).findViewById(R.id.purchase_list_item_down_btn).isEnabled());
		File pack = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sticker_stars");
		assertTrue(new File(pack, "0.image/1.png").isFile());
	}

	/** Job 52: remove ads asks to buy, and with billing unpaid the ads stay. */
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
}
