package com.lm.fucamera.controller;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import com.lm.fucamera.camera.Camera1Device;
import com.lm.fucamera.camera.CameraCapability;
import com.lm.fucamera.camera.CameraSettings;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.config.CameraConfig;
import com.lm.fucamera.config.CameraParameters;
import com.lm.fucamera.display.CameraDisplay;
import com.lm.fucamera.display.FuCameraCore;
import com.lm.fucamera.display.GLCameraSurface;
import com.lm.fucamera.display.ImageProvider;
import com.lm.fucamera.display.PreviewFrame;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs one camera view's camera: opens it, starts, pauses and stops the preview through the image
 * provider, and applies focus, metering, zoom, exposure and flash to the camera's parameters.
 */
public class CameraController {
    /**
     * Half the side of a focus or metering area, in the camera's -1000..1000 area space.
     */
    private static final int AREA_HALF_SIZE = 100;

    private final FuCameraCore core;
    private final ImageProvider provider;
    private final GLCameraSurface surface;
    private final PreviewFrame previewFrame;
    /**
     * The process-wide Camera1Device, so every controller acts on the same camera.
     */
    private final Camera1Device device = Camera1Device.getInstance();
    private final CameraSettings settings = new CameraSettings();
    /**
     * Volatile so the info and the callback set on one thread are seen on another.
     */
    private volatile CameraInfo cameraInfo;
    private volatile CameraDisplay.CameraCallback cameraCallback;

    public CameraController(FuCameraCore core, ImageProvider provider, GLCameraSurface surface, PreviewFrame previewFrame) {
        this.core = core;
        this.provider = provider;
        this.surface = surface;
        this.previewFrame = previewFrame;
    }

    /**
     * Drops any earlier camera and preview, opens the camera config asks for and gives the
     * provider its preview size (display orientation) and face count. The callback is told on
     * this thread.
     */
    public void open(CameraConfig config, OpenCallback callback) {
        // The provider is released even when the open then fails.
        provider.release();
        if (!device.open(config)) {
            cameraInfo = null;
            callback.onFailed();
            return;
        }
        Point size = device.getPreviewSize();
        // Frames are in sensor orientation; a 90 or 270 rotation swaps the sides, e.g. 1280x720
        // with rotation 90 gives the provider 720x1280.
        if (device.getRotation() % 180 == 0) {
            provider.setPreviewSize(size.x, size.y);
        } else {
            provider.setPreviewSize(size.y, size.x);
        }
        provider.setMaxFaces(config.getMaxFaceNum());
        Camera.Parameters params = device.getParameters();
        // The second flag is whether the camera takes metering areas, which setCenterPoint needs.
        CameraInfo info = new CameraInfo(device.isFacingFront(), params != null && params.getMaxNumMeteringAreas() > 0);
        cameraInfo = info;
        // Read once into a local so a concurrent setCameraCallback cannot null it between check
        // and call.
        CameraDisplay.CameraCallback listener = cameraCallback;
        if (listener != null) {
            // The camera listener is told before the open callback.
            listener.onCameraOpened(info);
        }
        callback.onOpened(info);
    }

    public boolean isOpened() {
        return device.isOpened();
    }

    /**
     * Starts the preview of the opened camera; false when no camera is open.
     */
    public boolean start() {
        if (!device.isOpened()) {
            return false;
        }
        provider.start();
        return true;
    }

    /**
     * Frames stop being taken in; the camera keeps running.
     */
    public void pause() {
        provider.pause();
    }

    public void stop() {
        provider.stop();
    }

    public void resume() {
        provider.resume();
    }

    /**
     * The pause for devices whose preview must not stop: the drawn frame is held while the camera
     * keeps running.
     */
    public void pauseForModel() {
        provider.freezeState();
    }

    public void resumeForModel() {
        provider.recoverState();
    }

    public void releaseCamera() {
        provider.release();
        cameraInfo = null;
        CameraDisplay.CameraCallback listener = cameraCallback;
        if (listener != null) {
            listener.onCameraClosed();
        }
    }

