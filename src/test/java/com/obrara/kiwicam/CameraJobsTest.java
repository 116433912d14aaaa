package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrara.imageframework.filter.FilterPack;
import com.obrara.imageframework.filter.renderscript.FilterManager;
import com.obrara.imageframework.util.WatermarkUtil;
import com.obrara.kiwicam.activity.EditFragment;
import com.obrara.kiwicam.activity.FilterPreviewActivity;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.PreviewActivity;
import com.obrara.kiwicam.file.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The camera screen's jobs (14-27, 55), each from the start through the screen's own controls, on
 * Robolectric's camera as the device (AppStart.runCamera does its part), then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.YuvImageShadow.class)
public class CameraJobsTest {
	private MainActivity main;
	private Set<String> photosBefore;

	/** The settings as after a fresh install: the app's settings object reads this test's preferences. */
	@Before
	public void freshSettings() {
		ReflectionHelpers.setStaticField(AppSettings.class, "sInstance", null);
		photosBefore = photos();
	}

	/** The photos taken here go, so that the later tests find the camera's folder as it was. */
	@After
	public void tearDown() {
		AppStart.stopServer();
		for (String name : photos()) {
			if (!photosBefore.contains(name)) {
				new File(FileManager.sMhkPath, name).delete();
			}
		}
	}

	/** From the launcher to the camera screen, with the device's preview frames showing. */
	private void start() throws Exception {
		AppStart.startServer();
		main = AppStart.launch();
		assertNotNull(main);
		assertTrue("preview", device(() -> preview() != null));
	}

	/** Runs the app with the camera device doing its part until the condition holds (5 s at most). */
	private boolean device(BooleanSupplier condition) {
		return AppStart.runUntil(() -> {
			AppStart.runCamera(main);
			return condition.getAsBoolean();
		}, 5000);
	}

	/** The open camera, the device doing its part once. */
	private Camera camera() {
		return AppStart.runCamera(main);
	}

