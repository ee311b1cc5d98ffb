/*
 * Camera configuration that feeds per-device settings from DeviceCompat and CameraCompat into the
 * base CameraConfig. Preview size, face count, ZSL support and camera options come from device
 * settings, and the base class is used where a setting is off. Picture size choice depends on two
 * flags. hqTakePicture defers to the base selection. photoMode looks for a same-ratio size with a
 * long side of 1440 to 1920. Otherwise a size is picked against the device default resolution. The
 * same flags decide isSupportHqTakePicture and the limit returned by getMaxPictureResolution.
 */
package com.lemon.faceu.plugin.camera.render;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.lemon.faceu.common.compatibility.CameraCompat;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.plugin.camera.config.HqCaptureConfig;
import com.draletro.beauty.report.analytics.Analytics;
import com.lm.fucamera.config.CameraConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraParams extends CameraConfig {

    /**
     * Both flags are set by the constructor and by setHqOptions. getPictureSize also clears
     * photoMode when it finds no fitting size, which makes isSupportHqTakePicture false unless
     * hqTakePicture is set.
     */
    private boolean hqTakePicture = false;
    private boolean photoMode = false;

    public CameraParams(boolean front, int previewWidth, int previewHeight, int previewFps, boolean needPictureSizes, boolean photoMode) {
        // The base class is asked for picture sizes when either HQ capture or photo mode is on.
        super(front, previewWidth, previewHeight, previewFps, needPictureSizes || photoMode);
        this.hqTakePicture = needPictureSizes;
        this.photoMode = photoMode;
    }

    @Override
    public boolean isCustomPreview() {
        return false;
    }

    @Override
    public Point getPreviewSize(boolean front, List<Point> previewSizes) {
        // A device override of the preview size for that facing wins over the base selection from
        // the camera's list.
        if (front && DeviceCompat.cameraSettings.frontPreviewSize.enable) {
            return new Point(DeviceCompat.cameraSettings.frontPreviewSize.width, DeviceCompat.cameraSettings.frontPreviewSize.height);
        }
        if (!front && DeviceCompat.cameraSettings.backPreviewSize.enable) {
            return new Point(DeviceCompat.cameraSettings.backPreviewSize.width, DeviceCompat.cameraSettings.backPreviewSize.height);
        }
        return super.getPreviewSize(front, previewSizes);
    }

    @Override
    public int getDisplayRotation(int displayOrientation) {
        // 计算当前相机旋转角度
        int cameraRotation = CameraCompat.getInstance().getCameraRotation(displayOrientation);

        // 计算当前屏幕旋转角度
        int displayRotation = 0;
        final Context context = AppContainer.getInstance().getContext();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A missing WindowManager is treated as ROTATION_0, and any value outside the four
        // constants also leaves displayRotation at 0.
        final int displayRotationConst = wm != null ? wm.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (displayRotationConst) {
            case Surface.ROTATION_0:
                displayRotation = 0;
                break;
            case Surface.ROTATION_90:
                displayRotation = 90;
                break;
            case Surface.ROTATION_180:
                displayRotation = 180;
                break;
            case Surface.ROTATION_270:
                displayRotation = 270;
                break;
        }

        // Adding 360 keeps the result non-negative before the modulo. For example, a camera
        // rotation of 90 with the screen at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        displayOrientation = (cameraRotation - displayRotation + 360) % 360;

        // A result of 0 or 180 is reported as an analytics event tagged with the manufacturer and
        // model. The value is returned unchanged either way.
        if (0 == displayOrientation || 180 == displayOrientation) {
            Map<String, String> params = new HashMap<>();
            params.put("device", Build.MANUFACTURER + " : " + Build.MODEL);
            Analytics.getInstance().reportEvent("special_camera_rotation_device", params);
        }

        return displayOrientation;
    }

    @Override
    public int getFrontCameraOption() {
        return CameraCompat.settings.getFrontCameraOption();
    }

    @Override
    public int getBackCameraOption() {
        return CameraCompat.settings.getBackCameraOption();
    }

    @Override
    public int getMaxFaceNum() {
        int faceuMaxFaceNum = DeviceCompat.cameraSettings.maxFaceNum;
        // Any negative device setting falls back to three faces. Zero and positive values are used
        // as they are.
        return faceuMaxFaceNum < 0 ? 3 : faceuMaxFaceNum;
    }

    /**
     * Returns the first size with the preview's exact aspect ratio whose long side fits within the
     * device default. If none fits, it returns the last same-ratio size seen, or null if no size
     * has that ratio. Example: a 1280x720 preview with a default of 2000 and sizes 4000x2250 then
     * 1920x1080 first keeps 4000x2250, then stops at 1920x1080.
     */
    private Point findPictureSize(boolean front, List<Point> pictureSizes, Point previewSize) {
        float targetRatio = (float) previewSize.x / previewSize.y;

        int defaultMaxResolution = DeviceCompat.cameraSettings.defaultPictureSize;
        Point findSize = null;
        com.lm.camerabase.utils.Logger.i("FuCameraParams", "pictureSizes defaultPictureSize: %s", DeviceCompat.cameraSettings.defaultPictureSize);
        for (Point point : pictureSizes) {
            com.lm.camerabase.utils.Logger.i("FuCameraParams", "pictureSizes size: [%s, %s]", point.x, point.y);
            // Ratios are compared as floats with exact equality, so a size matches only when its
            // division gives the very same float as the preview's.
            if ((float) point.x / point.y == targetRatio) {
                if (Math.max(point.x, point.y) <= defaultMaxResolution) {
                    com.lm.camerabase.utils.Logger.i("FuCameraParams", "pictureSizes match size: [%s, %s]", point.x, point.y);
                    findSize = point;
                    break;
                } else {
                    findSize = point;
                }
            }
        }
        return findSize;
    }

    // >= 1440
    @Override
    public Point getPictureSize(boolean front, List<Point> pictureSizes, Point previewSize) {
        if (hqTakePicture) {
            return super.getPictureSize(front, pictureSizes, previewSize);
        } else if (!photoMode) {
            return findPictureSize(front, pictureSizes, previewSize);
        } else {
            Point matchSize = null;
            float targetRatio = (float) previewSize.x / previewSize.y;
            for (Point point : pictureSizes) {
                com.lm.camerabase.utils.Logger.i("FuCameraParams", "pictureSizes size: [%s, %s]", point.x, point.y);
                // Photo mode accepts sizes with a long side from 1440 to 1920 and the preview's
                // exact ratio, and keeps the one with the smallest width. For a 16:9 preview,
                // 1920x1080 qualifies and 2560x1440 does not.
                if (Math.max(point.x, point.y) >= 1440 && Math.max(point.x, point.y) <= 1920 && ((float) point.x / point.y == targetRatio)) {
                    if (matchSize == null || point.x < matchSize.x) {
                        matchSize = point;
                    }
                }
            }

            if (matchSize != null) {
                com.lm.camerabase.utils.Logger.i("FuCameraParams", "calcPictureSize previewSize: [%s, %s]" +
                        ", matchSize: [%s, %s]", previewSize.x, previewSize.y, matchSize.x, matchSize.y);
            } else {
                com.lm.camerabase.utils.Logger.i("FuCameraParams", "calcPictureSize unsupport photo mode~~");
            }

            // With no match, photo mode is switched off on this config and null goes back to the
            // caller.
            if (matchSize == null) {
                photoMode = false;
            }
            return matchSize;
        }
    }

    @Override
    protected int getMaxPictureResolution() {
        boolean isSupportHqTakePicture = isSupportHqTakePicture();
        boolean isHqWith3X = isHqWith3X();
        boolean isHqWith1920 = isHqWith1920();
        Log.d("FuCameraParams", "isSupportHqTakePicture: " + isSupportHqTakePicture+"   isHqWith3X: "+isHqWith3X );
        // With HQ support the limit is 1920 if the 1920 option is on, else 3999 with the 3X
        // option, else 2999. Without HQ support the device default picture size is used.
        return isSupportHqTakePicture ? (isHqWith1920 ? 1920 : ((isHqWith3X) ? 3999 : 2999)) : DeviceCompat.cameraSettings.defaultPictureSize;
    }

    private boolean isHqWith3X() {
        return HqCaptureConfig.isHqWith3X();
    }

    private boolean isHqWith1920() {
        return HqCaptureConfig.isHqWith1920();
    }

    public void setHqOptions(boolean useHqTakePicture, boolean photoMode) {
        this.hqTakePicture = useHqTakePicture;
        this.photoMode = photoMode;
    }

    @Override
    public boolean isSupportHqTakePicture() {
        return hqTakePicture || photoMode;
    }

    @Override
    public boolean isSupportZsl() {
        boolean result = DeviceCompat.cameraSettings.isSupportZsl(isFront());
        Log.i("FuCameraParams", "isSupportZsl: " + result + ", front: " + isFront());
        return result;
    }

    @Override
    public void onPictureSizeSelected(Point pictureSize, int max) {
        // Status 1 is recorded in HqCaptureConfig only when no picture size was chosen under a
        // limit of 1920.
        if (pictureSize == null && max == 1920) {
            HqCaptureConfig.setHq1920Status(1);
        }
    }
}
