package com.obrara.kiwicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.inapp.billing.service.InAppBillingService;
import com.obrara.device.MediaStoreProvider;
import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.SplashActivity;
import com.obrara.kiwicam.file.FileManager;
import com.obrara.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The app's start under Robolectric, its host here: starts the API server stand-in on this machine,
 * launches SplashActivity as the launcher does, lets its state machine run, follows the screens it
 * starts (the package registry, the notice) and its Intent to MainActivity. Each screen it passes is
 * saved as a PNG in target/screens/. The job tests start from here too.
 */
public final class AppStart {
	private static ApiServer server;

	private AppStart() {
	}

	/** Starts the API server stand-in and points the app's server base URL (AppConfig.apiServerUrl) at it. */
	public static String startServer() throws IOException {
		return startServer(new File("stubs/server-data"));
	}

	/** Starts the API server stand-in on the data files of the given folder (a test's own copy). */
	public static String startServer(File dataDir) throws IOException {
		stopServer();
		server = new ApiServer(dataDir);
		AppConfig.apiServerUrl = server.start();
		InAppBillingService.Stub.setProducts(new File(dataDir, "play-products.json"));
		return AppConfig.apiServerUrl;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Runs the main looper, advancing its clock, until the condition holds or the time is out: both
	 * the real time (for background threads) and the looper's clock (for delayed messages) must have
	 * run for timeoutMs, so a slow machine gets as many steps as a fast one.
	 */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		long clockEnd = SystemClock.uptimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end && SystemClock.uptimeMillis() > clockEnd) {
				return false;
			}
			scanMedia();
			completeDownloads();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/** Runs the main looper for the given time of its clock. */
	public static void run(long millis) {
		long steps = millis / 20;
		for (long i = 0; i < steps; i++) {
			runUntil(() -> false, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Runs the main looper like runUntil, and draws the activity's window at each step as the
	 * display's frames would: scrolling animations (the drawer's slide) move on only while drawn.
	 */
	public static boolean runDrawing(Activity activity, BooleanSupplier condition, long timeoutMs) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		return runUntil(() -> {
			root.draw(canvas);
			return condition.getAsBoolean();
		}, timeoutMs);
	}

	/** Launches the app from the launcher and follows it to MainActivity, which it returns. */
	public static MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.obrara.kiwicam", SplashActivity.class.getName());
		return launch(launcher);
	}

	/** Launches SplashActivity with the given Intent and follows it to MainActivity (null if it never gets there). */
	public static MainActivity launch(Intent intent) {
		registerMediaStore();
		keepStorage();
		addFonts();
		addCameras();
		addOrientationSensor();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		screenshot(splash, "01_splash");
		return toMain(splash);
	}

