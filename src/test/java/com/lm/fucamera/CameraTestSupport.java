package com.lm.fucamera;

import android.app.Activity;
import android.hardware.Camera;

import com.lm.camerabase.base.CameraBase;
import com.lm.fucamera.camera.Camera1Device;
import com.lm.fucamera.controller.CameraController;
import com.lm.fucamera.controller.CameraInfo;
import com.lm.fucamera.display.FuCameraView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's cameras for the fucamera tests: a back camera (id 0, sensor at 90 degrees) and a
 * front camera (id 1, at 270), and a camera view on a real activity.
 */
public class CameraTestSupport {
    public static final int BACK_ID = 0;
    public static final int FRONT_ID = 1;

    /**
     * Call before any open. Ids 0 and 1 are the ones the tests expect as last opened.
     */
    public static void addCameras() {
        CameraBase.init(RuntimeEnvironment.getApplication());
        ShadowCamera.addCameraInfo(BACK_ID, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(FRONT_ID, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    public static FuCameraView newView() {
        // A set-up activity gives the view a real context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new FuCameraView(activity);
    }

    /**
     * The android.hardware.Camera the device holds now, or null.
     */
    public static Camera openedCamera() {
        // Reads the private field "camera" by reflection. Renaming that field breaks every test
        // using this.
        return ReflectionHelpers.getField(Camera1Device.getInstance(), "camera");
    }

    /**
     * Opens through controller and returns what the open callback was told (null on failure).
     */
    public static CameraInfo open(CameraController controller, com.lm.fucamera.config.CameraConfig config) {
        // Read right after open returns. If the callback ran later, this would return null.
        final CameraInfo[] opened = new CameraInfo[1];
        controller.open(config, new CameraController.OpenCallback() {
            @Override
            public void onOpened(CameraInfo cameraInfo) {
                opened[0] = cameraInfo;
            }

            @Override
            public void onFailed() {
            }
        });
        // Null also when onFailed was called, since it leaves the slot empty.
        return opened[0];
    }

    public static void releaseAll() {
        // The device is a single shared instance. Releasing it lets the next test open from
        // scratch.
        Camera1Device.getInstance().releaseCamera();
    }
}
