package com.lemon.faceu.common.compatibility;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's camera capabilities and limits, which the camera config and display follow, its
 * camera class and the GPU pass it needs.
 */
public class DeviceCompat {
    public static final CameraSettings cameraSettings = new CameraSettings();
    public static final DeviceInfo deviceInfo = new DeviceInfo();
    public static final GpuConfig gpuConfig = new GpuConfig();
    public static final RecordConfig recordConfig = new RecordConfig();

    /**
     * What recording learned of the device: codecCrashed once a media codec crashed.
     */
    public static class RecordConfig {
        /**
         * volatile makes a write visible to other threads without locking.
         */
        public volatile boolean codecCrashed;
        /** Videos are composed by FFmpeg rather than the GL composer (no device sets it yet). */
        public boolean useFfmpeg;
    }

    /**
     * The device's camera class (0: not known yet, 1: normal, 2: good enough for the camera
     * optimization) and whether it previews at HD sizes.
     */
    public static class DeviceInfo {
        /**
         * 0 until initDevice or refreshCompat sets it. Both only ever write 1 or 2.
         */
        public int cameraLevel;
        public boolean hdPreview;
    }

    /**
     * The GPU compatibility pass (ReshapeFilter) the device needs, and its value.
     */
    public static class GpuConfig {
        public boolean filterEnabled;
        public float filterValue;
    }

    /**
     * A preview size the device wants instead of the one picked from the supported list.
     */
    public static class PreviewSize {
        /**
         * When enable is false, width and height are ignored.
         */
        public boolean enable;
        public int width;
        public int height;
    }

    public static class CameraSettings {
        /**
         * The display optimization: whether the device allows it, and at which level (0: off).
         */
        public boolean displayEnabled;
        public int displayLevel;
        /**
         * The references are final, but their fields can be changed in place.
         */
        public final PreviewSize frontPreviewSize = new PreviewSize();
        public final PreviewSize backPreviewSize = new PreviewSize();
        /**
         * How many faces to track; negative for the camera's own default.
         */
        public int maxFaceNum = -1;
        /**
         * The longest side of a picture taken without HQ capture.
         */
        public int defaultPictureSize = 1920;
        public boolean frontZsl;
        public boolean backZsl;
        /**
         * Whether the front camera may light the face with the screen.
         */
        public boolean frontFlashEnabled;
        /**
         * The HQ capture level (0: no HQ capture).
         */
        public int hqPictureLevel;
        /**
         * For an HQ picture size "WxH", the margin its crop grows by on each side.
         */
        private final Map<String, Point> hdPicResizeInfo = new HashMap<>();

        /**
         * Returns the live map, not a copy, so a caller's changes are seen by all.
         */
        public Map<String, Point> getHdPicResizeInfo() {
            return hdPicResizeInfo;
        }

        /**
         * Whether the lens can take zero-shutter-lag pictures.
         */
        public boolean isSupportZsl(boolean front) {
            // front picks frontZsl, otherwise backZsl.
            return front ? frontZsl : backZsl;
        }
    }
}
