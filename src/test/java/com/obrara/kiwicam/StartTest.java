package com.obrara.kiwicam;

import static org.junit.Assert.assertNotNull;

import com.obrara.kiwicam.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: from the launcher to the main screen, with the API server stand-in (README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@After
	public void tearDown() {
		AppStart.stopServer();
	}

	@Test
	public void launcherReachesTheMainScreen() throws Exception {
		AppStart.startServer();
		MainActivity main = AppStart.launch();
		assertNotNull(main);
	}
}
