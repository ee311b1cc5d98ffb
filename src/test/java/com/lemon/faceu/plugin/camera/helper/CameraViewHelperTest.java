package com.lemon.faceu.plugin.camera.helper;

import android.graphics.Point;
import android.hardware.Camera;

import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lm.fucamera.CameraTestSupport;
import com.lm.fucamera.config.CameraConfig;
import com.lm.fucamera.controller.CameraController;
import com.lm.fucamera.controller.CameraInfo;
import com.lm.fucamera.display.FuCameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The helper posts the reset on the bus the camera page listens on and works the view's camera
 * through its controller.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewHelperTest {

    @After
    public void tearDown() {
        // Releases whatever a test opened, so no camera carries over to the next.
        CameraTestSupport.releaseAll();
    }

    @Test
    public void resetIsPostedOnTheBusTheCameraPageListensOn() {
        final boolean[] heard = {false};
        EventListener listener = new EventListener() {
            @Override
            public boolean onEvent(Event event) {
                heard[0] = true;
                return false;
            }
        };
        // heard is read right after resetCamera returns, so the post must reach listeners before
        // it does.
        EventBus.getInstance().register("ReqResetCameraAllEvent", listener);
        CameraViewHelper.INSTANCE.resetCamera();
        EventBus.getInstance().unregister("ReqResetCameraAllEvent", listener);
        assertTrue(heard[0]);
    }

    @Test
    public void opensFocusesPausesAndReleasesThroughTheViewsController() {
        // Cameras must exist before openCamera, or there is nothing to open.
        CameraTestSupport.addCameras();
        FuCameraView view = CameraTestSupport.newView();
        final CameraInfo[] opened = new CameraInfo[1];
        CameraViewHelper.INSTANCE.openCamera(view, new CameraConfig(false, 480, 640, 30, false), new CameraController.OpenCallback() {
            @Override
            public void onOpened(CameraInfo cameraInfo) {
                opened[0] = cameraInfo;
            }

            @Override
            public void onFailed() {
            }
        });
        assertTrue(CameraViewHelper.INSTANCE.isCameraOpened(view));
        // The callback fired before openCamera returned, and its info is the very object the
        // helper keeps.
        assertSame(opened[0], CameraViewHelper.INSTANCE.getCameraInfo(view));
        assertTrue(CameraViewHelper.INSTANCE.getController(view).start());
        Camera camera = CameraTestSupport.openedCamera();
        ShadowCamera shadow = Shadow.extract(camera);

        // Focus at the centre of a 480 x 640 view.
        CameraViewHelper.INSTANCE.focusAt(view, new Point(240, 320), 480, 640);
        assertTrue(shadow.hasRequestedAutoFocus());
        CameraViewHelper.INSTANCE.meterAt(view, 240, 320, 480, 640);
        // The centre maps to 0 in the camera's -1000..1000 area space: a 200-unit square around
        // it, weight 1000.
        assertEquals("(-100,-100,100,100,1000)", camera.getParameters().get("metering-areas"));

        // Pausing stops the preview but keeps the camera open.
        CameraViewHelper.INSTANCE.setPaused(view, true);
        assertFalse(shadow.isPreviewing());
        assertTrue(CameraViewHelper.INSTANCE.isCameraOpened(view));
        CameraViewHelper.INSTANCE.setPaused(view, false);
        assertTrue(shadow.isReleased());
        assertFalse(CameraViewHelper.INSTANCE.isCameraOpened(view));
    }
}
