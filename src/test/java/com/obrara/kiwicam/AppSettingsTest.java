/*
 * Checks AppSettings' resolution bookkeeping on camera 0. A stored camera resolution reads back
 * only under the setting and camera it was stored for, and the edit resolution only rises.
 */
package com.obrara.kiwicam;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void cameraResolutionIsKeptPerSettingAndCameraAndTheEditResolutionOnlyRises() {
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        Camera camera = Camera.open(0);
        // Stored under setting 1, camera 0, it reads 1920 only while setting 1 is current. Setting
        // 0 and the pair (1, 1) read 1024.
        settings.setCameraResolution(1, 0, camera.new Size(1080, 1920));
        settings.setSettingResolution(0);
        assertEquals(1024, settings.getCameraResolutionByIndex(0));
        settings.setSettingResolution(1);
        assertEquals(1920, settings.getCameraResolutionByIndex(0));
        assertEquals(1024, settings.getCameraResolution(1, 1));

        // 800x600 leaves 1024 unchanged, while 1280x720 lifts it to 1280.
        settings.updateEditResolution(camera.new Size(800, 600));
        assertEquals(1024, settings.getEditResolution());
        settings.updateEditResolution(camera.new Size(1280, 720));
        assertEquals(1280, settings.getEditResolution());
        camera.release();
    }
}
