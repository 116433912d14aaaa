package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obrara.imageframework.collage.CollageView;
import com.obrara.imageframework.sticker.StickerView;
import com.obrara.kiwicam.activity.CollageEditActivity;
import com.obrara.kiwicam.activity.CollageStyleFragment;
import com.obrara.kiwicam.activity.GalleryActivity;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.kiwicam.view.BlendFilterImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing a collage style, editing the collage, saving it; photos missing or damaged. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageJobsTest {
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA };

	@After
	public void tearDown() {
		AppStart.stopServer();
	}

	/**
	 * Photos in the camera's folder as a device holds them, scanned in, the first the newest: each
	 * of its colour with a black top-left quarter, which shows how it is turned.
	 */
	private static List<File> photos(int count) throws IOException {
		List<File> files = new ArrayList<>();
		File folder = new File(FileManager.sMhkPath);
		folder.mkdirs();
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(COLORS[i]);
			Canvas canvas = new Canvas(bitmap);
			canvas.clipRect(0, 0, 80, 80);
			canvas.drawColor(Color.BLACK);
			File file = new File(folder, "c" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			file.setLastModified(1_300_000_000_000L - i * 60_000L);
			FileManager.getInstance(RuntimeEnvironment.getApplication()).scanMediaFile(file.getPath());
			files.add(file);
		}
		return files;
	}

	/** The style grid's tappable styles. */
	private static List<View> styles(MainActivity main) {
		return AppStart.find(main.getWindow().getDecorView(), v -> v.getTag() instanceof CollageStyleFragment.IntPair && v.isShown() && v.isClickable());
	}

	private static List<Integer> ids(List<View> styles) {
		return styles.stream().map(v -> ((CollageStyleFragment.IntPair) v.getTag()).first).toList();
	}

	/** The drawer's collage item: the style list, once the package registry has answered. */
	private static void openStyles(MainActivity main) {
		ListView drawer = main.drawerList;
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		assertTrue(AppStart.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CollageStyleFragment, 3000));
		assertTrue(AppStart.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
		assertEquals(KiwiPkgPrefActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
		AppStart.follow(main, null);
	}

	/** Taps the style of the template id and opens the editor it starts, once laid out. */
	private static CollageEditActivity openEditor(MainActivity main, int templateId) {
		assertTrue(AppStart.runUntil(() -> ids(styles(main)).contains(templateId), 5000));
		styles(main).get(ids(styles(main)).indexOf(templateId)).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CollageEditActivity.class.getName(), intent.getComponent().getClassName());
		CollageEditActivity editor = Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get();
		CollageView collage = editor.findViewById(R.id.ratio_image_view);
		assertTrue(AppStart.runUntil(() -> collage.getWidth() > 0, 3000));
		AppStart.run(200);
		return editor;
	}

	/** The gallery's loaded (tappable) photo of the file, or null. */
	private static View thumbnail(Activity gallery, File file) {
		List<View> found = AppStart.find(gallery.findViewById(R.id.collage_image_gallery_list_all), v -> v.getTag() instanceof CollageStyleFragment.CollageItemInfo
				&& file.getPath().equals(((CollageStyleFragment.CollageItemInfo) v.getTag()).iconName) && v.isShown() && v.isClickable());
		return found.isEmpty() ? null : found.get(0);
	}

	/** Opens the gallery with the editor's button and picks the files' photos in it. */
	private static Activity pick(Activity editor, int button, File... files) {
		editor.findViewById(button).performClick();
		return choose(editor, files);
	}

	/**
	 * In the gallery that the editor opened: drops the photos it came with, picks the files'
	 * photos, confirms; then lets the collage lay them out.
	 */
	private static Activity choose(Activity editor, File... files) {
		Activity picker = AppStart.follow(editor, gallery -> {
			List<View> picked = AppStart.find(gallery.findViewById(R.id.collage_image_gallery_scroll_view), v -> v.getId() == R.id.image_scroll_view_delete);
			picked.forEach(View::performClick);
			for (File file : files) {
				assertTrue(AppStart.runUntil(() -> thumbnail(gallery, file) != null, 5000));
				thumbnail(gallery, file).performClick();
			}
			gallery.findViewById(R.id.photo_selected_info_layout).performClick();
		});
		AppStart.run(200);
		return picker;
	}

	/** A finger's tap on the view at (fx, fy), fractions of its size, and the double-tap wait after it. */
	private static void tap(View view, float fx, float fy) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fx * view.getWidth(), fy * view.getHeight(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, fx * view.getWidth(), fy * view.getHeight(), 0));
		AppStart.run(400);
	}

	/**
	 * The photo popup's filter: in the filter screen, the category at the position and its filter
	 * of the id, shown over the photo, then confirmed. Returns the filter screen.
	 */
	private static Activity filter(Activity editor, int category, long id) {
		editor.findViewById(R.id.imageButtonPopFilter).performClick();
		return AppStart.follow(editor, screen -> {
			AdapterView<?> categories = screen.findViewById(R.id.image_preview_filter_category_list);
			AdapterView<?> filters = screen.findViewById(R.id.image_preview_filter_list);
			assertTrue(AppStart.runUntil(() -> categories.getChildCount() == 4, 5000));
			categories.performItemClick(categories.getChildAt(category), category, categories.getAdapter().getItemId(category));
			assertTrue(AppStart.runUntil(() -> filters.getChildCount() > 0 && filters.isShown(), 3000));
			for (int i = 0; i < filters.getAdapter().getCount(); i++) {
				if (filters.getAdapter().getItemId(i) == id) {
					filters.performItemClick(filters.getChildAt(i - filters.getFirstVisiblePosition()), i, id);
				}
			}
			BlendFilterImageView photo = screen.findViewById(R.id.crop_image_view);
			assertTrue(AppStart.runUntil(() -> photo.getOverlayImage() != null, 5000));
			screen.findViewById(R.id.right_button).performClick();
		});
	}

	/** The views as drawn, one over the other. */
	private static Bitmap drawn(View... layers) {
		Bitmap bitmap = Bitmap.createBitmap(layers[0].getWidth(), layers[0].getHeight(), Bitmap.Config.ARGB_8888);
		for (View layer : layers) {
			layer.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/** The colour at (fx, fy) of the bitmap, fractions of its size. */
	private static int at(Bitmap bitmap, float fx, float fy) {
		return bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
	}

	/**
	 * The colour at (fx, fy) of each of the four cells of a 2x2 collage, fractions of a cell, as
	 * it is saved (without the selection's tint), at the view's size.
	 */
	private static List<Integer> cells(CollageView collage, float fx, float fy) {
		Bitmap bitmap = collage.createCollageBitmap(collage.getWidth());
		List<Integer> colors = new ArrayList<>();
		for (int cell = 0; cell < 4; cell++) {
			colors.add(at(bitmap, (cell % 2 + fx) / 2, (cell / 2 + fy) / 2));
		}
		return colors;
	}

	/** The colour but for JPEG's and scaling's error. */
	private static boolean near(int expected, int color) {
		return Math.abs(Color.red(expected) - Color.red(color)) < 40 && Math.abs(Color.green(expected) - Color.green(color)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(color)) < 40;
	}

	private static int brightness(int color) {
		return Color.red(color) + Color.green(color) + Color.blue(color);
	}

	private static boolean allNear(int expected, List<Integer> colors) {
		return colors.stream().allMatch(c -> near(expected, c));
	}

	/** Which photo each colour shows, by its place in COLORS (-1: none). */
	private static List<Integer> order(List<Integer> colors) {
		return colors.stream().map(c -> Arrays.stream(new int[] { 0, 1, 2, 3, 4 }).filter(i -> near(COLORS[i], c)).findFirst().orElse(-1)).toList();
	}

	/** The drawer's collage lists the packs' styles; a style opens the editor on its template, with its shapes and sticker. */
	@Test
	public void styleOpensTheEditorOnItsTemplate() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		openStyles(main);
		assertTrue(AppStart.runUntil(() -> ids(styles(main)).equals(List.of(101, 102, 103, 104)), 5000));
		AppStart.screenshot(main, "43_collage_styles");
		main.getWindow().getDecorView().findViewWithTag("FLOWER").performClick();
		assertTrue(AppStart.runUntil(() -> ids(styles(main)).equals(List.of(301, 302)), 5000));
		AppStart.screenshot(main, "43_collage_flower");

		main.getWindow().getDecorView().findViewWithTag("more").performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreMainActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("GO_TO_DIRECT_TAB_FRAME", store.getStringExtra("GO_TO_DIRECT_TAB"));

		CollageEditActivity editor = openEditor(main, 301);
		CollageView collage = editor.findViewById(R.id.ratio_image_view);
		StickerView stickers = editor.findViewById(R.id.sticker_view);
		assertEquals(1, collage.getFrameImages().size());
		assertEquals(collage.getWidth(), collage.getHeight());
		assertEquals(1, stickers.getStickerCount());
		// the empty circle cell in white, the background around it, the sticker at (780, 780) of 1000
		assertTrue(AppStart.runUntil(() -> near(0xfff8bbd0, at(drawn(collage, stickers), 0.02f, 0.02f)), 3000));
		Bitmap shown = drawn(collage, stickers);
		assertEquals(Color.WHITE, at(shown, 0.5f, 0.5f));
		assertTrue(near(0xffe91e63, at(shown, 0.855f, 0.855f)));
		assertFalse(editor.findViewById(R.id.btn_collage_bottom_option).isShown());
		AppStart.screenshot(editor, "43_collage_editor");
	}

	/** The picked photos fill the cells in order; border, corners, background, shuffle and the photo's tools redraw them. */
	@Test
	public void photosFillTheCellsAndEditsRedrawThem() throws Exception {
		List<File> files = photos(5);
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		openStyles(main);
		CollageEditActivity editor = openEditor(main, 104);
		CollageView collage = editor.findViewById(R.id.ratio_image_view);
		pick(editor, R.id.imageGalleryBtn, files.subList(0, 4).toArray(new File[0]));
		List<Integer> filled = List.of(0, 1, 2, 3);
		assertEquals(filled, order(cells(collage, 0.75f, 0.75f)));
		assertTrue(allNear(Color.BLACK, cells(collage, 0.25f, 0.25f)));
		AppStart.screenshot(editor, "44_collage_filled");

		// the frame tools: a wider border and round corners let the white background through
		editor.findViewById(R.id.btn_collage_bottom_option).performClick();
		assertTrue(editor.findViewById(R.id.frame_controller_layout).isShown());
		((SeekBar) editor.findViewById(R.id.collage_view_frame_border_width)).setProgress(20);
		assertTrue(allNear(Color.WHITE, cells(collage, 0.97f, 0.5f)));
		assertEquals(filled, order(cells(collage, 0.89f, 0.89f)));
		((SeekBar) editor.findViewById(R.id.collage_view_frame_radius)).setProgress(150);
		assertTrue(allNear(Color.WHITE, cells(collage, 0.89f, 0.89f)));
		AppStart.screenshot(editor, "44_collage_frame");
		((SeekBar) editor.findViewById(R.id.collage_view_frame_radius)).setProgress(0);

		// the background tools: a colour, then a pattern, under the photos
		editor.findViewById(R.id.imageBgStyleBtn).performClick();
		editor.findViewById(R.id.background_color_2).performClick();
		assertTrue(allNear(Color.BLACK, cells(collage, 0.97f, 0.5f)));
		editor.findViewById(R.id.background_img_color_1).performClick();
		List<Integer> pattern = cells(collage, 0.97f, 0.5f);
		assertFalse(pattern.stream().anyMatch(c -> near(Color.BLACK, c) || near(Color.WHITE, c)));
		assertEquals(filled, order(cells(collage, 0.75f, 0.75f)));
		AppStart.screenshot(editor, "44_collage_pattern");

		editor.findViewById(R.id.btn_collage_bottom_option).performClick();
		editor.findViewById(R.id.imageShuffleBtn).performClick();
		List<Integer> shuffled = order(cells(collage, 0.75f, 0.75f));
		assertNotEquals(filled, shuffled);
		assertEquals(filled, shuffled.stream().sorted().toList());

		// the first cell's photo: its tools turn it, straighten it (keeping the turn), mirror it, filter it, replace it
		tap(collage, 0.25f, 0.25f);
		assertTrue(editor.findViewById(R.id.rll_photo_click_popup).isShown());
		AppStart.screenshot(editor, "44_collage_photo_tools");
		editor.findViewById(R.id.imageButtonPopRotateNinety).performClick();
		assertTrue(near(Color.BLACK, cells(collage, 0.75f, 0.25f).get(0)) && !near(Color.BLACK, cells(collage, 0.25f, 0.25f).get(0)));
		Bitmap turned = collage.getFrameImages().get(0);
		editor.findViewById(R.id.imageButtonPopAngle).performClick();
		Activity angle = AppStart.follow(editor, screen -> {
			ImageView photo = screen.findViewById(R.id.content_view);
			assertTrue(AppStart.runUntil(() -> photo.getDrawable() != null, 5000));
			AppStart.run(100);
			screen.findViewById(R.id.right_button).performClick();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(angle).getResultCode());
		assertNotEquals(turned, collage.getFrameImages().get(0));
		assertTrue(near(Color.BLACK, cells(collage, 0.75f, 0.25f).get(0)) && !near(Color.BLACK, cells(collage, 0.25f, 0.25f).get(0)));
		editor.findViewById(R.id.imageButtonPopFlip).performClick();
		assertTrue(near(Color.BLACK, cells(collage, 0.25f, 0.25f).get(0)) && !near(Color.BLACK, cells(collage, 0.75f, 0.25f).get(0)));

		int edge = cells(collage, 0.85f, 0.75f).get(0);
		// the vintage category's filter 31: blur and a black vignette
		assertEquals(Activity.RESULT_OK, shadowOf(filter(editor, 2, 31)).getResultCode());
		assertTrue(brightness(cells(collage, 0.85f, 0.75f).get(0)) + 60 < brightness(edge));

		pick(editor, R.id.imageButtonPopGallery, files.get(4));
		assertTrue(near(COLORS[4], cells(collage, 0.75f, 0.75f).get(0)));
		assertFalse(editor.findViewById(R.id.rll_photo_click_popup).isShown() && collage.getSelectedFrameIndex() >= 0);
		AppStart.screenshot(editor, "44_collage_replaced");
	}

	/** A photo no larger than its cell takes the popup's filter, also after the popup's angle. */
	@Test
	public void filterChangesASmallPhotoAlsoAfterStraightening() throws Exception {
		List<File> files = photos(3);
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		openStyles(main);
		CollageEditActivity editor = openEditor(main, 103);
		CollageView collage = editor.findViewById(R.id.ratio_image_view);
		pick(editor, R.id.imageGalleryBtn, files.toArray(new File[0]));
		// the left cell's photo filtered, then the top right one's straightened and filtered
		for (int cell = 0; cell < 2; cell++) {
			tap(collage, 0.25f + cell * 0.5f, 0.25f);
			if (cell == 1) {
				editor.findViewById(R.id.imageButtonPopAngle).performClick();
				AppStart.follow(editor, screen -> {
					ImageView image = screen.findViewById(R.id.content_view);
					assertTrue(AppStart.runUntil(() -> image.getDrawable() != null, 5000));
					((SeekBar) screen.findViewById(R.id.seek_bar)).setProgress(250);
					AppStart.run(100);
					screen.findViewById(R.id.right_button).performClick();
				});
			}
			Bitmap before = collage.getFrameImages().get(cell);
			// the romance category's filter 20, "Dreamy": a Gaussian blur
			assertEquals(Activity.RESULT_OK, shadowOf(filter(editor, 1, 20)).getResultCode());
			// the blur softens the edges of the black quarter
			Bitmap after = collage.getFrameImages().get(cell);
			assertEquals(before.getWidth(), after.getWidth());
			int changed = 0;
			for (int y = 0; y < after.getHeight(); y++) {
				for (int x = 0; x < after.getWidth(); x++) {
					changed += near(before.getPixel(x, y), after.getPixel(x, y)) ? 0 : 1;
				}
			}
			assertTrue(cell + " pixels changed: " + changed + " of " + after.getWidth(), changed > after.getWidth());
		}
	}

	/** Share, then save: the collage with its sticker is written as a JPEG in the camera's folder and scanned in. */
	@Test
	public void savingWritesTheCollageJpeg() throws Exception {
		File photo = photos(1).get(0);
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		openStyles(main);
		main.getWindow().getDecorView().findViewWithTag("FLOWER").performClick();
		CollageEditActivity editor = openEditor(main, 301);
		pick(editor, R.id.imageGalleryBtn, photo);
		File folder = new File(FileManager.sMhkPath);
		List<String> before = new ArrayList<>();
		editor.findViewById(R.id.right_button).performClick();
		Activity share = AppStart.follow(editor, menu -> {
			// the share menu's own copy, to share
			before.addAll(Arrays.asList(folder.list()));
			AppStart.screenshot(menu, "45_collage_share");
			menu.findViewById(R.id.llo_menu_save).performClick();
		});
		assertEquals("save_gallery", shadowOf(share).getResultIntent().getStringExtra("user_click"));
		assertTrue(AppStart.runUntil(() -> editor.getString(R.string.collage_complete_msg).equals(ShadowToast.getTextOfLatestToast()), 5000));
		File[] saved = folder.listFiles((d, name) -> name.startsWith("KiwiCam_") && !before.contains(name));
		assertEquals(1, saved.length);
		File file = saved[0];
		assertTrue(AppStart.runUntil(() -> {
			try (Cursor row = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media.DATA + " = ?", new String[] { file.getPath() }, null)) {
				return row.getCount() == 1;
			}
		}, 3000));

		// the edit resolution's square: the photo in the circle, the background around it, the sticker
		Bitmap collage = BitmapFactory.decodeFile(file.getPath());
		assertEquals(1024, collage.getWidth());
		assertEquals(1024, collage.getHeight());
		assertTrue(near(COLORS[0], at(collage, 0.6f, 0.6f)));
		assertTrue(near(Color.BLACK, at(collage, 0.4f, 0.4f)));
		assertTrue(near(0xfff8bbd0, at(collage, 0.02f, 0.02f)));
		assertTrue(near(0xffe91e63, at(collage, 0.22f, 0.22f)));
		assertTrue(near(0xffe91e63, at(collage, 0.855f, 0.855f)));
		AppStart.screenshot(editor, "45_collage_saved");
	}

	/**
	 * Photos kept from another style go into the first cells, a damaged one left out; an empty
	 * cell asks the gallery for as many photos as cells are empty.
	 */
	@Test
	public void missingAndDamagedPhotosLeaveCellsToFill() throws Exception {
		List<File> files = photos(4);
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		openStyles(main);
		CollageEditActivity two = openEditor(main, 102);
		pick(two, R.id.imageGalleryBtn, files.get(0), files.get(1));
		two.findViewById(R.id.imageSelectedStyle).performClick();
		assertTrue(two.isFinishing());
		Files.write(files.get(0).toPath(), new byte[] { 1, 2, 3, 4 });

		CollageEditActivity four = openEditor(main, 104);
		CollageView collage = four.findViewById(R.id.ratio_image_view);
		assertTrue(AppStart.runUntil(() -> collage.getFrameImages().get(0) != null, 3000));
		List<Integer> cells = cells(collage, 0.75f, 0.75f);
		assertTrue(near(COLORS[1], cells.get(0)));
		assertTrue(allNear(Color.WHITE, cells.subList(1, 4)));
		AppStart.screenshot(four, "44_collage_missing");

		tap(collage, 0.75f, 0.75f);
		Intent gallery = shadowOf(four).peekNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(3, gallery.getIntExtra("REQ_PHOTO_COUNT", 0));
		choose(four, files.subList(1, 4).toArray(new File[0]));
		assertEquals(List.of(1, 1, 2, 3), order(cells(collage, 0.75f, 0.75f)));
	}
}
