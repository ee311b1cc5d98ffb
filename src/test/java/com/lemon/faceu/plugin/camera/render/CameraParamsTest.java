package com.lemon.faceu.plugin.camera.render;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.Surface;
import android.view.WindowManager;

import com.lemon.faceu.common.compatibility.CameraCompat;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.plugin.camera.config.HqCaptureConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraParamsTest {
    /**
     * All are 4:3 except 1920x1080, which is 16:9. The previews below are 4:3 (1440x1080).
     */
    private static final List<Point> PICTURE_SIZES = Arrays.asList(new Point(4000, 3000),
            new Point(1920, 1440), new Point(1600, 1200), new Point(1440, 1080), new Point(1920, 1080));

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContainer.initialize(app);
        AppContainer.getInstance().loadLastLoginInfo();
    }

    /**
     * These settings are static and shared by every test in the process. They are put back so one
     * test's values never reach the next.
     */
    @After
    public void tearDown() {
        DeviceCompat.cameraSettings.defaultPictureSize = 1920;
        DeviceCompat.cameraSettings.maxFaceNum = -1;
        DeviceCompat.cameraSettings.frontPreviewSize.enable = false;
        CameraCompat.settings.cameraRotation = -1;
        HqCaptureConfig.setHq1920Status(0);
    }

    @Test
    public void pictureSizeFollowsPhotoModeThenTheDefaultSizeAndPreviewSizeTheDeviceOverride() {
        Point preview = new Point(1440, 1080);
        // photo mode: the narrowest exact-ratio size with a long side of 1440..1920
        CameraParams photo = new CameraParams(true, 1440, 1080, 30, false, true);
        // Of the 4:3 sizes, 4000x3000 has a long side over 1920. Of 1920x1440, 1600x1200 and
        // 1440x1080, the smallest is taken.
        assertEquals(new Point(1440, 1080), photo.getPictureSize(true, PICTURE_SIZES, preview));
        assertTrue(photo.isSupportHqTakePicture());
        // no match turns photo mode off
        assertNull(photo.getPictureSize(true, Arrays.asList(new Point(4000, 3000)), preview));
        // The failed lookup above also changes this flag, so the getter order matters.
        assertFalse(photo.isSupportHqTakePicture());

        // plain capture: the first exact-ratio size within the device's default, else the last match
        CameraParams plain = new CameraParams(false, 1440, 1080, 30, false, false);
        // With the limit at 1920, 1920x1440 is the first 4:3 size in list order that fits.
        // 4000x3000 comes earlier but is too large.
        assertEquals(new Point(1920, 1440), plain.getPictureSize(false, PICTURE_SIZES, preview));
        DeviceCompat.cameraSettings.defaultPictureSize = 1000;
        // At 1000 no 4:3 size fits, so the last 4:3 entry, 1440x1080, is returned.
        assertEquals(new Point(1440, 1080), plain.getPictureSize(false, PICTURE_SIZES, preview));

        DeviceCompat.cameraSettings.frontPreviewSize.enable = true;
        DeviceCompat.cameraSettings.frontPreviewSize.width = 1280;
        DeviceCompat.cameraSettings.frontPreviewSize.height = 720;
        List<Point> previews = Arrays.asList(new Point(1920, 1080), new Point(640, 480));
        // The front override is returned even though 1280x720 is not in the camera's list.
        assertEquals(new Point(1280, 720), plain.getPreviewSize(true, previews));
        // the back lens keeps the camera's own pick for the 4:3 request
        assertEquals(new Point(640, 480), plain.getPreviewSize(false, previews));
    }

    @Test
    public void rotationIsCameraLessScreenAndLimitsFollowTheSettings() {
        CameraParams params = new CameraParams(true, 1280, 720, 30, false, false);
        // Camera 90 less screen 0 (the default display rotation) is 90.
        assertEquals(90, params.getDisplayRotation(90));
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // (90 - 270 + 360) % 360 = 180.
        assertEquals(180, params.getDisplayRotation(90));
        CameraCompat.settings.cameraRotation = 270;
        // The device setting replaces the camera's 90: 270 - 270 = 0.
        assertEquals(0, params.getDisplayRotation(90));

        // The default of 3 applies until the device setting holds a count. tearDown puts it back
        // to -1.
        assertEquals(3, params.getMaxFaceNum());
        DeviceCompat.cameraSettings.maxFaceNum = 2;
        assertEquals(2, params.getMaxFaceNum());

        assertEquals(1920, params.getMaxPictureResolution());
        params.setHqOptions(true, false);
        // The HQ options alone raise the cap from 1920 to 2999.
        assertEquals(2999, params.getMaxPictureResolution());
        // Storing 1 under the 3x key raises the cap to 3999.
        AppContainer.getInstance().getLoginInfo().getStringKeyConfig().setInt("user_high_quality_with_3x_type", 1);
        assertEquals(3999, params.getMaxPictureResolution());
        // This key brings the cap back to 1920 even with the 3x key still set.
        AppContainer.getInstance().getLoginInfo().getStringKeyConfig().setInt("user_high_quality_with_x_type", 1);
        assertEquals(1920, params.getMaxPictureResolution());
        // no picture size under the 1920 cap: that level is passed over afterwards
        params.onPictureSizeSelected(null, 1920);
        // With the 1920 level passed over, the cap falls through to the 3x level, 3999.
        assertEquals(3999, params.getMaxPictureResolution());
    }
}
