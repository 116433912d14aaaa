package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrara.device.MediaStoreProvider;
import com.obrara.kiwicam.media.MediaStoreQuery;
import com.obrara.kiwicam.store.PackageState;
import com.obrara.kiwicam.view.HorizontalListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules of the app's own parts that its jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPartsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a real 8x8 JPEG that the scan can add to the media store, and returns the file.
	 */
	private File picture(File dir, String name) throws Exception {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The media scanner's work for a picture taken at the given time. */
	private static void scan(File file, long dateTaken) {
		// The time goes on the file before the scan call, and the query test's DATE_TAKEN DESC
		// order (3000, 2000, 1000) rests on these values.
		file.setLastModified(dateTaken);
		RuntimeEnvironment.getApplication().getContentResolver().call(Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.SCAN_FILE, file.getPath(), null);
	}

	/**
	 * Each round gives background threads 10 ms of real time, then advances the main looper's
	 * clock by 20 ms so that the messages they posted, and any delayed ones, run.
	 */
	private static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void horizontalListLaysItemsLeftToRightScrollsByDragAndClicksTheItemTapped() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			names.add("item" + i);
		}
		// Fixed 40x30 params make positions predictable: before any scroll, item i starts at i*40.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
				view.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
				view.setText(getItem(position));
				return view;
			}
		};
		HorizontalListView list = new HorizontalListView(activity);
		list.setAdapter(adapter);
		final int[] clicked = {-1};
		list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
		// The window is 100 px wide with 40 px items, so items 0..2 span 0..120, the third is cut
		// at the edge, and the list has 3 children.
		activity.setContentView(list, new FrameLayout.LayoutParams(100, 30));
		idle(3);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("item" + i, ((TextView) list.getChildAt(i)).getText().toString());
			assertEquals(i * 40, list.getChildAt(i).getLeft());
		}

		// A drag of 60 px to the left, held before the finger lifts (no fling), brings items 1 to 3 into view, item 1 half hidden.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 90, 15, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 30, 15, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 30, 15, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 30, 15, 0));
		idle(3);
		assertEquals("item1", ((TextView) list.getChildAt(0)).getText().toString());
		// Each item has moved by 60: item 1 from 40 to -20 and item 3 from 120 to 60. Item 0 now
		// spans -60..-20, wholly off screen, so child 0 is item 1.
		assertEquals(-20, list.getItemView(1).getLeft());
		assertEquals(60, list.getItemView(3).getLeft());
		// New data keeps the list where it was scrolled to.
		adapter.notifyDataSetChanged();
		idle(3);
		assertEquals(-20, list.getItemView(1).getLeft());

		// A tap at x 30 falls on item 2 (20..60).
		t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 15, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 30, 15, 0));
		assertEquals(2, clicked[0]);
	}

	@Test
	public void mediaStoreQueryKeepsTheFirstRowOfEachGroupInSortOrder() throws Exception {
		AppStart.registerMediaStore();
		File a = folder.newFolder("A");
		File b = folder.newFolder("B");
		// Scanned out of time order, so only the query's sort can put b1 (3000) before a2 (2000)
		// and a1 (1000).
		scan(picture(a, "a1.jpg"), 1000L);
		scan(picture(b, "b1.jpg"), 3000L);
		scan(picture(a, "a2.jpg"), 2000L);
		String[] projection = {Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA};
		String order = Media.DATE_TAKEN + " DESC";

		try (Cursor all = MediaStoreQuery.query(RuntimeEnvironment.getApplication(), projection, null, null, order)) {
			assertEquals(3, all.getCount());
		}
		// Sorted newest first, the rows are B/b1, A/a2, A/a1. Keeping the first of each bucket
		// leaves B, then A with a2, its newer picture.
		try (Cursor grouped = MediaStoreQuery.query(RuntimeEnvironment.getApplication(), projection, null, Media.BUCKET_ID, order)) {
			assertEquals(2, grouped.getCount());
			grouped.moveToFirst();
			assertEquals("B", grouped.getString(1));
			grouped.moveToNext();
			assertEquals("A", grouped.getString(1));
			assertEquals(new File(a, "a2.jpg").getAbsolutePath(), grouped.getString(2));
		}
		// The selection narrows to bucket A before grouping, so its two pictures become one row.
		try (Cursor one = MediaStoreQuery.query(RuntimeEnvironment.getApplication(), projection,
				Media.BUCKET_DISPLAY_NAME + "= 'A'", Media.BUCKET_ID, order)) {
			assertEquals(1, one.getCount());
		}
	}

	/**
	 * Points the request at KiwiPkgPrefActivity, sets it up, and idles five rounds. It then
	 * requires that the screen has finished with RESULT_OK, and returns its result Intent.
	 */
	private static Intent registry(Intent request) throws InterruptedException {
		request.setClass(RuntimeEnvironment.getApplication(), KiwiPkgPrefActivity.class);
		KiwiPkgPrefActivity activity = Robolectric.buildActivity(KiwiPkgPrefActivity.class, request).setup().get();
		idle(5);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void packageRegistryKeepsAddedPackagesAndGivesThemBackByType() throws Exception {
		// A single purchase (StoreDetailActivity), then a pack of two (ADD_PACKAGES).
		Intent result = registry(new Intent().putExtra("req", "ADD_PACKAGE").putExtra("package", "frame").putExtra("package_id", "12"));
		assertEquals(Arrays.asList("12"), result.getSerializableExtra("package_list"));
		ArrayList<PackageState> pack = new ArrayList<PackageState>();
		// Each state's price field holds the type the GET requests below find it under: 7 sticker,
		// 8 and 12 frame. This holds even though the pack's package extra says sticker.
		for (String[] item : new String[][]{{"7", "sticker"}, {"8", "frame"}, {"12", "frame"}}) {
			PackageState state = new PackageState(item[0], "", "", true);
			state.setPrice(item[1]);
			pack.add(state);
		}
		result = registry(new Intent().putExtra("req", "ADD_PACKAGES").putExtra("package", "sticker").putExtra("package_list", pack));
		assertEquals(Arrays.asList("7", "8", "12"), result.getSerializableExtra("package_list"));

		result = registry(new Intent().putExtra("req", "GET_PACKAGE").putExtra("package", "frame")
				.putExtra("package_except", new ArrayList<String>()));
		// 12 comes before 8, matching the order of their first adding, and appears once even
		// though it was added twice.
		assertEquals(Arrays.asList("12", "8"), result.getSerializableExtra("package_list"));
		result = registry(new Intent().putExtra("req", "GET_PACKAGE").putExtra("package", "sticker")
				.putExtra("package_except", new ArrayList<String>(Arrays.asList("7"))));
		assertEquals(Arrays.asList(), result.getSerializableExtra("package_list"));
		result = registry(new Intent().putExtra("req", "GET_PACKAGE_ALL"));
		// Each id appears once. Only 12, added through ADD_PACKAGE, is in the single purchase
		// list.
		assertEquals(Arrays.asList("12", "7", "8"), result.getSerializableExtra("package_list"));
		assertEquals(Arrays.asList("12"), result.getSerializableExtra("single_purchase_list"));
	}

	@Test
	public void archiveExtractorUnzipsIntoTheFolderAndSkipsEntriesLeadingOutOfIt() throws Exception {
		File zip = folder.newFile("pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// sub/b.txt comes before its folder entry, so the extractor must make parent folders
			// itself. The last three names resolve outside target: directly, through sub/.., and
			// into target2, a sibling whose path begins with target's path as text.
			for (String name : new String[]{"sub/b.txt", "sub/", "a.txt", "../evil.txt", "sub/../../evil2.txt", "../target2/c.txt"}) {
				out.putNextEntry(new ZipEntry(name));
				// Each file holds its own entry name, so reading it back shows which entry landed
				// where.
				if (!name.endsWith("/")) {
					out.write(name.getBytes(StandardCharsets.UTF_8));
				}
				out.closeEntry();
			}
		}
		File target = new File(folder.getRoot(), "target");
		// The activity is only built, not set up; it serves as the enclosing instance that
		// ArchiveExtractor needs.
		DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).get();
		activity.new ArchiveExtractor().extract(zip, target);

		assertEquals("a.txt", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("sub/b.txt", new String(Files.readAllBytes(new File(target, "sub/b.txt").toPath()), StandardCharsets.UTF_8));
		// The temporary root is the folder above target, where the escaping entries would land.
		assertFalse(new File(folder.getRoot(), "evil.txt").exists());
		assertFalse(new File(folder.getRoot(), "evil2.txt").exists());
		assertFalse(new File(folder.getRoot(), "target2").exists());
	}
}