    /**
     * The camera that last opened, or null while none is open.
     */
    public CameraInfo getCameraInfo() {
        // The shared device may have been released through another path while cameraInfo is still
        // set, so the device is checked too.
        return device.isOpened() ? cameraInfo : null;
    }

    public CameraSettings getCameraSettings() {
        return settings;
    }

    public void setCameraCallback(CameraDisplay.CameraCallback callback) {
        cameraCallback = callback;
    }

    public void setFrameListener(PreviewFrame.Listener listener) {
        previewFrame.setListener(listener);
    }

    /**
     * Takes a picture and hands it to action.
     */
    public void setCaptionAction(CaptureAction action) {
        provider.capture(action);
    }

    /**
     * Hands the current preview frame to action, without taking a picture.
     */
    public void captureFrame(CaptureAction action) {
        surface.captureFromPreview(action);
    }

    /**
     * What the opened camera can do, or null while none is open.
     */
    public CameraCapability getCapability() {
        Camera.Parameters params = device.getParameters();
        if (params == null) {
            return null;
        }
        boolean front = device.isFacingFront();
        List<String> flashModes = params.getSupportedFlashModes();
        // A flash counts if it can fire or act as a torch; a front lens without one gets screen
        // light.
        boolean hasFlash = supports(flashModes, Camera.Parameters.FLASH_MODE_ON) || supports(flashModes, Camera.Parameters.FLASH_MODE_TORCH);
        Point picture = device.getPictureSize();
        Point preview = device.getPreviewSize();
        // Areas are multiplied as long, which cannot overflow for any two int sides.
        boolean largerPicture = picture != null && preview != null && (long) picture.x * picture.y > (long) preview.x * preview.y;
        return new CameraCapability(front, front && !hasFlash, largerPicture);
    }

    /**
     * Focuses once at the focus area set last.
     */
    public void autoFocus() {
        device.autoFocus();
    }

    /**
     * Shows (true) or hides the preview on the surface.
     */
    public void setPreviewEnabled(boolean enabled) {
        surface.setVisibility(enabled ? 1 : 2);
    }

    public void setRenderEnabled(boolean enabled) {
        core.setRenderEnabled(enabled);
    }

    /**
     * A raw camera parameter, such as "cur-iso"; null when no camera is open or it has none.
     */
    public String getParameter(String key) {
        Camera.Parameters params = device.getParameters();
        return params == null ? null : params.get(key);
    }

    public void applyParameters(CameraParameters parameters, Callback callback) {
        Camera.Parameters params = device.getParameters();
        boolean applied = false;
        if (params != null) {
            // All values go into one Parameters and one setParameters call, so one rejected value
            // makes the whole call report false.
            for (Map.Entry<String, String> entry : parameters.getValues().entrySet()) {
                params.set(entry.getKey(), entry.getValue());
            }
            applied = device.setParameters(params);
        }
        if (callback != null) {
            // The callback hears false when no camera is open.
            callback.onResult(applied);
        }
    }

