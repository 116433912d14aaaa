package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrara.imageframework.collage.TemplateManager;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.frame.FramePackManager;
import com.obrara.kiwicam.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

/** The start: from the launcher to the main screen, with the API server stand-in (README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@After
	public void tearDown() {
		AppStart.stopServer();
	}

	/** App init, push registration, the server's reply handed on, analytics. */
	@Test
	public void launcherReachesTheMainScreen() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		assertNotNull(main);

		// the shipped filters, frames and collage templates are loaded
		Context app = RuntimeEnvironment.getApplication();
		assertNotNull(FilterManager.getInstance(app).getFilterPack("com.obrara.filter.original"));
		assertFalse(FramePackManager.getInstance(app).getPacks().isEmpty());
		assertFalse(TemplateManager.getInstance(app).getTemplateList().isEmpty());

		// the push registration id is kept for this app version
		SharedPreferences push = app.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE);
		assertTrue(push.getString("registration_id", "").startsWith("reg-"));
		assertEquals(1, push.getInt("appVersion", 0));

		// the server's reply (stubs/server-data/auth.json) reaches the main screen
		Intent intent = main.getIntent();
		assertEquals("1", intent.getStringExtra("store_new_badge"));
		assertEquals("2020-01-01 00:00:00", intent.getStringExtra("store_new_st_dt"));
		assertEquals("2099-12-31 23:59:59", intent.getStringExtra("store_new_end_dt"));
		assertTrue(intent.getStringExtra("server_datetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("0", intent.getStringExtra("ad_fl"));

		// each screen passed is logged as an analytics hit
		String hits = ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
		assertTrue(hits.contains("Splash Screen"));
		assertTrue(hits.contains("Notice Screen"));
	}
}
