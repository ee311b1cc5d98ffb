package com.lm.fucamera.controller;

import android.graphics.Point;
import android.hardware.Camera;

import com.lm.fucamera.CameraTestSupport;
import com.lm.fucamera.config.CameraConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The controller runs Robolectric's android.hardware.Camera: open, switch, pause and resume, and
 * the focus and metering areas.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    private CameraController controller;

    @Before
    public void setUp() {
        CameraTestSupport.addCameras();
        // The controller belongs to the view's core, so the view stays set up with it.
        controller = CameraTestSupport.newView().getFuCameraCore().getCameraController();
    }

    @After
    public void tearDown() {
        CameraTestSupport.releaseAll();
    }

    private static ShadowCamera shadow(Camera camera) {
        return Shadow.extract(camera);
    }

    @Test
    public void opensTheAskedLensAndSwitchesToTheOther() {
        CameraInfo front = CameraTestSupport.open(controller, new CameraConfig(true, 480, 640, 30, false));
        assertNotNull(front);
        assertTrue(front.frontCamera);
        assertTrue(front.metering);
        assertEquals(CameraTestSupport.FRONT_ID, ShadowCamera.getLastOpenedCameraId());
        // The sensor is landscape, so a 480x640 portrait request maps to 640x480.
        Camera frontCamera = CameraTestSupport.openedCamera();
        // the 4:3 size nearest the requested 480x640 portrait preview
        assertEquals("640x480", frontCamera.getParameters().get("preview-size"));
        assertTrue(controller.start());
        assertTrue(shadow(frontCamera).isPreviewing());

        // Stopped before the switch. Opening the other lens releases the first camera.
        controller.stop();
        CameraInfo back = CameraTestSupport.open(controller, new CameraConfig(false, 480, 640, 30, false));
        assertFalse(back.frontCamera);
        assertEquals(CameraTestSupport.BACK_ID, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadow(frontCamera).isReleased());
        assertTrue(controller.start());
        assertTrue(shadow(CameraTestSupport.openedCamera()).isPreviewing());
    }

    @Test
    public void pauseAndStopHaltThePreviewAndResumeRestartsIt() {
        CameraTestSupport.open(controller, new CameraConfig(false, 480, 640, 30, false));
        controller.start();
        ShadowCamera camera = shadow(CameraTestSupport.openedCamera());

        controller.pause();
        controller.stop();
        assertFalse(camera.isPreviewing());
        // Resume restarts the preview even though stop came after pause.
        controller.resume();
        assertTrue(camera.isPreviewing());

        // After release nothing is open: no info, and start fails.
        controller.releaseCamera();
        assertTrue(camera.isReleased());
        assertFalse(controller.isOpened());
        assertNull(controller.getCameraInfo());
        assertFalse(controller.start());
    }

    @Test
    public void focusAndMeteringAreasFollowTheTouchedPoint() {
        // back camera turned 90 degrees: the view's top left is the image's bottom left
        CameraTestSupport.open(controller, new CameraConfig(false, 480, 640, 30, false));
        controller.start();
        Camera camera = CameraTestSupport.openedCamera();

        // Camera areas run from -1000 to 1000 and are 200 wide. The top left of a 480x640 view
        // maps to the image's bottom left, giving x -1000..-800, y 800..1000 and weight 1000.
        controller.setFocusPoint(new Point(0, 0), 480, 640);
        // Setting a focus point switches to auto focus and requests a focus pass.
        assertEquals("(-1000,800,-800,1000,1000)", camera.getParameters().get("focus-areas"));
        assertEquals("auto", camera.getParameters().get("focus-mode"));
        assertTrue(shadow(camera).hasRequestedAutoFocus());

        controller.setCenterPoint(new Point(480, 640), 480, 640);
        // The bottom right of the view (480, 640) maps to the image's top right: x 800..1000, y
        // -1000..-800.
        assertEquals("(800,-1000,1000,-800,1000)", camera.getParameters().get("metering-areas"));
        assertEquals("640x480", controller.getParameter("preview-size"));
    }
}
