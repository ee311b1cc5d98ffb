package com.lm.fucamera.config;

import android.graphics.Point;

import java.util.List;

/**
 * What a camera open asks for: the lens, the preview size and frame rate, and whether HQ pictures
 * are wanted. Camera1Device asks it to pick among the sizes the camera supports; subclasses
 * override the choices.
 */
public class CameraConfig {
    /**
     * previewWidth and previewHeight may be given in either orientation; getPreviewSize compares
     * long and short sides.
     */
    private final boolean front;
    private final int previewWidth;
    private final int previewHeight;
    private final int previewFps;
    private final boolean needPictureSizes;

    public CameraConfig(boolean front, int previewWidth, int previewHeight, int previewFps, boolean needPictureSizes) {
        this.front = front;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.previewFps = previewFps;
        this.needPictureSizes = needPictureSizes;
    }

    public boolean isFront() {
        return front;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewFps() {
        return previewFps;
    }

    /**
     * true uses the requested preview size as it is instead of picking among the supported ones.
     */
    public boolean isCustomPreview() {
        // The base config always picks among the supported sizes.
        return false;
    }

    /**
     * The supported size closest to the requested one, compared without regard to orientation
     * (sensor sizes are landscape): the nearest aspect ratio first, then the nearest long side.
     */
    public Point getPreviewSize(boolean front, List<Point> previewSizes) {
        // e.g. a request of 720x1280 gives ratio 1.78 and long side 1280.
        float targetRatio = (float) Math.max(previewWidth, previewHeight) / Math.min(previewWidth, previewHeight);
        int targetLong = Math.max(previewWidth, previewHeight);
        Point best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        int bestLongDiff = Integer.MAX_VALUE;
        // An empty list leaves best null, and Camera1Device then keeps the camera's default
        // preview size.
        for (Point size : previewSizes) {
            int longSide = Math.max(size.x, size.y);
            float ratioDiff = Math.abs((float) longSide / Math.min(size.x, size.y) - targetRatio);
            int longDiff = Math.abs(longSide - targetLong);
            // Ratios within 0.01 count as equal and the nearer long side decides: for 1280x720
            // wanted, 1920x1080 and 1280x720 tie on ratio and 1280x720 wins. A tie on both keeps
            // the earlier size.
            if (ratioDiff < bestRatioDiff - 0.01f || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && longDiff < bestLongDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestLongDiff = longDiff;
            }
        }
        return best;
    }

    /**
     * The rotation, in degrees, that turns camera frames upright, given the sensor's orientation.
     */
    public int getDisplayRotation(int displayOrientation) {
        // The base config uses the sensor orientation as it is.
        return displayOrientation;
    }

    public int getFrontCameraOption() {
        return 0;
    }

    public int getBackCameraOption() {
        return 0;
    }

    public int getMaxFaceNum() {
        return 1;
    }

    /**
     * The largest size with the preview's aspect ratio whose long side is at most
     * getMaxPictureResolution(), or null when none fits; the choice is reported to
     * onPictureSizeSelected.
     */
    public Point getPictureSize(boolean front, List<Point> pictureSizes, Point previewSize) {
        int max = getMaxPictureResolution();
        Point found = null;
        if (previewSize != null) {
            // Both sizes are in sensor orientation, so a 1920x1080 preview accepts 4032x2268 but
            // not 4032x3024.
            float targetRatio = (float) previewSize.x / previewSize.y;
            for (Point size : pictureSizes) {
                boolean sameRatio = Math.abs((float) size.x / size.y - targetRatio) < 0.01f;
                // The largest area wins among matches.
                if (sameRatio && Math.max(size.x, size.y) <= max && (found == null || size.x * size.y > found.x * found.y)) {
                    found = size;
                }
            }
        }
        // Called even when nothing fits, with null; a null result leaves the camera's default
        // picture size.
        onPictureSizeSelected(found, max);
        return found;
    }

    /**
     * With HQ capture any size may be chosen; otherwise the picture is no larger than the
     * requested preview.
     */
    protected int getMaxPictureResolution() {
        // e.g. a 1280x720 request without HQ caps the picture's long side at 1280.
        return isSupportHqTakePicture() ? Integer.MAX_VALUE : Math.max(previewWidth, previewHeight);
    }

    public boolean isSupportHqTakePicture() {
        return needPictureSizes;
    }

    public boolean isSupportZsl() {
        return false;
    }

    public void onPictureSizeSelected(Point pictureSize, int max) {
    }

    /**
     * Milliseconds to wait after a capture request before the picture is taken.
     */
    public long getCaptureDelay() {
        // The base config captures at once.
        return 0L;
    }
}
