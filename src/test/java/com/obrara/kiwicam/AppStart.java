package com.obrara.kiwicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obrara.kiwicam.activity.MainActivity;
import com.obrara.kiwicam.activity.SplashActivity;
import com.obrara.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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
		stopServer();
		server = new ApiServer(new File("stubs/server-data"));
		AppConfig.apiServerUrl = server.start();
		return AppConfig.apiServerUrl;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper, advancing its clock, until the condition holds or the time is out. */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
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

	/** Launches the app from the launcher and follows it to MainActivity, which it returns. */
	public static MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.obrara.kiwicam", SplashActivity.class.getName());
		return launch(launcher);
	}

	/** Launches SplashActivity with the given Intent and follows it to MainActivity (null if it never gets there). */
	public static MainActivity launch(Intent intent) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		screenshot(splash, "01_splash");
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
				MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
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
}