	/** The frame that the camera screen shows, or null before the first one. */
	private Bitmap preview() {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) main.findViewById(R.id.format_view)).getDrawable();
		Bitmap frame = drawable == null ? null : drawable.getBitmap();
		return frame != null && Color.alpha(frame.getPixel(0, 0)) == 255 ? frame : null;
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private void click(int id) {
		assertTrue(view(id).performClick());
		AppStart.runUntil(() -> false, 100);
	}

	private Set<String> photos() {
		String[] names = new File(FileManager.sMhkPath).list((dir, name) -> name.endsWith(".jpg"));
		return new HashSet<>(Arrays.asList(names == null ? new String[0] : names));
	}

	/** Lets the user's action take a photo; returns the new file once its save has ended. */
	private File shoot(Runnable action) {
		Set<String> before = photos();
		View progress = view(R.id.image_progress);
		action.run();
		assertTrue("photo saved", device(() -> photos().size() > before.size() && progress.getVisibility() == View.GONE));
		Set<String> added = photos();
		added.removeAll(before);
		return new File(FileManager.sMhkPath, added.iterator().next());
	}

	/** The photo as shown: its pixels turned by its EXIF orientation. */
	private static Bitmap shown(File photo) throws Exception {
		Bitmap stored = BitmapFactory.decodeFile(photo.getPath());
		Matrix turn = new Matrix();
		turn.setRotate(WatermarkUtil.getImageRotation(photo.getPath()));
		return Bitmap.createBitmap(stored, 0, 0, stored.getWidth(), stored.getHeight(), turn, false);
	}

	/** How many whitened pixels the grass in the bottom right corner of a shown 240x320 photo has, where the watermark goes. */
	private static int whiteInWatermarkCorner(Bitmap shown) {
		int white = 0;
		for (int y = 290; y < 314; y++) {
			for (int x = 155; x < 234; x++) {
				int pixel = shown.getPixel(x, y);
				if (Color.red(pixel) > 150 && Color.blue(pixel) > 150) {
					white++;
				}
			}
		}
		return white;
	}

	private static boolean yellow(int pixel) {
		return Color.red(pixel) > 200 && Color.green(pixel) > 180 && Color.blue(pixel) < 120;
	}

	/**
	 * The screen that the camera screen started, as AppStart.follow drives it, with the camera
	 * screen paused meanwhile and resumed after, as the system does.
	 */
	private Activity follow(Consumer<Activity> user) {
		AppStart.mainController().pause();
		Activity child = AppStart.follow(main, user);
		AppStart.mainController().resume();
		return child;
	}

	private static MotionEvent event(long down, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** A finger (or two: the pairs of each step) on the screen, step by step; the first step puts them down. */
	private void touch(float[]... steps) {
		long down = SystemClock.uptimeMillis();
		int fingers = steps[0].length / 2;
		main.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, steps[0][0], steps[0][1]));
		if (fingers == 2) {
			main.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), steps[0]));
		}
		for (int i = 1; i < steps.length; i++) {
			main.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, steps[i]));
		}
		float[] last = steps[steps.length - 1];
		if (fingers == 2) {
			main.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last));
		}
		main.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, last[0], last[1]));
		AppStart.runUntil(() -> false, 100);
	}

	private static float[] at(float... xy) {
		return xy;
	}

	/** A finger on the middle of the view, from the given fraction of its width to another. */
	private void drag(View view, float from, float to) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float y = at[1] + view.getHeight() / 2f;
		float x0 = at[0] + view.getWidth() * from;
		float x1 = at[0] + view.getWidth() * to;
		touch(at(x0, y), at(x0 + (x1 - x0) / 3, y), at(x0 + 2 * (x1 - x0) / 3, y), at(x1, y));
	}

	private void key(int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		AppStart.runUntil(() -> false, 100);
	}

	private String zoomText() {
		TextView zoom = (TextView) view(R.id.zoom_text);
		return zoom.getVisibility() == View.VISIBLE ? zoom.getText().toString() : null;
	}

	private AppSettings settings() {
		return AppSettings.getInstance(main);
	}

	@Test
	public void livePreviewShowsTheCamerasFrames() throws Exception {
		start();
		Bitmap frame = preview();
		// the frame is the camera's preview size, in the sensor's orientation: the sun, the sky
		assertEquals(320, frame.getWidth());
		assertEquals(240, frame.getHeight());
		int sun = frame.getPixel(64, 71);
		assertTrue(Integer.toHexString(sun), Color.red(sun) > 200 && Color.blue(sun) < 100);
		int sky = frame.getPixel(32, 215);
		assertTrue(Integer.toHexString(sky), Color.blue(sky) > 200 && Color.red(sky) < 150);
		// the saved live filter (the first one) is on the renderer
		assertEquals("com.obrara.filter.original", settings().getLastFilterPackId());
		assertTrue(FilterManager.getInstance(main).getFilter().isNone());
		AppStart.screenshot(main, "camera_14_preview");
	}

	@Test
	public void shutterSavesThePhotoAndKeepsShooting() throws Exception {
		start();
		File photo = shoot(() -> click(R.id.take_image_view));
		assertTrue(photo.getName(), photo.getName().matches("KiwiCam_\\d{8}_\\d{6}(_\\d+)?\\.jpg"));
		ExifInterface exif = new ExifInterface(photo.getPath());
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
		// shown upright (the sun top right), with the watermark (the logo setting is on at first)
		Bitmap shown = shown(photo);
		assertEquals(240, shown.getWidth());
		assertEquals(320, shown.getHeight());
		assertTrue(yellow(shown.getPixel(168, 64)));
		assertTrue(whiteInWatermarkCorner(shown) > 30);
		// handed to the media store
		AppStart.scanMedia();
		try (Cursor row = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + " = ?", new String[] { photo.getPath() }, null)) {
			assertEquals(1, row.getCount());
		}
		// keep shooting: the thumbnail shows it and the camera takes the next one
		assertEquals("true", view(R.id.preview_image_view).getTag());
		AppStart.screenshot(main, "camera_15_taken");
		// the next one, with the logo setting off: no watermark
		settings().setEnableLogo(false);
		File next = shoot(() -> click(R.id.take_image_view));
		assertNotEquals(photo, next);
		assertEquals(0, whiteInWatermarkCorner(shown(next)));
	}

	@Test
	public void touchShotOpensTheEditorWhenNotKeepShooting() throws Exception {
		start();
		settings().setTakeMode(false);
		click(R.id.camera_setting_image_view);
		click(R.id.touch_image_view);
		assertTrue(settings().isTouch());
		assertEquals(View.VISIBLE, view(R.id.camera_touch_image_view).getVisibility());
		Set<String> before = photos();
		touch(at(160, 120));
		assertTrue(device(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof EditFragment));
		assertEquals(before.size() + 1, photos().size());
		Fragment editor = main.getFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(new File(editor.getArguments().getString("ORIGINAL_PICTURE")).isFile());
		assertTrue(editor.getArguments().getBoolean("TAKE_PICTURE"));
		AppStart.screenshot(main, "camera_15_editor");
	}

	@Test
	public void fullStorageShowsTheLowDiskDialogInsteadOfShooting() throws Exception {
		start();
		Set<String> before = photos();
		ShadowCamera device = shadowOf(camera());
		AppStart.fillStorage(true);
		try {
			click(R.id.take_image_view);
			assertEquals(View.VISIBLE, view(R.id.kiwi_common_dialog_layout).getVisibility());
			assertEquals(main.getString(R.string.insufficient_disk_space),
					((TextView) view(R.id.common_dlg_text_contents)).getText().toString());
			assertFalse(device.hasRequestedAutoFocus());
			AppStart.screenshot(main, "camera_15_low_disk");
			click(R.id.common_dlg_button);
			assertEquals(View.GONE, view(R.id.kiwi_common_dialog_layout).getVisibility());
		} finally {
			AppStart.fillStorage(false);
		}
		AppStart.runUntil(() -> false, 500);
		assertEquals(before, photos());
	}

	@Test
	public void selfTimerCountsDownThenShoots() throws Exception {
		start();
		TextView count = (TextView) view(R.id.timer_text);
		// the four delays the menu sets: off, 2, 5 and 10 seconds (the icons say 3, 5 and 7)
		int[] icons = { R.id.timer_7s_image_view, R.id.timer_5s_image_view, R.id.timer_off_image_view, R.id.timer_3s_image_view };
		int[] delays = { 10, 5, 0, 2 };
		for (int i = 0; i < icons.length; i++) {
			click(R.id.time_image_view);
			assertEquals(View.VISIBLE, view(R.id.timer_layout).getVisibility());
			click(icons[i]);
			assertEquals(delays[i], settings().getTimer());
			assertEquals(View.GONE, view(R.id.timer_layout).getVisibility());
			assertEquals(delays[i] > 0 ? View.VISIBLE : View.GONE, count.getVisibility());
			if (delays[i] > 0) {
				assertEquals(String.valueOf(delays[i]), count.getText().toString());
			}
		}
		// 2 s: the count shows 2, then 1, and only then the camera is asked for the picture
		ShadowCamera device = shadowOf(camera());
		long pressed = System.currentTimeMillis();
		File photo = shoot(() -> {
			click(R.id.take_image_view);
			assertEquals("2", count.getText().toString());
			assertFalse(device.hasRequestedAutoFocus());
			assertTrue(AppStart.runUntil(() -> "1".equals(count.getText().toString()), 3000));
			AppStart.screenshot(main, "camera_16_timer");
		});
		assertTrue(System.currentTimeMillis() - pressed >= 2000);
		assertTrue(photo.isFile());
	}

	@Test
	public void flashMenuSetsTheCamerasFlashMode() throws Exception {
		start();
		assertEquals("enable", view(R.id.flash_image_view).getTag());
		click(R.id.flash_image_view);
		assertEquals(View.VISIBLE, view(R.id.flash_layout).getVisibility());
		AppStart.screenshot(main, "camera_17_flash");
		click(R.id.flash_torch_image_view);
		assertEquals(View.GONE, view(R.id.flash_layout).getVisibility());
		assertEquals("torch", settings().getFlash());
		assertEquals("torch", camera().getParameters().getFlashMode());
		click(R.id.flash_image_view);
		click(R.id.flash_auto_image_view);
		assertEquals("auto", settings().getFlash());
		assertEquals("auto", camera().getParameters().getFlashMode());
	}

	@Test
	public void pinchAndVolumeKeysZoomWithinTheCamerasSteps() throws Exception {
		start();
		// spreading two fingers: two steps of 0.5x, to the camera's 200% step (index 4 of 0..8)
		touch(at(70, 130, 250, 130), at(50, 130, 270, 130), at(30, 130, 290, 130), at(10, 130, 310, 130));
		assertEquals("2.0 X", zoomText());
		assertEquals(4, camera().getParameters().getZoom());
		AppStart.screenshot(main, "camera_18_zoom");
		// the zoom label goes after a second
		assertTrue(AppStart.runUntil(() -> zoomText() == null, 3000));
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("2.5 X", zoomText());
		assertEquals(5, camera().getParameters().getZoom());
		// up to the camera's last step (4x), and no further
		for (int i = 0; i < 5; i++) {
			key(KeyEvent.KEYCODE_VOLUME_UP);
		}
		assertEquals("4.0 X", zoomText());
		assertEquals(8, camera().getParameters().getZoom());
		// down to 1x (index 0), and no further
		for (int i = 0; i < 8; i++) {
			key(KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals("1.0 X", zoomText());
		assertEquals(0, camera().getParameters().getZoom());
	}

	@Test
	public void tapFocusesTheCameraOnThatSpot() throws Exception {
		start();
		View filterView = view(R.id.format_view);
		assertEquals(320, filterView.getWidth());
		assertEquals(470, filterView.getHeight());
		// an 80 px square around the tap, from view pixels onto the camera's -1000..1000 grid:
		// (60,70,140,150) in 320x470 -> (-625,-703,-125,-362)
		Camera camera = camera();
		touch(at(100, 110));
		List<Camera.Area> areas = camera.getParameters().getFocusAreas();
		assertEquals(new Rect(-625, -703, -125, -362), areas.get(0).rect);
		assertEquals(1000, areas.get(0).weight);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		ImageView focus = (ImageView) view(R.id.focus_image_view);
		assertEquals(100f, focus.getX() + focus.getWidth() / 2f, 1f);
		assertEquals(110f, focus.getY() + focus.getHeight() / 2f, 1f);
		assertEquals(View.VISIBLE, focus.getVisibility());
		AppStart.screenshot(main, "camera_19_focus");
		// (200,130,280,210) -> (250,-447,750,-107)
		touch(at(240, 170));
		assertEquals(new Rect(250, -447, 750, -107), camera().getParameters().getFocusAreas().get(0).rect);
		// once the camera has focused, the mark goes after a second
		assertTrue(AppStart.runUntil(() -> {
			camera();
			return focus.getVisibility() == View.GONE;
		}, 3000));
	}

	@Test
	public void settingTogglesAreSavedAndShown() throws Exception {
		start();
		click(R.id.camera_setting_image_view);
		assertEquals(View.VISIBLE, view(R.id.camera_setting_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.camera_main_setting_layout).getVisibility());
		// the grid is on at first
		assertEquals(View.VISIBLE, view(R.id.camera_grid_image_view).getVisibility());
		click(R.id.grid_image_view);
		assertFalse(settings().isGrid());
		assertEquals(View.GONE, view(R.id.camera_grid_image_view).getVisibility());
		click(R.id.touch_image_view);
		assertTrue(settings().isTouch());
		assertEquals(View.VISIBLE, view(R.id.camera_touch_image_view).getVisibility());
		// muting tells once that some devices still sound
		click(R.id.sound_image_view);
		assertTrue(settings().isSound());
		assertEquals(View.VISIBLE, view(R.id.popup_view).getVisibility());
		AppStart.screenshot(main, "camera_20_settings");
		click(R.id.touch_image_view);
		assertFalse(settings().isTouch());
		assertEquals(View.GONE, view(R.id.camera_touch_image_view).getVisibility());
		// tapping the bar's empty part closes it
		click(R.id.camera_setting_layout);
		assertTrue(AppStart.runUntil(() -> view(R.id.camera_main_setting_layout).getVisibility() == View.VISIBLE, 2000));
		assertEquals(View.INVISIBLE, view(R.id.camera_setting_layout).getVisibility());
		// a muted shot comes from the preview without the camera's shutter
		assertTrue(shoot(() -> click(R.id.take_image_view)).isFile());
	}

	@Test
	public void exposureBarSetsTheCamerasCompensation() throws Exception {
		start();
		SeekBar bar = (SeekBar) view(R.id.exposure_seekbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// the camera's range -6..6 on a bar of 0..12, in the middle at first
		assertEquals(12, bar.getMax());
		assertEquals(6, bar.getProgress());
		drag(bar, 0.5f, 0.99f);
		assertEquals(12, bar.getProgress());
		assertEquals(6, camera().getParameters().getExposureCompensation());
		assertEquals(12, settings().getExposure());
		drag(bar, 0.9f, 0.01f);
		assertEquals(-6, camera().getParameters().getExposureCompensation());
		assertEquals(0, settings().getExposure());
	}

	@Test
	public void switchButtonTurnsToTheFrontCameraAndBack() throws Exception {
		start();
		click(R.id.camera_image_view);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(settings().isFront());
		// the front camera has no flash; its frames (the camera mounted at 270 degrees) show upright
		// and mirrored: the sun top left
		assertEquals("disable", view(R.id.flash_image_view).getTag());
		assertTrue(device(() -> preview() != null));
		float[] sun = { 255, 168 };
		((ImageView) view(R.id.format_view)).getImageMatrix().mapPoints(sun);
		assertTrue(Arrays.toString(sun), sun[0] < 160 && sun[1] < 200);
		AppStart.screenshot(main, "camera_22_front");
		// the volume keys do not zoom it
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertNull(zoomText());
		// the selfie is kept as shown: upright and mirrored
		File selfie = shoot(() -> click(R.id.take_image_view));
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
				new ExifInterface(selfie.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertTrue(yellow(shown(selfie).getPixel(72, 64)));
		click(R.id.camera_image_view);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertFalse(settings().isFront());
		assertEquals("enable", view(R.id.flash_image_view).getTag());
	}

	@Test
	public void filterWheelAndSwipeChangeTheLiveFilter() throws Exception {
		start();
		Bitmap original = preview().copy(Bitmap.Config.ARGB_8888, false);
		click(R.id.filter_image_view);
		assertEquals(View.VISIBLE, view(R.id.category_layout).getVisibility());
		// the wheel's last pack (Vintage), left of the selection
		View pack = ((ViewGroup) view(R.id.category_view)).getChildAt(4);
		int[] at = new int[2];
		pack.getLocationInWindow(at);
		touch(at(at[0] + pack.getWidth() / 2f, at[1] + pack.getHeight() / 2f));
		assertTrue(AppStart.runUntil(() -> "Faded".equals(settings().getLastFilterTitle()), 3000));
		assertEquals("com.obrara.filter.vintage", settings().getLastFilterPackId());
		assertEquals("VINTAGE", ((TextView) view(R.id.category_text)).getText().toString());
		AppStart.screenshot(main, "camera_23_wheel");
		click(R.id.filter_image_view);
		// a swipe to the left on the preview: the next filter (a blur with a vignette) on the frames,
		// and the first-use guide is done
		touch(at(280, 130), at(230, 130), at(180, 130), at(130, 130), at(80, 130));
		assertEquals("Shade", settings().getLastFilterTitle());
		assertTrue(device(() -> !preview().sameAs(original)));
		assertEquals(View.GONE, view(R.id.first_guide).getVisibility());
		assertFalse(settings().isFirstRun());
		AppStart.screenshot(main, "camera_23_swipe");
		// the photo gets the live filter: its corners darkened by the vignette
		Bitmap photo = BitmapFactory.decodeFile(shoot(() -> click(R.id.take_image_view)).getPath());
		assertTrue(Color.green(photo.getPixel(2, 2)) < Color.green(original.getPixel(2, 2)) - 30);
		// to the right: back again
		touch(at(80, 130), at(130, 130), at(180, 130), at(230, 130), at(280, 130));
		assertEquals("Faded", settings().getLastFilterTitle());
	}

	@Test
	public void vignetteAndBlurTogglesChangeTheLiveFilter() throws Exception {
		start();
		Bitmap plain = preview().copy(Bitmap.Config.ARGB_8888, false);
		click(R.id.filter_image_view);
		click(R.id.vignette_toggle);
		assertTrue(settings().isVignette());
		assertEquals("vignetting_black_b_s02_ellipse", FilterManager.getInstance(main).getFilter().paramName);
		// the corners darken
		assertTrue(device(() -> Color.green(preview().getPixel(0, 0)) < Color.green(plain.getPixel(0, 0))));
		click(R.id.outfocus_toggle);
		assertTrue(settings().isOutfocus());
		assertTrue(FilterManager.getInstance(main).getFilter().isMirror);
		AppStart.screenshot(main, "camera_24_vignette");
		click(R.id.vignette_toggle);
		click(R.id.outfocus_toggle);
		assertFalse(settings().isVignette());
		assertFalse(settings().isOutfocus());
		assertEquals("none", FilterManager.getInstance(main).getFilter().paramName);
	}

	@Test
	public void filterCollectionPicksTheCamerasFilter() throws Exception {
		start();
		click(R.id.filter_image_view);
		click(R.id.filter_preview_image_view);
		Intent started = shadowOf(main).peekNextStartedActivity();
		assertEquals(FilterPreviewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.obrara.filter.original", started.getStringExtra(FilterPreviewActivity.EXTRA_FILTER_PACK_ID));
		Activity collection = follow(activity -> {
			AppStart.screenshot(activity, "camera_25_collection");
			// the next pack's page (Romance), and its second filter (Glow)
			ViewPager pager = activity.findViewById(R.id.pager);
			activity.findViewById(R.id.rightArrowBtn).performClick();
			AppStart.runUntil(() -> false, 200);
			assertEquals(2, pager.getCurrentItem());
			GridView grid = null;
			for (int i = 0; i < pager.getChildCount(); i++) {
				GridView page = pager.getChildAt(i).findViewById(R.id.filter_preview_grid);
				if (((FilterPack) page.getTag()).packId.equals("com.obrara.filter.romance")) {
					grid = page;
				}
			}
			assertTrue(grid.performItemClick(grid.getChildAt(1), 1, 1));
		});
		assertTrue(collection.isFinishing());
		assertTrue(device(() -> "Glow".equals(settings().getLastFilterTitle())));
		assertEquals("com.obrara.filter.romance", settings().getLastFilterPackId());
	}

	@Test
	public void thumbnailOpensTheLastPhoto() throws Exception {
		start();
		// no photo yet in the media store
		AppStart.runUntil(() -> false, 700);
		click(R.id.preview_image_view);
		assertEquals(main.getString(R.string.msg_no_images), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).peekNextStartedActivity());
		shoot(() -> click(R.id.take_image_view));
		click(R.id.preview_image_view);
		assertEquals(PreviewActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
		follow(preview -> {
			AppStart.runUntil(() -> false, 1000);
			AppStart.screenshot(preview, "camera_26_last_photo");
			preview.onBackPressed();
		});
		assertTrue(device(() -> preview() != null));
	}

	@Test
	public void firstUseGuideGoesOnTap() throws Exception {
		start();
		assertTrue(settings().isFirstRun());
		assertEquals(View.VISIBLE, view(R.id.first_guide).getVisibility());
		int[] at = new int[2];
		view(R.id.first_guide).getLocationInWindow(at);
		touch(at(at[0] + 20, at[1] + 20));
		assertEquals(View.GONE, view(R.id.first_guide).getVisibility());
	}

	@Test
	public void locationGoesIntoThePhotosExif() throws Exception {
		start();
		assertTrue(settings().isSaveLocation());
		AppStart.gpsFix(37.5665, 126.978);
		ExifInterface exif = new ExifInterface(shoot(() -> click(R.id.take_image_view)).getPath());
		float[] place = new float[2];
		assertTrue(exif.getLatLong(place));
		assertEquals(37.5665, place[0], 1e-3);
		assertEquals(126.978, place[1], 1e-3);
		assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
	}

	@Test
	public void photoOrientationFollowsTheWayTheDeviceIsHeld() throws Exception {
		start();
		// the orientation listener starts with the screen's layout refresh
		AppStart.runUntil(() -> false, 700);
		int[] degrees = { 90, 270, 0 };
		int[] orientations = { ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_NORMAL,
				ExifInterface.ORIENTATION_ROTATE_90 };
		for (int i = 0; i < degrees.length; i++) {
			AppStart.turnDevice(degrees[i]);
			AppStart.runUntil(() -> false, 100);
			File photo = shoot(() -> click(R.id.take_image_view));
			assertEquals(orientations[i], new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		}
	}
}