	/** Lets a running splash go on, following the screens it starts, to MainActivity (null if it never gets there). */
	public static MainActivity toMain(SplashActivity splash) {
		ShadowActivity shadow = shadowOf(splash);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			runUntil(() -> shadow.peekNextStartedActivity() != null || splash.isFinishing(), end - System.currentTimeMillis());
			Intent next = shadow.peekNextStartedActivity();
			if (next == null) {
				return null;
			}
			String target = next.getComponent() == null ? "" : next.getComponent().getClassName();
			if (target.equals(MainActivity.class.getName())) {
				shadow.getNextStartedActivity();
				mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
				MainActivity main = mainController.get();
				runUntil(() -> false, 300);
				screenshot(main, "03_main");
				return main;
			}
			follow(splash, child -> {
				if (child instanceof NoticeActivity) {
					screenshot(child, "02_notice");
					child.findViewById(R.id.button_close).performClick();
				}
			});
		}
		return null;
	}

	/**
	 * Starts the activity that {@code from} started next, with its Intent, and lets {@code user} act
	 * on it (null: nothing). When it finishes while the looper runs, its result goes back to
	 * {@code from} if it was started for one. Returns it.
	 */
	public static Activity follow(Activity from, Consumer<Activity> user) {
		ShadowActivity shadow = shadowOf(from);
		ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
		Intent intent = shadow.getNextStartedActivity();
		if (forResult != null && forResult.intent.filterEquals(intent)) {
			shadow.getNextStartedActivityForResult();
		} else {
			forResult = null;
		}
		Activity child;
		try {
			child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (user != null) {
			user.accept(child);
		}
		runUntil(child::isFinishing, 5000);
		if (forResult != null && child.isFinishing()) {
			shadow.receiveResult(forResult.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
		return child;
	}

	private static ContentProvider mediaStore;

	private static final Set<String> scannedPaths = new HashSet<>();

	/** Registers the device's media store stand-in (stubs/com/obrara/device/MediaStoreProvider), authority "media". */
	public static void registerMediaStore() {
		if (mediaStore != null) {
			mediaStore.shutdown();
		}
		mediaStore = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
		scannedPaths.clear();
	}

	/**
	 * The device's media scanner, run by runUntil: each file that the app handed to
	 * MediaScannerConnection.scanFile (Robolectric only records them) gets its row in the media store.
	 */
	public static void scanMedia() {
		if (mediaStore == null || ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) != mediaStore) {
			return;
		}
		for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
			if (scannedPaths.add(path)) {
				RuntimeEnvironment.getApplication().getContentResolver().call(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStoreProvider.SCAN_FILE, path, null);
			}
		}
	}

	/**
	 * The device's external storage (/sdcard): mounted, and the same folder for the whole run, the
	 * one that the app's process first saw (FileManager.sMhkPath is fixed when its class loads), as
	 * on a device; Robolectric's is unmounted and new for each test while the app's statics live on.
	 * Robolectric makes the Application, and with it the app's FileManager, before the storage is
	 * mounted here, so the FileManager starts again on the mounted storage and makes its folders
	 * (KiwiCamera among them) as it does when the process starts on a device.
	 */
	public static void keepStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File(FileManager.sMhkPath).getParentFile().toPath());
		try {
			FileManager.getInstance(RuntimeEnvironment.getApplication()).release();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		FileManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The device's fonts, which the text editor lists from /system/fonts: where that folder is
	 * missing (this host), it is made with a few TrueType files, the app's own Roboto Light and two
	 * of Android's system fonts that Robolectric's native runtime carries.
	 */
	public static void addFonts() {
		File fonts = new File("/system/fonts");
		if (fonts.isDirectory() || !fonts.mkdirs()) {
			return;
		}
		try {
			Files.copy(new File("src/main/assets/fonts/Roboto-Light.ttf").toPath(), new File(fonts, "Roboto-Light.ttf").toPath());
			for (String name : new String[] { "Roboto-Bold.ttf", "NotoSerif-Regular.ttf" }) {
				try (InputStream in = AppStart.class.getClassLoader().getResourceAsStream("fonts/" + name)) {
					Files.copy(in, new File(fonts, name).toPath());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device's cameras, on Robolectric's camera (ShadowCamera): a back camera (id 0, mounted at
	 * 90 degrees) and a front one (id 1, at 270), with a phone's parameters: preview sizes up to
	 * 1920x1080, pictures up to 4000x3000, zoom 1x to 4x in 8 steps, flash and one focus area (the
	 * back camera only), exposure -6..6 by 0.5, face detection. Robolectric keeps an id's
	 * parameters from its first opening on.
	 */
	public static void addCameras() {
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
			Camera camera = Camera.open(id);
			Camera.Parameters parameters = camera.getParameters();
			parameters.set("preview-size-values", "1920x1080,1280x960,1280x720,960x720,640x480,320x240");
			parameters.set("picture-size-values", "4000x3000,3264x2448,2592x1944,2048x1536,1600x1200,1920x1080");
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", "8");
			parameters.set("zoom-ratios", "100,125,150,175,200,250,300,350,400");
			parameters.set("max-num-detected-faces-hw", "5");
			if (id == 0) {
				parameters.set("flash-mode-values", "off,on,auto,torch");
			} else {
				parameters.remove("flash-mode-values");
				parameters.remove("flash-mode");
				parameters.set("max-num-focus-areas", "0");
			}
			camera.setParameters(parameters);
			camera.release();
		}
	}

	/**
	 * Does the camera device's part once for the camera screen in {@code main}, where Robolectric's
	 * camera does not: the preview's TextureView gets its SurfaceTexture (a device makes it when the
	 * view is first drawn), a running preview gets one NV21 frame of its preview size at its zoom (a
	 * landscape: sky, sun, house, grass), and a requested autofocus ends (in focus). Returns the open
	 * camera, or null.
	 */
	public static Camera runCamera(Activity main) {
		TextureView preview = main.findViewById(R.id.preview_view);
		if (preview != null && !preview.isAvailable() && preview.getSurfaceTextureListener() != null) {
			SurfaceTexture texture = new SurfaceTexture(0);
			preview.setSurfaceTexture(texture);
			preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
		}
		Fragment fragment = main.getFragmentManager().findFragmentByTag("CameraFragment");
		if (fragment == null) {
			return null;
		}
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "cameraController"), "camera");
		if (camera != null) {
			ShadowCamera device = shadowOf(camera);
			if (device.isPreviewing()) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				float zoom = parameters.getZoomRatios().get(parameters.getZoom()) / 100f;
				// as added (Robolectric's CameraInfo takes the display orientation once it is set)
				int mounted = ShadowCamera.getLastOpenedCameraId() == 0 ? 90 : 270;
				device.invokePreviewCallback(landscapeFrame(size.width, size.height, zoom, mounted));
			}
			if (device.hasRequestedAutoFocus()) {
				device.invokeAutoFocusCallback(true, camera);
			}
		}
		return camera;
	}

	/** The device's accelerometer, which the camera screen's OrientationEventListener reads. */
	public static void addOrientationSensor() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * Holds the device still, turned by the given degrees (0 upright, 90 with its left side up, 270
	 * with its right side up): the accelerometer reports gravity along the device's axes.
	 */
	public static void turnDevice(int degrees) {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		double angle = Math.toRadians(degrees);
		float[] gravity = { (float) (-9.81 * Math.sin(angle)), (float) (9.81 * Math.cos(angle)), 0 };
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
	}

	/**
	 * Fills the device's external storage, or frees it again: /sdcard names a volume with no usable
	 * space (/proc), or the device's storage again.
	 */
	public static void fillStorage(boolean full) {
		ShadowEnvironment.setExternalStorageDirectory(full ? new File("/proc").toPath()
				: new File(FileManager.sMhkPath).getParentFile().toPath());
	}

	/** A GPS fix at the given place, from the device's GPS (enabled). */
	public static void gpsFix(double latitude, double longitude) {
		LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
	}

	/**
	 * An NV21 frame (a Y plane, then V and U for each 2x2 block) of a landscape as a camera mounted
	 * at the given degrees (90 or 270) sees it at the given zoom: the frame turned clockwise by those
	 * degrees shows the scene upright (for 90 the frame's left side is the scene's top).
	 */
	static byte[] landscapeFrame(int width, int height, float zoom, int mounted) {
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// (sx, sy): the point of the upright scene, height wide and width high
				float sx = (mounted == 90 ? height - 1 - y : y) / (float) height;
				float sy = (mounted == 90 ? x : width - 1 - x) / (float) width;
				sx = 0.5f + (sx - 0.5f) / zoom;
				sy = 0.5f + (sy - 0.5f) / zoom;
				float sunX = (sx - 0.7f) * height;
				float sunY = (sy - 0.2f) * width;
				int r, g, b;
				if (sunX * sunX + sunY * sunY < 0.01f * height * height) {
					r = 255; g = 220; b = 40;
				} else if (sx > 0.2f && sx < 0.5f && sy > 0.45f && sy < 0.7f) {
					r = 200; g = 40; b = 30;
				} else if (sy < 0.6f) {
					r = 90; g = 150 + (int) (80 * sy); b = 235;
				} else {
					r = 40; g = 150 - (int) (60 * (sy - 0.6f)); b = 40;
				}
				frame[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((x & 1) == 0 && (y & 1) == 0) {
					int uv = width * height + (y >> 1) * width + x;
					frame[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					frame[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		return frame;
	}

	private static ActivityController<MainActivity> mainController;

	/** The controller of the MainActivity that launch reached last, to pause and resume it as the system would. */
	public static ActivityController<MainActivity> mainController() {
		return mainController;
	}

	/** The API server stand-in that startServer started (null when stopped). */
	public static ApiServer server() {
		return server;
	}

	private static final List<Long> queuedDownloads = new ArrayList<>();

	/**
	 * Robolectric's DownloadManager (it queues and never downloads), telling also the file name of a
	 * download, and noting each queued one for completeDownloads. Test classes whose jobs download
	 * name it in @Config(shadows = ...).
	 */
	@Implements(DownloadManager.class)
	public static class DownloadManagerShadow extends ShadowDownloadManager {
		@Implementation
		@Override
		protected long enqueue(DownloadManager.Request request) {
			long id = super.enqueue(request);
			synchronized (queuedDownloads) {
				queuedDownloads.add(id);
			}
			return id;
		}

		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			return new CursorWrapper(super.query(query)) {
				@Override
				public String getString(int column) {
					if (column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) {
						return Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
					}
					return super.getString(column);
				}
			};
		}
	}

	/**
	 * The device's download service, run by runUntil: fetches each queued download (from this
	 * machine's server) into its destination, marks it successful (or failed) and broadcasts
	 * ACTION_DOWNLOAD_COMPLETE with its id. Returns how many it completed.
	 */
	public static int completeDownloads() {
		List<Long> ids;
		synchronized (queuedDownloads) {
			ids = new ArrayList<>(queuedDownloads);
			queuedDownloads.clear();
		}
		if (ids.isEmpty()) {
			return 0;
		}
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		for (long id : ids) {
			DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(manager)).getRequest(id);
			if (request == null) {
				continue;
			}
			ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
				try (InputStream in = connection.getInputStream()) {
					File file = new File(shadow.getDestination().getPath());
					file.getParentFile().mkdirs();
					long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					shadow.setTotalSize(size);
					shadow.setBytesSoFar(size);
					shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
				}
			} catch (IOException e) {
				shadow.setStatus(DownloadManager.STATUS_FAILED);
			}
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		return ids.size();
	}

	/**
	 * Android's JPEG encoder of YuvImage, which Robolectric lacks (its compressToJpeg writes
	 * nothing): an NV21 image's rect, converted to pixels (BT.601), compressed by Bitmap. Test
	 * classes whose jobs compress preview frames name it in @Config(shadows = ...).
	 */
	@Implements(YuvImage.class)
	public static class YuvImageShadow {
		@RealObject
		private YuvImage image;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			int width = image.getWidth();
			byte[] data = image.getYuvData();
			Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			for (int y = rect.top; y < rect.bottom; y++) {
				for (int x = rect.left; x < rect.right; x++) {
					int uv = width * image.getHeight() + (y >> 1) * width + (x & ~1);
					int luma = 1192 * Math.max((data[y * width + x] & 0xff) - 16, 0);
					int v = (data[uv] & 0xff) - 128;
					int u = (data[uv + 1] & 0xff) - 128;
					int r = Math.min(Math.max(luma + 1634 * v, 0), 262143) >> 10;
					int g = Math.min(Math.max(luma - 833 * v - 400 * u, 0), 262143) >> 10;
					int b = Math.min(Math.max(luma + 2066 * u, 0), 262143) >> 10;
					bitmap.setPixel(x - rect.left, y - rect.top, Color.rgb(r, g, b));
				}
			}
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static void screenshot(Activity activity, String name) {
		try {
			runUntil(() -> false, 50);
			View root = activity.getWindow().getDecorView();
			int width = root.getWidth() > 0 ? root.getWidth() : 480;
			int height = root.getHeight() > 0 ? root.getHeight() : 800;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("screenshot " + name + " failed: " + e);
		}
	}

	/** The views under view (itself included) that pass test, in layout order. */
	static List<View> find(View view, Predicate<View> test) {
		List<View> found = new ArrayList<>();
		if (view == null) {
			return found;
		}
		if (test.test(view)) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) view).getChildAt(i), test));
		}
		return found;
	}
}
