/*
 * Robolectric tests that drive the app's gallery, collage photo picker and photo preview against
 * real JPEG files written to storage and registered with the media store. Each test first creates
 * its photos with photo or cameraPhotos, then starts the server and launches MainActivity through
 * AppStart, and tearDown stops the server afterwards. Helpers collect the visible, clickable
 * thumbnail cells and read each cell's photo path from its tag. Other helpers sample the drawn
 * centre colour of a view, open drawer sections, and fake-drag the preview's ViewPager until it
 * settles. Every photo's time is set relative to TAKEN, so each test knows the newest-first order
 * it should see.
 */
package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrara.kiwicam.activity.CollageEditActivity;
import com.obrara.kiwicam.activity.CollageStyleFragment;
import com.obrara.kiwicam.activity.EditActivity;
import com.obrara.kiwicam.activity.GalleryFragment;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.PreviewActivity;
import com.obrara.kiwicam.file.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gallery, picking photos for a collage, swiping through the camera's photos, deleting one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
	/**
	 * Base modification time for every test photo; cameraPhotos dates p0 at TAKEN, p1 one minute
	 * earlier, p2 two minutes earlier, so list index 0 is always the newest.
	 */
	private static final long TAKEN = 1_300_000_000_000L;

	@After
	public void tearDown() {
		// Each test calls startServer before launching, so the server is stopped after every test,
		// including failed ones.
		AppStart.stopServer();
	}

	/** A photo as a device holds it: a JPEG in the folder, handed to the media scanner as FileManager does. */
	private static File photo(File folder, String name, int color, long taken) throws IOException {
		// The camera folder or the sibling Trip folder may not exist yet, and the FileOutputStream
		// below needs its folder in place.
		folder.mkdirs();
		// A solid 120x160 image in one colour, so a later check can recognise the photo by any
		// pixel, such as the centre one the editor test samples.
		Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Set after writing, because writing the file would otherwise leave the current time; the
		// gallery tests expect the order of these times.
		file.setLastModified(taken);
		// Registers the file with the media store, which is what inMediaStore queries and what the
		// gallery and preview are expected to list.
		FileManager.getInstance(RuntimeEnvironment.getApplication()).scanMediaFile(file.getPath());
		return file;
	}

	/** Photos in the camera's folder (/sdcard/KiwiCamera), the first one the newest. */
	private static List<File> cameraPhotos(int count) throws IOException {
		List<File> files = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Colours and times step with i: i=0 gives rgb(200,0,120) at TAKEN, i=1 gives
			// rgb(160,60,120) at TAKEN-60000, and i=4 gives rgb(40,240,120) at TAKEN-240000.
			files.add(photo(new File(FileManager.sMhkPath), "p" + i + ".jpg", Color.rgb(200 - 40 * i, 60 * i, 120), TAKEN - i * 60_000L));
		}
		return files;
	}

	private static boolean inMediaStore(File file) {
		// Matches on the exact file path in the DATA column; try-with-resources closes the cursor
		// whichever way the count check ends.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?", new String[] { file.getPath() }, null)) {
			return cursor.getCount() == 1;
		}
	}

	/** The loaded (clickable) photo cells of a gallery list, in order. */
	private static List<View> thumbnails(View list) {
		// A gallery row holds up to three cells; requiring shown and clickable cells means the
		// count only reaches the expected number once the thumbnails have loaded.
		return AppStart.find(list, v -> (v.getId() == R.id.imageItem1 || v.getId() == R.id.imageItem2 || v.getId() == R.id.imageItem3)
				&& v.isShown() && v.isClickable());
	}

	private static String path(View thumbnail) {
		// The cell's tag carries the photo's full path in iconName, which the tests compare with
		// the File paths they created.
		return ((CollageStyleFragment.CollageItemInfo) thumbnail.getTag()).iconName;
	}

	/** The colour at the middle of a view as drawn. */
	private static int middle(View view) {
		// The view must already be laid out: a zero width or height would make createBitmap throw,
		// which is why the editor check tests getWidth first.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/** Opens the drawer item's section in the main screen. */
	private static void drawerItem(MainActivity main, int position, Class<? extends Fragment> section) {
		ListView drawer = main.drawerList;
		// The drawer list's child index doubles as the item id; index 1 opens the gallery and
		// index 2 the collage styles in these tests.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		assertTrue(AppStart.runUntil(() -> section.isInstance(main.getFragmentManager().findFragmentById(R.id.content_frame)), 3000));
	}

	/** The camera's thumbnail of the last photo opens the preview; returns it once loaded. */
	private static PreviewActivity openPreview(MainActivity main, String title) {
		View thumbnail = main.findViewById(R.id.preview_image_view);
		// Clicks only after the thumbnail's tag reads "true", the state this helper waits for
		// before opening the preview.
		assertTrue(AppStart.runUntil(() -> "true".equals(thumbnail.getTag()), 5000));
		thumbnail.performClick();
		// The click only records the intent; getNextStartedActivity consumes it, and the
		// PreviewActivity is then built and set up from it by hand.
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView titleText = preview.findViewById(R.id.title_text);
		// The title shows the position as "n/N", so waiting for the expected text also waits for
		// the photo list to load.
		assertTrue(AppStart.runUntil(() -> titleText.getText().toString().equals(title), 5000));
		return preview;
	}

	/** A swipe to the next photo, which then settles. */
	private static void swipe(PreviewActivity preview, String title) {
		ViewPager pager = preview.findViewById(R.id.preview_list);
		// A one-element array so the anonymous listener can store the latest scroll state for the
		// polling lambda to read.
		int[] state = { -1 };
		ViewPager.SimpleOnPageChangeListener watcher = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int newState) {
				state[0] = newState;
			}
		};
		pager.addOnPageChangeListener(watcher);
		pager.beginFakeDrag();
		// A negative offset drags the content left, toward the next page, by 70% of the pager's
		// width before the drag is released.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		// computeScroll: the settling step of each frame, which nothing draws here.
		assertTrue(AppStart.runUntil(() -> {
			pager.computeScroll();
			return state[0] == ViewPager.SCROLL_STATE_IDLE;
		}, 3000));
		// Each swipe adds its own watcher, so this one is removed to keep it from seeing later
		// swipes.
		pager.removeOnPageChangeListener(watcher);
		// Only checked once the pager is idle; swiping past the last photo brings back the first,
		// as "3/3" to "1/3" shows.
		assertEquals(title, ((TextView) preview.findViewById(R.id.title_text)).getText().toString());
	}

	/** All photos newest first, then by album; a tap opens the editor on the photo, a vanished file only says so. */
	@Test
	public void galleryShowsPhotosByAlbumAndOpensTheEditor() throws Exception {
		File camera = new File(FileManager.sMhkPath);
		// Times put the photos in the order newest (TAKEN), trip (TAKEN-100000), old
		// (TAKEN-200000), across two folders.
		File old = photo(camera, "a.jpg", Color.RED, TAKEN - 200_000L);
		File newest = photo(camera, "b.jpg", Color.BLUE, TAKEN);
		// Trip is a sibling of the camera folder, so it forms a second album holding one photo.
		File trip = photo(new File(new File(FileManager.sMhkPath).getParentFile(), "Trip"), "c.jpg", Color.GREEN, TAKEN - 100_000L);
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		drawerItem(main, 1, GalleryFragment.class);
		View recent = main.findViewById(R.id.collage_image_gallery_list_all);
		assertTrue(AppStart.runUntil(() -> thumbnails(recent).size() == 3, 5000));
		assertEquals(Arrays.asList(newest.getPath(), trip.getPath(), old.getPath()), thumbnails(recent).stream().map(GalleryJobsTest::path).toList());
		AppStart.screenshot(main, "28_gallery_recent");

		// The right button switches from the recent list to the album list; pressed again later,
		// it switches back.
		main.findViewById(R.id.right_button).performClick();
		ExpandableListView albums = main.findViewById(R.id.collage_image_gallery_list_group);
		assertTrue(AppStart.runUntil(() -> albums.isShown() && albums.getChildCount() == 2, 5000));
		// Album headers read "name\n(count)": the camera folder holds a.jpg and b.jpg, and Trip
		// holds c.jpg.
		assertEquals("KiwiCamera\n(2)", ((TextView) ((ViewGroup) albums.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("Trip\n(1)", ((TextView) ((ViewGroup) albums.getChildAt(1)).getChildAt(0)).getText().toString());
		// Expanding the first album shows only its two photos, still newest first.
		albums.performItemClick(albums.getChildAt(0), 0, albums.getItemIdAtPosition(0));
		assertTrue(AppStart.runUntil(() -> thumbnails(albums).size() == 2, 5000));
		assertEquals(Arrays.asList(newest.getPath(), old.getPath()), thumbnails(albums).stream().map(GalleryJobsTest::path).toList());
		AppStart.screenshot(main, "28_gallery_albums");

		main.findViewById(R.id.right_button).performClick();
		assertTrue(AppStart.runUntil(() -> recent.isShown() && thumbnails(recent).size() == 3, 5000));
		// The file goes without a media rescan, so its cell stays in the list and the tap must
		// detect the missing file itself, showing a toast and starting nothing.
		old.delete();
		thumbnails(recent).get(2).performClick();
		assertEquals(main.getString(R.string.collage_gallery_photo_not_exist_toast), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());

		thumbnails(recent).get(0).performClick();
		// peek leaves the intent in place so AppStart.follow can still start the editor from it.
		Intent edit = shadowOf(main).peekNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(newest.getPath(), edit.getStringExtra("ORIGINAL_PICTURE"));
		Activity editor = AppStart.follow(main, null);
		View photo = editor.findViewById(R.id.crop_image_view);
		// b.jpg is pure blue, so a strong blue and weak red at the centre show the photo itself
		// was decoded and drawn.
		assertTrue(AppStart.runUntil(() -> photo.getWidth() > 0 && Color.blue(middle(photo)) > 200 && Color.red(middle(photo)) < 60, 5000));
		AppStart.screenshot(editor, "28_gallery_editor");
	}

	/** The collage's gallery takes as many photos as the style has frames, no more; x drops one; OK returns them. */
	@Test
	public void pickingPhotosForACollageReturnsThem() throws Exception {
		List<File> files = cameraPhotos(5);
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		drawerItem(main, 2, CollageStyleFragment.class);
		List<View> styles = new ArrayList<>();
		assertTrue(AppStart.runUntil(() -> {
			styles.clear();
			// Collage style cells are the shown views tagged with an IntPair; the list is rebuilt
			// on each poll until four are present.
			styles.addAll(AppStart.find(main.getWindow().getDecorView(), v -> v.getTag() instanceof CollageStyleFragment.IntPair && v.isShown()));
			return styles.size() == 4;
		}, 5000));
		// The fourth style is the one this test picks; the limit below is reached at four photos.
		styles.get(3).performClick();
		CollageEditActivity collage = Robolectric.buildActivity(CollageEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Follows every activity the collage starts on opening until none is left, so the gallery
		// button below starts the next one.
		while (shadowOf(collage).peekNextStartedActivity() != null) {
			AppStart.follow(collage, null);
		}
		collage.findViewById(R.id.imageGalleryBtn).performClick();
		Activity gallery = AppStart.follow(collage, picker -> {
			View list = picker.findViewById(R.id.collage_image_gallery_list_all);
			TextView count = picker.findViewById(R.id.textSelectedCount);
			View ok = picker.findViewById(R.id.photo_selected_info_layout);
			assertTrue(AppStart.runUntil(() -> thumbnails(list).size() == 5, 5000));
			AppStart.screenshot(picker, "29_gallery_pick");
			// All five thumbnails are tapped; the fifth passes the limit, so the limit toast shows
			// and the count stays at 4.
			for (View thumbnail : thumbnails(list)) {
				thumbnail.performClick();
			}
			assertEquals(picker.getString(R.string.collage_gallery_limit_toast), ShadowToast.getTextOfLatestToast());
			assertEquals("4", count.getText().toString());
			assertTrue(ok.isEnabled());
			AppStart.screenshot(picker, "29_gallery_picked");

			List<View> removeButtons = AppStart.find(picker.findViewById(R.id.collage_image_gallery_scroll_view), v -> v.getId() == R.id.image_scroll_view_delete);
			// Removing the second selected photo (p1) drops the count to 3, which disables OK, so
			// the OK click below leaves the picker open.
			removeButtons.get(1).performClick();
			assertEquals("3", count.getText().toString());
			assertFalse(ok.isEnabled());
			ok.performClick();
			assertFalse(picker.isFinishing());
			// Picking p4 restores four; the result keeps p0, p2 and p3 in their order and adds p4
			// at the end.
			thumbnails(list).get(4).performClick();
			assertEquals("4", count.getText().toString());
			ok.performClick();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		Intent result = shadowOf(gallery).getResultIntent();
		assertEquals(Arrays.asList(files.get(0).getPath(), files.get(2).getPath(), files.get(3).getPath(), files.get(4).getPath()),
				result.getStringArrayListExtra("SELECTED_IAMGE_FILES"));
		assertTrue(result.getBooleanExtra("IS_FROM_BOTTOM_GALLERY_BTN", false));
		AppStart.screenshot(collage, "29_collage_filled");

		// Opened again, the gallery starts from the collage's photos; its x closes it without a pick.
		collage.findViewById(R.id.imageGalleryBtn).performClick();
		Activity again = AppStart.follow(collage, picker -> {
			// Reopened, the picker starts with the collage's four photos already selected, each
			// with its own remove button.
			List<View> removeButtons = AppStart.find(picker.findViewById(R.id.collage_image_gallery_scroll_view), v -> v.getId() == R.id.image_scroll_view_delete);
			assertEquals(4, removeButtons.size());
			assertEquals("4", ((TextView) picker.findViewById(R.id.textSelectedCount)).getText().toString());
			assertTrue(picker.findViewById(R.id.photo_selected_info_layout).isEnabled());
			picker.findViewById(R.id.left_button).performClick();
		});
		// The left button closes the picker without setting RESULT_OK, so no pick is returned.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	/** The camera's thumbnail opens its photos, newest first, "n/N", swiping on past the last; edit opens the one shown. */
	@Test
	public void previewSwipesThroughTheCameraPhotos() throws Exception {
		List<File> files = cameraPhotos(3);
		// This Trip photo is newer than every camera photo, yet the preview still counts 3, so the
		// preview covers only the camera folder.
		photo(new File(new File(FileManager.sMhkPath).getParentFile(), "Trip"), "c.jpg", Color.GREEN, TAKEN + 1000);
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		AppStart.screenshot(main, "30_camera_thumbnail");
		PreviewActivity preview = openPreview(main, "1/3");
		AppStart.screenshot(preview, "30_preview");
		swipe(preview, "2/3");
		AppStart.screenshot(preview, "30_preview_swiped");
		swipe(preview, "3/3");
		swipe(preview, "1/3");
		// The right button opens the editor on the shown photo; after the wrap-around swipe that
		// is p0 again.
		preview.findViewById(R.id.right_button).performClick();
		Intent edit = shadowOf(preview).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(files.get(0).getPath(), edit.getStringExtra("ORIGINAL_PICTURE"));
		preview.findViewById(R.id.left_button).performClick();
		assertTrue(preview.isFinishing());
	}

	/** Delete asks first; cancel keeps the photo, OK drops its media row and its file; the last one closes the preview. */
	@Test
	public void deleteRemovesTheRowAndTheFileAndCancelKeepsBoth() throws Exception {
		List<File> files = cameraPhotos(2);
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		PreviewActivity preview = openPreview(main, "1/2");
		View dialog = preview.findViewById(R.id.kiwi_common_dialog_layout);
		TextView title = preview.findViewById(R.id.title_text);
		// Swiping forward and back returns to the first photo, so the delete below acts on
		// files.get(0).
		swipe(preview, "2/2");
		swipe(preview, "1/2");
		preview.findViewById(R.id.btn_delete).performClick();
		assertTrue(dialog.isShown());
		AppStart.screenshot(preview, "31_delete_confirm");
		// The second dialog button cancels, leaving both the file and its media row.
		preview.findViewById(R.id.common_dlg_button2).performClick();
		assertFalse(dialog.isShown());
		assertTrue(files.get(0).exists() && inMediaStore(files.get(0)));

		preview.findViewById(R.id.btn_delete).performClick();
		// The first dialog button confirms; the title falling to "1/1" shows the list was reloaded
		// without the photo.
		preview.findViewById(R.id.common_dlg_button).performClick();
		assertTrue(AppStart.runUntil(() -> title.getText().toString().equals("1/1"), 5000));
		assertFalse(files.get(0).exists() || inMediaStore(files.get(0)));
		assertTrue(files.get(1).exists() && inMediaStore(files.get(1)));
		AppStart.screenshot(preview, "31_deleted");

		preview.findViewById(R.id.btn_delete).performClick();
		preview.findViewById(R.id.common_dlg_button).performClick();
		// Deleting the only remaining photo finishes the preview.
		assertTrue(AppStart.runUntil(preview::isFinishing, 5000));
		assertFalse(files.get(1).exists() || inMediaStore(files.get(1)));
	}

	/** With no photos, the camera's thumbnail and the gallery both say there are none. */
	@Test
	public void emptyGalleryShowsItsEmptyView() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		View thumbnail = main.findViewById(R.id.preview_image_view);
		// The result is ignored; this only lets 500 ms pass so the thumbnail's load has run before
		// the click.
		AppStart.runUntil(() -> false, 500);
		thumbnail.performClick();
		assertEquals(main.getString(R.string.msg_no_images), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());

		// Cleared so the check below can only match a toast the gallery shows.
		ShadowToast.reset();
		drawerItem(main, 1, GalleryFragment.class);
		assertTrue(AppStart.runUntil(() -> main.getString(R.string.msg_no_images).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(main.findViewById(R.id.collage_image_gallery_list_all).isShown());
		assertFalse(main.findViewById(R.id.collage_image_gallery_list_group).isShown());
		AppStart.screenshot(main, "28_gallery_empty");

		// Left for the collages before its load ran: the late load finds no gallery to fill.
		drawerItem(main, 2, CollageStyleFragment.class);
		List<Runnable> loads = new ArrayList<>();
		// AsyncTask work is queued in loads instead of run, so the gallery's load is held back
		// while the test leaves the gallery.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		drawerItem(main, 1, GalleryFragment.class);
		drawerItem(main, 2, CollageStyleFragment.class);
		// Restores the normal executor before the held loads run.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertFalse(loads.isEmpty());
		// The held loads run only after the collage section has replaced the gallery; the test
		// passes if they raise nothing and the collage section stays in place.
		loads.forEach(Runnable::run);
		// Lets 500 ms pass so anything the loads post is handled before the final check.
		AppStart.run(500);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CollageStyleFragment);
	}
}
