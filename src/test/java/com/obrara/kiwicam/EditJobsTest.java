package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrara.imageframework.sticker.StickerView;
import com.obrara.imageframework.view.BlendFrameImageView;
import com.obrara.kiwicam.activity.EditActivity;
import com.obrara.kiwicam.activity.GalleryFragment;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.adapter.FrameThumbnailAdapter;
import com.obrara.kiwicam.collage.BitmapHolder;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.kiwicam.view.BlendFilterImageView;
import com.obrara.kiwicam.view.TextColorItemMaskImageView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** The editor, each of its tools reached through its own buttons, and save / share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {
	private static final int PINK = Color.rgb(255, 126, 182); // the flower sticker (PACK1)
	private static final int LEAF = Color.rgb(39, 174, 96); // the leaf sticker (PACK2)

	@After
	public void tearDown() {
		AppStart.stopServer();
	}

	/**
	 * From the start: a photo in the camera's folder (300x400, upright stripes 50 wide, red first,
	 * then blue...), the gallery (drawer item 1), a tap on it: the editor, once it holds the photo.
	 */
	private static EditActivity openEditor() throws Exception {
		Bitmap stripes = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		stripes.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		for (int x = 50; x < 300; x += 100) {
			new Canvas(stripes).drawRect(x, 0, x + 50, 400, blue);
		}
		File file = new File(FileManager.sMhkPath, "edit.jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			stripes.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		FileManager.getInstance(RuntimeEnvironment.getApplication()).scanMediaFile(file.getPath());
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		main.drawerList.performItemClick(main.drawerList.getChildAt(1), 1, 1);
		assertTrue(AppStart.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof GalleryFragment, 3000));
		View list = main.findViewById(R.id.collage_image_gallery_list_all);
		Predicate<View> cell = v -> v.getId() == R.id.imageItem1 && v.isShown() && v.isClickable();
		assertTrue(AppStart.runUntil(() -> !AppStart.find(list, cell).isEmpty(), 5000));
		BitmapHolder.getInstance().setBitmap(null);
		AppStart.find(list, cell).get(0).performClick();
		assertEquals(file.getPath(), shadowOf(main).peekNextStartedActivity().getStringExtra("ORIGINAL_PICTURE"));
		EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(AppStart.runUntil(() -> BitmapHolder.getInstance().getBitmap() != null, 5000));
		AppStart.runUntil(() -> false, 300);
		return editor;
	}

	private static Bitmap held() {
		return BitmapHolder.getInstance().getBitmap();
	}

	/** Opens the sub-menu of the editor's bottom button and taps its n-th button (1..4). */
	private static void subMenu(EditActivity editor, int button, int n) {
		editor.findViewById(button).performClick();
		AppStart.runUntil(() -> false, 400);
		View item = editor.findViewById(new int[] { R.id.sub_menu1_button, R.id.sub_menu2_button, R.id.sub_menu3_button, R.id.sub_menu4_button }[n - 1]);
		assertTrue(item.isShown());
		item.performClick();
	}

	/** Follows the tool that the editor started, lets the user act, and checks it came back with RESULT_OK. */
	private static void tool(EditActivity editor, String screenshot, Consumer<Activity> user) {
		Activity tool = AppStart.follow(editor, screen -> {
			user.accept(screen);
			AppStart.screenshot(screen, screenshot);
			screen.findViewById(R.id.right_button).performClick();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
	}

	private static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getAdapter().getItemId(position));
	}

	private static int positionOf(AdapterView<?> list, long id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == id) {
				return i;
			}
		}
		throw new AssertionError("no item " + id);
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) in 100 ms and lifted there. */
	private static void drag(View view, float x1, float y1, float x2, float y2) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A touch on the seek bar's track at the fraction of its length. */
	private static void touchAt(SeekBar seekBar, float fraction) {
		touch(seekBar, seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * fraction, seekBar.getHeight() / 2f);
	}

	private static boolean red(int color) {
		return Color.red(color) > 200 && Color.blue(color) < 50;
	}

	private static boolean blue(int color) {
		return Color.blue(color) > 200 && Color.red(color) < 50;
	}

	/** The colours are the same but for JPEG's error. */
	private static void assertNear(int expected, int actual) {
		String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
		assertEquals(message, Color.red(expected), Color.red(actual), 12);
		assertEquals(message, Color.green(expected), Color.green(actual), 12);
		assertEquals(message, Color.blue(expected), Color.blue(actual), 12);
	}

	/** The edge between two stripes at (x, y) is sharp: the colours on either side are pure. */
	private static boolean sharp(Bitmap bitmap, int x, int y) {
		int left = bitmap.getPixel(x - 3, y);
		int right = bitmap.getPixel(x + 2, y);
		return Math.abs(Color.red(left) - Color.red(right)) > 230 && Math.abs(Color.blue(left) - Color.blue(right)) > 230;
	}

	/** The bounds of the pixels of the colour (within 40 a channel). */
	private static Rect bounds(Bitmap bitmap, int color) {
		Rect found = new Rect();
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int c = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(c) - Color.red(color)) < 40 && Math.abs(Color.green(c) - Color.green(color)) < 40
						&& Math.abs(Color.blue(c) - Color.blue(color)) < 40) {
					found.union(new Rect(x, y, x + 1, y + 1));
				}
			}
		}
		return found;
	}

	/**
	 * The editor holds the photo; reset brings it back after an edit; with edits, back
	 * first closes the open sub-menu, then asks before leaving (no: stay, yes: leave).
	 */
	@Test
	public void editorHoldsThePhotoResetsAndAsksBeforeLeaving() throws Exception {
		EditActivity editor = openEditor();
		Bitmap original = held();
		assertEquals(300, original.getWidth());
		assertEquals(400, original.getHeight());
		assertTrue(red(original.getPixel(25, 200)) && blue(original.getPixel(75, 200)));
		AppStart.screenshot(editor, "32_editor");
		View reset = editor.findViewById(R.id.reset_image);
		subMenu(editor, R.id.crop_button, 4);
		assertTrue(blue(held().getPixel(10, 200)) && reset.isEnabled());
		AppStart.runUntil(() -> false, 500);
		reset.performClick();
		assertFalse(reset.isEnabled());
		assertTrue(AppStart.runUntil(() -> held().sameAs(original), 5000));

		editor.findViewById(R.id.sub_menu4_button).performClick();
		AppStart.runUntil(() -> false, 500);
		View subMenu = editor.findViewById(R.id.sub_menu_layout);
		View dialog = editor.findViewById(R.id.kiwi_common_dialog_layout);
		editor.onBackPressed();
		assertTrue(AppStart.runUntil(() -> !subMenu.isShown(), 2000));
		assertFalse(dialog.isShown());
		editor.onBackPressed();
		assertTrue(dialog.isShown());
		AppStart.screenshot(editor, "32_stop_editing");
		editor.findViewById(R.id.common_dlg_button2).performClick();
		assertFalse(dialog.isShown() || editor.isFinishing());
		editor.findViewById(R.id.drawer_image_view).performClick();
		assertTrue(dialog.isShown());
		editor.findViewById(R.id.common_dlg_button).performClick();
		assertTrue(editor.isFinishing());
	}

	/**
	 * The last category opens the store's filter tab; the vintage category's filter 31
	 * (blur, black vignette), held to see the original, at half intensity: the photo comes back
	 * blended half way.
	 */
	@Test
	public void filterComesBackBlendedByIntensity() throws Exception {
		EditActivity editor = openEditor();
		int before = held().getPixel(2, 2);
		int[] filtered = new int[1];
		editor.findViewById(R.id.filter_button).performClick();
		tool(editor, "33_filter", screen -> {
			AdapterView<?> categories = screen.findViewById(R.id.image_preview_filter_category_list);
			AdapterView<?> filters = screen.findViewById(R.id.image_preview_filter_list);
			BlendFilterImageView image = screen.findViewById(R.id.crop_image_view);
			assertTrue(AppStart.runUntil(() -> image.getBaseImage() != null && categories.getChildCount() == 4, 5000));
			tapItem(categories, 3);
			Intent store = shadowOf(screen).getNextStartedActivity();
			assertEquals(StoreMainActivity.class.getName(), store.getComponent().getClassName());
			assertEquals("GO_TO_DIRECT_TAB_FILTER", store.getStringExtra("GO_TO_DIRECT_TAB"));
			tapItem(categories, 2);
			assertTrue(AppStart.runUntil(() -> filters.getChildCount() > 0 && filters.isShown(), 3000));
			tapItem(filters, positionOf(filters, 31));
			assertTrue(AppStart.runUntil(() -> image.getOverlayImage() != null && screen.findViewById(R.id.rll_seek_bar).isShown(), 5000));
			filtered[0] = image.getOverlayImage().getPixel(2, 2);
			assertTrue(Color.red(filtered[0]) < Color.red(image.getBaseImage().getPixel(2, 2)) - 60);
			((SeekBar) screen.findViewById(R.id.seek_bar)).setProgress(128);
			View original = screen.findViewById(R.id.crop_image_view_origin);
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			assertTrue(original.isShown());
			image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			assertFalse(original.isShown());
		});
		assertEquals(300, held().getWidth());
		assertEquals(Math.round(Color.red(before) + (Color.red(filtered[0]) - Color.red(before)) * 128 / 255f), Color.red(held().getPixel(2, 2)), 12);
		AppStart.screenshot(editor, "33_filter_result");
	}

	/**
	 * The basic pack tapped, its white frame tapped, a fling to the next frame and one
	 * back, half intensity: the white border comes back half blended, the middle as it was.
	 */
	@Test
	public void frameComesBackDrawnAtItsIntensity() throws Exception {
		EditActivity editor = openEditor();
		editor.findViewById(R.id.frame_button).performClick();
		tool(editor, "34_frame", screen -> {
			AdapterView<?> packs = screen.findViewById(R.id.frame_category_list);
			AdapterView<?> frames = screen.findViewById(R.id.frame_list);
			FrameThumbnailAdapter adapter = (FrameThumbnailAdapter) frames.getAdapter();
			BlendFrameImageView image = screen.findViewById(R.id.frame_image_view);
			SeekBar intensity = screen.findViewById(R.id.intensity_seek_bar);
			assertTrue(AppStart.runUntil(() -> packs.getChildCount() == 3 && image.getWidth() > 0, 3000));
			tapItem(packs, 1);
			assertTrue(AppStart.runUntil(() -> frames.getChildCount() == 3, 3000));
			assertFalse(image.hasOverlayImages() || intensity.isShown());
			tapItem(frames, 1);
			AppStart.runUntil(() -> false, 100);
			assertTrue(image.hasOverlayImages() && intensity.isShown());
			drag(image, image.getWidth() - 10, 50, 10, 50);
			assertEquals(2, adapter.getItemId(adapter.indexOfSelected() + 1));
			drag(image, 10, 50, image.getWidth() - 10, 50);
			assertEquals(1, adapter.getItemId(adapter.indexOfSelected() + 1));
			touchAt(intensity, 0.5f);
			assertEquals(128, intensity.getProgress(), 3);
		});
		assertEquals(300, held().getWidth());
		assertNear(Color.rgb(255, 128, 128), held().getPixel(4, 200));
		assertNear(Color.RED, held().getPixel(125, 200));
	}

	/** A black vignette at three quarters strength darkens the corners by as much; the middle stays. */
	@Test
	public void vignetteDarkensTheCornersByItsStrength() throws Exception {
		EditActivity editor = openEditor();
		subMenu(editor, R.id.adjust_button, 1);
		SeekBar[] strength = new SeekBar[1];
		tool(editor, "35_vignette", screen -> {
			ViewGroup items = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.VignetteBlackMenu)).getChildAt(0);
			strength[0] = screen.findViewById(R.id.VignetteSeekBar);
			assertFalse(strength[0].isShown());
			assertEquals(3, items.getChildCount());
			items.getChildAt(1).performClick();
			assertTrue(strength[0].isShown());
			assertEquals(127, strength[0].getProgress());
			touchAt(strength[0], 0.75f);
			assertEquals(191, strength[0].getProgress(), 3);
		});
		assertNear(Color.rgb(Math.round(255 * (1 - strength[0].getProgress() / 255f)), 0, 0), held().getPixel(0, 0));
		assertNear(Color.RED, held().getPixel(125, 200));
	}

	/** The line keeps a band across the middle sharp; the circle (where it opens) keeps only its middle. */
	@Test
	public void tiltShiftBlursOutsideItsShape() throws Exception {
		EditActivity editor = openEditor();
		subMenu(editor, R.id.adjust_button, 2);
		tool(editor, "36_tiltshift_line", screen -> {
			View circle = screen.findViewById(R.id.TiltShiftCircle);
			assertTrue(AppStart.runUntil(circle::isSelected, 5000));
			AppStart.screenshot(screen, "36_tiltshift_circle");
			circle.performClick();
			assertTrue(screen.findViewById(R.id.TiltShiftRectangle).isSelected());
		});
		assertTrue(sharp(held(), 50, 200) && sharp(held(), 250, 200));
		assertFalse(sharp(held(), 50, 5) || sharp(held(), 150, 395));

		editor.findViewById(R.id.sub_menu2_button).performClick();
		tool(editor, "36_tiltshift_again", screen -> assertTrue(AppStart.runUntil(screen.findViewById(R.id.TiltShiftCircle)::isSelected, 5000)));
		assertTrue(sharp(held(), 150, 200));
		assertFalse(sharp(held(), 50, 200) || sharp(held(), 250, 200));
	}

	/** Zoomed in twice by a double tap, the crop keeps the middle half (x 75..225) at the view's size. */
	@Test
	public void cropKeepsWhatTheZoomShows() throws Exception {
		EditActivity editor = openEditor();
		subMenu(editor, R.id.crop_button, 1);
		int[] size = new int[1];
		tool(editor, "37_crop", screen -> {
			View view = screen.findViewById(R.id.crop_view);
			assertTrue(AppStart.runUntil(() -> view.getWidth() > 0, 2000));
			size[0] = Math.max(view.getWidth(), view.getHeight());
			float x = view.getWidth() / 2f;
			float y = view.getHeight() / 2f;
			touch(view, x, y);
			view.dispatchTouchEvent(MotionEvent.obtain(150, 150, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(150, 200, MotionEvent.ACTION_UP, x, y, 0));
			AppStart.runUntil(() -> false, 1000);
		});
		Bitmap result = held();
		assertEquals(size[0], result.getHeight());
		assertEquals(size[0] * 3 / 4, result.getWidth(), 1);
		int w = result.getWidth();
		int y = result.getHeight() / 2;
		assertTrue(blue(result.getPixel(w / 12, y)) && red(result.getPixel(w / 3, y)) && blue(result.getPixel(w * 2 / 3, y)) && red(result.getPixel(w * 11 / 12, y)));
	}

	/** The x of the edge between two stripes nearest the middle of the row. */
	private static int edge(Bitmap bitmap, int y) {
		for (int d = 0; d < bitmap.getWidth() / 2; d++) {
			for (int x : new int[] { bitmap.getWidth() / 2 - d, bitmap.getWidth() / 2 + d }) {
				if (red(bitmap.getPixel(x - 2, y)) != red(bitmap.getPixel(x + 2, y))) {
					return x;
				}
			}
		}
		return -1;
	}

	/** Straightened by +10 degrees (clockwise): an upright edge leans, its top right of the middle, its bottom left. */
	@Test
	public void straightenTurnsThePhoto() throws Exception {
		EditActivity editor = openEditor();
		subMenu(editor, R.id.crop_button, 2);
		tool(editor, "38_straighten", screen -> {
			SeekBar seekBar = screen.findViewById(R.id.seek_bar);
			ImageView content = screen.findViewById(R.id.content_view);
			assertTrue(AppStart.runUntil(() -> content.getDrawable() != null && content.getWidth() > 0, 5000));
			assertEquals(200, seekBar.getProgress());
			touchAt(seekBar, 0.75f);
			assertEquals(300, seekBar.getProgress(), 4);
		});
		Bitmap result = held();
		int middle = edge(result, result.getHeight() / 2);
		assertTrue(edge(result, result.getHeight() / 10) > middle + 10 && edge(result, result.getHeight() * 9 / 10) < middle - 10);
	}

	/**
	 * Flip mirrors the photo in place (a blue stripe now left); rotate turns it clockwise
	 * (stripes across, sides swapped); reset shows the original upright, and a flip then mirrors
	 * it left to right.
	 */
	@Test
	public void flipAndRotateWorkInPlace() throws Exception {
		EditActivity editor = openEditor();
		Bitmap original = held();
		subMenu(editor, R.id.crop_button, 4);
		Bitmap flipped = held();
		assertTrue(blue(flipped.getPixel(flipped.getWidth() / 12, 200)) && red(flipped.getPixel(flipped.getWidth() * 11 / 12, 200)));
		AppStart.runUntil(() -> false, 500);
		editor.findViewById(R.id.sub_menu3_button).performClick();
		Bitmap turned = held();
		assertEquals(flipped.getWidth(), turned.getHeight(), 1);
		assertEquals(flipped.getHeight(), turned.getWidth(), 1);
		int x = turned.getWidth() / 2;
		assertTrue(blue(turned.getPixel(x, turned.getHeight() / 12)) && red(turned.getPixel(x, turned.getHeight() / 4)) && red(turned.getPixel(x, turned.getHeight() * 11 / 12)));
		AppStart.runUntil(() -> false, 500);
		AppStart.screenshot(editor, "39_rotated");

		editor.findViewById(R.id.reset_image).performClick();
		assertTrue(AppStart.runUntil(() -> held().sameAs(original), 5000));
		AppStart.runUntil(() -> false, 300);
		assertEquals(0, editor.findViewById(R.id.crop_image_view).getRotation(), 0);
		editor.findViewById(R.id.sub_menu4_button).performClick();
		Bitmap mirrored = held();
		assertEquals(mirrored.getHeight() * 3 / 4, mirrored.getWidth(), 1);
		int y = mirrored.getHeight() / 2;
		assertTrue(blue(mirrored.getPixel(mirrored.getWidth() / 12, y)) && red(mirrored.getPixel(mirrored.getWidth() * 11 / 12, y)));
		// Rotate then flip: the turned photo's stripes lie across, so a left-right mirror keeps them.
		AppStart.runUntil(() -> false, 500);
		editor.findViewById(R.id.sub_menu3_button).performClick();
		AppStart.runUntil(() -> false, 500);
		editor.findViewById(R.id.sub_menu4_button).performClick();
		Bitmap both = held();
		assertEquals(both.getHeight() * 4 / 3, both.getWidth(), 1);
		x = both.getWidth() / 2;
		assertTrue(blue(both.getPixel(x, both.getHeight() / 12)) && red(both.getPixel(x, both.getHeight() * 11 / 12)));
	}

	/** Lets the sticker screen look its downloaded packs up (there are none). */
	private static void lookUpPacks(Activity screen) {
		assertTrue(AppStart.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 2000));
		assertEquals(KiwiPkgPrefActivity.class, AppStart.follow(screen, null).getClass());
	}

	/** Taps the pack's button, then its first sticker. */
	private static void addSticker(Activity screen, String pack) {
		AppStart.find(screen.findViewById(R.id.llo_pack_items), v -> pack.equals(v.getTag())).get(0).performClick();
		View list = screen.findViewById(R.id.styleContentFrame);
		Predicate<View> sticker = v -> v.getId() == R.id.imageItem1 && v.isShown() && v.isClickable();
		assertTrue(AppStart.runUntil(() -> !AppStart.find(list, sticker).isEmpty(), 3000));
		AppStart.find(list, sticker).get(0).performClick();
		assertFalse(list.isShown());
	}

	/**
	 * The flower sticker, put in the middle, moved left by 15% of the photo, scaled 1.3
	 * times by its corner button; the leaf sticker added and closed: the flower alone comes back,
	 * where and as big as it was shown.
	 */
	@Test
	public void stickerIsDrawnWhereItWasPut() throws Exception {
		EditActivity editor = openEditor();
		subMenu(editor, R.id.sticker_button, 1);
		float[] width = new float[1];
		tool(editor, "40_sticker", screen -> {
			StickerView stickers = screen.findViewById(R.id.sticker_view);
			lookUpPacks(screen);
			addSticker(screen, "PACK1");
			View photo = screen.findViewById(R.id.crop_image_view);
			assertEquals(photo.getWidth() + "x" + photo.getHeight(), stickers.getWidth() + "x" + stickers.getHeight());
			float w = stickers.getWidth();
			float h = stickers.getHeight();
			// A new sticker: square, in the middle, its half diagonal 0.65 of half the shorter side.
			float half = 0.65f * Math.min(w, h) / 2 / (float) Math.sqrt(2);
			drag(stickers, w / 2, h / 2, w * 0.35f, h / 2);
			drag(stickers, w * 0.35f + half, h / 2 + half, w * 0.35f + 1.3f * half, h / 2 + 1.3f * half);
			addSticker(screen, "PACK2");
			assertEquals(2, stickers.getStickerCount());
			touch(stickers, w / 2 - half, h / 2 - half);
			assertEquals(1, stickers.getStickerCount());
			width[0] = 2 * 1.3f * half * 85 / 96 / w; // the flower is 85 of its 96 pixels
		});
		Rect flower = bounds(held(), PINK);
		assertEquals(0.35f * 300, flower.exactCenterX(), 4);
		assertEquals(200, flower.exactCenterY(), 4);
		assertEquals(width[0] * 300, flower.width(), 6);
		assertTrue(bounds(held(), LEAF).isEmpty());
		AppStart.screenshot(editor, "40_sticker_result");
	}

	/** The text dialog that the text screen shows, once it is up. */
	private static View textDialog(Activity screen) {
		assertTrue(AppStart.runUntil(() -> {
			Fragment dialog = screen.getFragmentManager().findFragmentByTag("EditTextFragment");
			return dialog != null && dialog.isResumed() && dialog.getView() != null;
		}, 3000));
		return screen.getFragmentManager().findFragmentByTag("EditTextFragment").getView();
	}

	private static void type(Activity screen, String text) {
		View dialog = textDialog(screen);
		((EditText) dialog.findViewById(R.id.edit_text_input_edit_text)).setText(text);
		dialog.findViewById(R.id.edit_text_add).performClick();
	}

	private static void swatch(Activity screen, int layout, int color) {
		AppStart.find(screen.findViewById(layout), v -> v instanceof TextColorItemMaskImageView && ((TextColorItemMaskImageView) v).getTextColor() == color).get(0).performClick();
	}

	/**
	 * "Kiwi" typed and picked again; the font tab lists the device's fonts (/system/fonts,
	 * which the start provides) by name, the first one selected; another font picked draws the
	 * text in its typeface.
	 */
	@Test
	public void textIsDrawnInThePickedFont() throws Exception {
		EditActivity editor = openEditor();
		Bitmap original = held().copy(Bitmap.Config.ARGB_8888, false);
		List<Bitmap> drawn = new ArrayList<>();
		subMenu(editor, R.id.sticker_button, 2);
		for (int pick = 0; pick < 2; pick++) {
			int font = pick;
			if (pick > 0) {
				editor.findViewById(R.id.sub_menu2_button).performClick();
			}
			tool(editor, "41_text_font", screen -> {
				StickerView stickers = screen.findViewById(R.id.sticker_view);
				type(screen, "Kiwi");
				AppStart.runUntil(() -> false, 600);
				touch(stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
				assertEquals(0, stickers.getSelectedStickerIndex());
				screen.findViewById(R.id.edit_text_menu_character).performClick();
				AppStart.runUntil(() -> false, 600);
				ListView fonts = screen.findViewById(R.id.edit_text_font_list_view);
				assertTrue(fonts.isShown());
				List<String> names = new ArrayList<>();
				for (int i = 0; i < fonts.getChildCount(); i++) {
					names.add(((TextView) fonts.getChildAt(i).findViewById(R.id.edit_text_font_list_item_name)).getText() + ".ttf");
				}
				assertEquals(Set.of(new File("/system/fonts").list()), Set.copyOf(names));
				assertTrue(fonts.getChildAt(0).findViewById(R.id.edit_text_font_list_item_preview).isSelected());
				if (font > 0) {
					tapItem(fonts, font);
					assertTrue(AppStart.runUntil(() -> fonts.getChildAt(font).findViewById(R.id.edit_text_font_list_item_preview).isSelected(), 1000));
					// A row of the bubble list tapped leaves the picked font.
					screen.findViewById(R.id.edit_text_menu_bubble).performClick();
					ListView bubbles = screen.findViewById(R.id.edit_text_bubble_list_view);
					assertTrue(AppStart.runUntil(() -> bubbles.getChildCount() > 0, 1000));
					tapItem(bubbles, 0);
				}
			});
			assertFalse(held().sameAs(original));
			drawn.add(held().copy(Bitmap.Config.ARGB_8888, false));
			editor.findViewById(R.id.reset_image).performClick();
			assertTrue(AppStart.runUntil(() -> held().sameAs(original), 5000));
			AppStart.runUntil(() -> false, 300);
		}
		assertFalse(drawn.get(0).sameAs(drawn.get(1)));
	}

	/**
	 * "HI" typed and added, picked again, green fill, yellow outline at the widest stroke:
	 * it comes back drawn in the middle.
	 */
	@Test
	public void textIsDrawnInItsColours() throws Exception {
		EditActivity editor = openEditor();
		subMenu(editor, R.id.sticker_button, 2);
		int yellow = 0xfff2c94c;
		tool(editor, "41_text", screen -> {
			StickerView stickers = screen.findViewById(R.id.sticker_view);
			type(screen, "HI");
			assertEquals(1, stickers.getStickerCount());
			AppStart.runUntil(() -> false, 600);
			assertTrue(screen.findViewById(R.id.edit_sticker_slidebar).isShown());
			touch(stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
			assertEquals(0, stickers.getSelectedStickerIndex());
			screen.findViewById(R.id.edit_text_menu_color).performClick();
			AppStart.runUntil(() -> false, 600);
			assertTrue(screen.findViewById(R.id.edit_text_color_layout).isShown());
			swatch(screen, R.id.edit_text_color_fill_layout, LEAF);
			swatch(screen, R.id.edit_text_color_stroke_layout, yellow);
			SeekBar stroke = screen.findViewById(R.id.edit_text_menu_stroke_type).findViewById(R.id.text_width_seek_bar);
			touchAt(stroke, 1);
			assertEquals(stroke.getMax(), stroke.getProgress());
		});
		Rect fill = bounds(held(), LEAF);
		Rect outline = bounds(held(), yellow);
		assertFalse(fill.isEmpty());
		assertTrue(outline.contains(fill) && outline.width() > fill.width());
		assertEquals(150, outline.exactCenterX(), 10);
	}

	/** The text screen's hidden keywords switch the API server setting to the test server and back; the text screen closed by X leaves the photo. */
	@Test
	public void keywordSwitchesTheApiServer() throws Exception {
		EditActivity editor = openEditor();
		Bitmap before = held();
		AppSettings settings = AppSettings.getInstance(editor);
		assertFalse(settings.isTestApiServer());
		subMenu(editor, R.id.sticker_button, 2);
		Activity text = AppStart.follow(editor, screen -> {
			type(screen, AppConfig.KEYWORD_FOR_CHANGE_API_SERVER_TO_TEST);
			assertTrue(settings.isTestApiServer());
			assertEquals("changed to test server", ShadowToast.getTextOfLatestToast());
			screen.findViewById(R.id.edit_text_menu_input).performClick();
			type(screen, AppConfig.KEYWORD_FOR_CHANGE_API_SERVER_TO_REAL);
			assertFalse(settings.isTestApiServer());
			screen.findViewById(R.id.left_button).performClick();
		});
		assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
		assertTrue(before.sameAs(held()));
	}

	/**
	 * After an edit (flip), share offers save and Instagram (installed) only; Instagram
	 * gets the picture through a chooser; save writes the edited photo as a new JPEG in the
	 * camera's folder, with its media row.
	 */
	@Test
	public void saveWritesTheEditedPhotoAndShareSendsIt() throws Exception {
		ResolveInfo instagram = new ResolveInfo();
		instagram.activityInfo = new ActivityInfo();
		instagram.activityInfo.packageName = "com.instagram.android";
		instagram.activityInfo.name = "com.instagram.android.activity.ShareHandlerActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), instagram);
		EditActivity editor = openEditor();
		subMenu(editor, R.id.crop_button, 4);
		AppStart.runUntil(() -> false, 500);
		File folder = new File(FileManager.sMhkPath);
		List<String> before = Arrays.asList(folder.list());
		editor.findViewById(R.id.share_image_view).performClick();
		Intent[] chooser = new Intent[1];
		Activity menu = AppStart.follow(editor, screen -> {
			assertTrue(screen.findViewById(R.id.llo_menu_save).isEnabled() && screen.findViewById(R.id.llo_menu_instagram).isShown());
			assertFalse(screen.findViewById(R.id.llo_menu_facebook).isShown() || screen.findViewById(R.id.llo_menu_twitter).isShown());
			AppStart.screenshot(screen, "42_save_share");
			screen.findViewById(R.id.llo_menu_instagram).performClick();
			assertTrue(AppStart.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000));
			chooser[0] = shadowOf(screen).getNextStartedActivity();
			screen.findViewById(R.id.llo_menu_save).performClick();
		});
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.instagram.android", send.getPackage());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shared.isFile());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		assertEquals("save_gallery", shadowOf(menu).getResultIntent().getStringExtra("user_click"));

		List<File> saved = new ArrayList<>();
		assertTrue(AppStart.runUntil(() -> {
			saved.clear();
			for (File file : folder.listFiles()) {
				if (file.isFile() && !before.contains(file.getName()) && !file.equals(shared)) {
					saved.add(file);
				}
			}
			if (saved.isEmpty()) {
				return false;
			}
			// the save runs in the background and hands the whole file to the media scanner
			try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media.DATA + " = ?", new String[] { saved.get(0).getPath() }, null)) {
				return row.getCount() == 1;
			}
		}, 5000));
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).getName().endsWith(".jpg"));
		Bitmap photo = BitmapFactory.decodeFile(saved.get(0).getPath());
		assertEquals(held().getWidth(), photo.getWidth());
		assertTrue(blue(photo.getPixel(photo.getWidth() / 12, photo.getHeight() / 2)));
	}

	/**
	 * Cancelling leaves the photo as it was: filter, crop and stickers closed by X after a
	 * change, frame and vignette confirmed with nothing chosen. With no photo held yet, each tool
	 * that checks the holder closes at once.
	 */
	@Test
	public void cancelLeavesThePhotoAndAnEmptyHolderClosesTheTools() throws Exception {
		EditActivity editor = openEditor();
		Bitmap original = held();
		List<Activity> tools = new ArrayList<>();
		editor.findViewById(R.id.filter_button).performClick();
		tools.add(AppStart.follow(editor, screen -> {
			AdapterView<?> categories = screen.findViewById(R.id.image_preview_filter_category_list);
			BlendFilterImageView image = screen.findViewById(R.id.crop_image_view);
			assertTrue(AppStart.runUntil(() -> image.getBaseImage() != null && categories.getChildCount() == 4, 5000));
			tapItem(categories, 2);
			AdapterView<?> filters = screen.findViewById(R.id.image_preview_filter_list);
			assertTrue(AppStart.runUntil(() -> filters.getChildCount() > 0, 3000));
			tapItem(filters, positionOf(filters, 31));
			assertTrue(AppStart.runUntil(() -> image.getOverlayImage() != null, 5000));
			screen.findViewById(R.id.left_button).performClick();
		}));
		editor.findViewById(R.id.frame_button).performClick();
		tools.add(AppStart.follow(editor, screen -> screen.findViewById(R.id.right_button).performClick()));
		subMenu(editor, R.id.adjust_button, 1);
		tools.add(AppStart.follow(editor, screen -> screen.findViewById(R.id.right_button).performClick()));
		editor.findViewById(R.id.adjust_button).performClick();
		AppStart.runUntil(() -> false, 400);
		subMenu(editor, R.id.crop_button, 1);
		tools.add(AppStart.follow(editor, screen -> {
			View view = screen.findViewById(R.id.crop_view);
			assertTrue(AppStart.runUntil(() -> view.getWidth() > 0, 2000));
			drag(view, 100, 100, 10, 10);
			screen.findViewById(R.id.left_button).performClick();
		}));
		editor.findViewById(R.id.crop_button).performClick();
		AppStart.runUntil(() -> false, 400);
		subMenu(editor, R.id.sticker_button, 1);
		tools.add(AppStart.follow(editor, screen -> {
			lookUpPacks(screen);
			addSticker(screen, "PACK1");
			screen.findViewById(R.id.left_button).performClick();
		}));
		for (Activity tool : tools) {
			assertEquals(tool.getClass().getSimpleName(), Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
		}
		assertTrue(original.sameAs(held()));
		assertFalse(editor.findViewById(R.id.reset_image).isEnabled());

		BitmapHolder.getInstance().setBitmap(null); // as before the photo has loaded
		editor.findViewById(R.id.sticker_button).performClick();
		AppStart.runUntil(() -> false, 400);
		for (int[] path : new int[][] { { R.id.filter_button }, { R.id.frame_button }, { R.id.adjust_button, R.id.sub_menu2_button },
				{ R.id.adjust_button, R.id.crop_button, R.id.sub_menu1_button }, { R.id.crop_button, R.id.sticker_button, R.id.sub_menu1_button },
				{ R.id.sub_menu2_button } }) {
			for (int i = 0; i < path.length - 1; i++) {
				editor.findViewById(path[i]).performClick();
				AppStart.runUntil(() -> false, 400);
			}
			editor.findViewById(path[path.length - 1]).performClick();
			Activity tool = AppStart.follow(editor, null);
			assertTrue(tool.getClass().getSimpleName(), tool.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(tool).getResultCode());
		}
	}
}