    /**
     * level is the zoom ratio (1 is none); the camera takes its largest ratio that does not
     * exceed it.
     */
    public void setZoomLevel(float level) {
        Camera.Parameters params = device.getParameters();
        if (params == null || !params.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = params.getZoomRatios();
        // Zoom ratios are in hundredths: level 2.5 becomes 250, and with ratios 100, 200 and 300
        // index 1 (200) is chosen.
        int target = Math.round(level * 100);
        int index = 0;
        // Ratios ascend, so the last one not above target is the largest fit; a level below 1
        // gives index 0.
        for (int i = 0; i < ratios.size() && i <= params.getMaxZoom(); i++) {
            if (ratios.get(i) <= target) {
                index = i;
            }
        }
        params.setZoom(index);
        if (device.setParameters(params)) {
            // The requested level is stored, not the ratio the camera took.
            settings.zoomLevel = level;
        }
    }

    /**
     * Focuses on point of a view of previewWidth x previewHeight.
     */
    public void setFocusPoint(Point point, int previewWidth, int previewHeight) {
        Camera.Parameters params = device.getParameters();
        // Zero or negative view sizes give no usable mapping, so nothing changes.
        if (params == null || previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        // A camera without focus areas still gets the auto mode and a focus run.
        if (params.getMaxNumFocusAreas() > 0) {
            // 1000 is the highest weight a camera area may take.
            params.setFocusAreas(Collections.singletonList(new Camera.Area(toCameraArea(point, previewWidth, previewHeight), 1000)));
        }
        if (supports(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // The focus run starts only after the camera accepted the new parameters.
        if (device.setParameters(params)) {
            settings.continuousFocus = false;
            device.autoFocus();
        }
    }

    /**
     * Meters the exposure on point of a view of previewWidth x previewHeight.
     */
    public void setCenterPoint(Point point, int previewWidth, int previewHeight) {
        Camera.Parameters params = device.getParameters();
        // Without metering area support a tap changes nothing.
        if (params == null || previewWidth <= 0 || previewHeight <= 0 || params.getMaxNumMeteringAreas() <= 0) {
            return;
        }
        params.setMeteringAreas(Collections.singletonList(new Camera.Area(toCameraArea(point, previewWidth, previewHeight), 1000)));
        device.setParameters(params);
    }

    /**
     * true focuses continuously, false focuses on request (auto).
     */
    public void setFocusMode(boolean continuous) {
        Camera.Parameters params = device.getParameters();
        String mode = continuous ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO;
        // An unsupported mode leaves both the camera and settings unchanged.
        if (params == null || !supports(params.getSupportedFocusModes(), mode)) {
            return;
        }
        params.setFocusMode(mode);
        if (device.setParameters(params)) {
            settings.continuousFocus = continuous;
        }
    }

    public void setExposureLocked(boolean locked) {
        Camera.Parameters params = device.getParameters();
        if (params == null || !params.isAutoExposureLockSupported()) {
            return;
        }
        params.setAutoExposureLock(locked);
        if (device.setParameters(params)) {
            settings.exposureLocked = locked;
        }
    }

    /**
     * The flash as a torch: on or off.
     */
    public void setFlagEnabled(boolean enabled) {
        // The torch stays lit while enabled; it is not the flash fired at capture.
        Camera.Parameters params = device.getParameters();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (params == null || !supports(params.getSupportedFlashModes(), mode)) {
            return;
        }
        params.setFlashMode(mode);
        if (device.setParameters(params)) {
            settings.flashEnabled = enabled;
        }
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    /**
     * Maps a view point to an area around it in the camera's -1000..1000 space: the view is the
     * camera image turned by the camera rotation and, for the front lens, mirrored.
     */
    private Rect toCameraArea(Point point, int viewWidth, int viewHeight) {
        // View to -1000..1000: e.g. x 540 of a 1080 wide view maps to 0, and x 0 to -1000.
        float x = point.x * 2000f / viewWidth - 1000f;
        float y = point.y * 2000f / viewHeight - 1000f;
        if (device.isFacingFront()) {
            // The front preview is mirrored, so x flips before the turn.
            x = -x;
        }
        // Each step turns 90 degrees back toward the sensor, (x, y) becoming (y, -x): rotation 90
        // takes one step, 270 three.
        for (int degrees = device.getRotation(); degrees > 0; degrees -= 90) {
            float turned = x;
            x = y;
            y = -turned;
        }
        // Centres are clamped so the 200 wide area stays inside -1000..1000; a tap at the very
        // edge gives centre 900.
        int cx = clamp(Math.round(x), -1000 + AREA_HALF_SIZE, 1000 - AREA_HALF_SIZE);
        int cy = clamp(Math.round(y), -1000 + AREA_HALF_SIZE, 1000 - AREA_HALF_SIZE);
        return new Rect(cx - AREA_HALF_SIZE, cy - AREA_HALF_SIZE, cx + AREA_HALF_SIZE, cy + AREA_HALF_SIZE);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public interface OpenCallback {
        void onOpened(CameraInfo cameraInfo);

        void onFailed();
    }

    /**
     * Told whether applyParameters took effect.
     */
    public interface Callback {
        void onResult(boolean applied);
    }
}
