package com.lm.fucamera.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;

import com.lm.camerabase.env.CameraEnv;
import com.lm.camerabase.utils.Logger;
import com.lm.fucamera.config.CameraConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The one android.hardware.Camera of the app. open() picks the lens and the sizes through the
 * CameraConfig; frames come back through the buffers handed to setPreviewCallback.
 */
public class Camera1Device implements CameraDevice {
    private static final String TAG = "Camera1Device";
    /**
     * Preview buffers queued at once; the provider hands each one back after use.
     */
    private static final int BUFFER_COUNT = 3;

    /**
     * Shared by every controller; its state is guarded by this instance's lock.
     */
    private static Camera1Device instance;

    private Camera camera;
    private CameraConfig config;
    private boolean front;
    private int rotation;
    private Point previewSize;
    private Point pictureSize;

    public static synchronized Camera1Device getInstance() {
        if (instance == null) {
            instance = new Camera1Device();
        }
        return instance;
    }

    /**
     * Opens the lens the config asks for, or the first camera when that lens is missing, and sets
     * its preview size, picture size, frame rate and ZSL; CameraEnv gets how its frames turn
     * upright. Returns false when no camera opens.
     */
    public synchronized boolean open(CameraConfig config) {
        // An open camera is released first, so open can be called again to switch lens.
        releaseCamera();
        int wanted = config.isFront() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // Stops at the first camera with the wanted facing.
        for (int i = 0; i < count && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
            }
        }
        // Falls back to camera 0 when no lens faces the wanted way, e.g. a front request on a
        // device with only a back camera.
        if (id < 0 && count > 0) {
            id = 0;
        }
        if (id < 0) {
            Logger.w(TAG, "no camera");
            return false;
        }

        // Read again for the chosen id, because after a fallback the loop left info on the last
        // camera it checked.
        Camera.getCameraInfo(id, info);
        try {
            camera = Camera.open(id);
            // front follows the lens that opened, not the request, so it is false when a front
            // request fell back to a back camera.
            front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            Camera.Parameters params = camera.getParameters();
            Point preview = config.isCustomPreview() ? new Point(config.getPreviewWidth(), config.getPreviewHeight())
                    : config.getPreviewSize(front, toPoints(params.getSupportedPreviewSizes()));
            if (preview != null) {
                params.setPreviewSize(preview.x, preview.y);
            }
            // Read back from params, so previewSize is the size set or, when none was picked, the
            // camera's default.
            Camera.Size size = params.getPreviewSize();
            previewSize = new Point(size.width, size.height);

            // Picked after the preview size, because the picture must share its aspect ratio.
            Point picture = config.getPictureSize(front, toPoints(params.getSupportedPictureSizes()), previewSize);
            if (picture != null) {
                params.setPictureSize(picture.x, picture.y);
            }
            // The config gives frames per second; the camera's ranges are in thousandths, which
            // findFpsRange converts.
            int[] fpsRange = findFpsRange(params.getSupportedPreviewFpsRange(), config.getPreviewFps());
            if (fpsRange != null) {
                params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
            }
            if (config.isSupportZsl()) {
                params.set("zsl", "on");
            }
            // A camera that rejects these parameters throws here, and the open ends with false.
            camera.setParameters(params);
            // The size set above or, when none was picked, the camera's default.
            size = params.getPictureSize();
            pictureSize = new Point(size.width, size.height);
            // The config turns the sensor orientation into the frame rotation; the base config
            // passes it through.
            rotation = config.getDisplayRotation(info.orientation);
            CameraEnv.setPreviewOrientation(rotation, front);
            // config is stored only when the open succeeds.
            this.config = config;
            Logger.i(TAG, "opened camera " + id + ", front: " + front + ", preview: " + previewSize + ", picture: " + pictureSize + ", rotation: " + rotation);
            return true;
        } catch (RuntimeException e) {
            Logger.e(TAG, "open camera " + id + " failed", e);
            releaseCamera();
            return false;
        }
    }

    private static List<Point> toPoints(List<Camera.Size> sizes) {
        List<Point> points = new ArrayList<>();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                points.add(new Point(size.width, size.height));
            }
        }
        return points;
    }

    /**
     * The supported range with the lowest maximum that still reaches fps, or null.
     */
    private static int[] findFpsRange(List<int[]> ranges, int fps) {
        // Ranges are in thousandths: for fps 30 a range must reach 30000, and of [15000,30000] and
        // [30000,60000] the first wins. An fps of 0 or less asks for no range.
        int[] found = null;
        if (ranges != null && fps > 0) {
            for (int[] range : ranges) {
                if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= fps * 1000
                        && (found == null || range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] < found[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])) {
                    found = range;
                }
            }
        }
        return found;
    }

    public synchronized boolean isOpened() {
        return camera != null;
    }

    public synchronized CameraConfig getConfig() {
        return config;
    }

    @Override
    public synchronized boolean isFacingFront() {
        return front;
    }

    @Override
    public synchronized int getRotation() {
        return rotation;
    }

    /**
     * The camera's preview frame size (sensor orientation).
     */
    public synchronized Point getPreviewSize() {
        return previewSize;
    }

    public synchronized Point getPictureSize() {
        return pictureSize;
    }

    /**
     * With ZSL the picture comes from frames already queued, so the shot waits one frame interval
     * to take a frame from after the request.
     */
    public synchronized long getZslDelay() {
        // e.g. 30 fps gives 1000 / 30 = 33 ms; 0 without ZSL or without a frame rate.
        return config != null && config.isSupportZsl() && config.getPreviewFps() > 0 ? 1000L / config.getPreviewFps() : 0L;
    }

    /**
     * Frames go to callback through BUFFER_COUNT NV21 buffers of the preview size.
     */
    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera == null) {
            return;
        }
        // null first empties the camera's buffer queue, so buffers do not pile up over restarts.
        camera.setPreviewCallbackWithBuffer(null);
        camera.setPreviewCallbackWithBuffer(callback);
        // NV21 is 12 bits per pixel: 1280x720 needs 1280 * 720 * 12 / 8 = 1382400 bytes.
        int bytes = previewSize.x * previewSize.y * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        // Sized from previewSize, so the callback must be set again after an open that changes the
        // preview size.
        for (int i = 0; i < BUFFER_COUNT; i++) {
            camera.addCallbackBuffer(new byte[bytes]);
        }
    }

    /**
     * A null texture restarts the preview on the texture set before.
     */
    public synchronized void startPreview(SurfaceTexture texture) {
        if (camera == null) {
            return;
        }
        try {
            if (texture != null) {
                camera.setPreviewTexture(texture);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Failures are logged, not thrown; the caller cannot tell a failed start.
            Logger.e(TAG, "start preview failed", e);
        }
    }

    public synchronized void stopPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Logger.e(TAG, "stop preview failed", e);
        }
    }

    public synchronized void releaseCamera() {
        if (camera == null) {
            return;
        }
        // The callback is cleared before the preview stops so no frame reaches it while the camera
        // goes away.
        camera.setPreviewCallbackWithBuffer(null);
        stopPreview();
        camera.release();
        // Cleared after release so isOpened and the other methods treat the camera as gone.
        camera = null;
        Logger.i(TAG, "camera released");
    }

    /**
     * Takes a JPEG. An empty picture or a camera error goes to onError.
     */
    public void takePicture(final PictureCallback callback) {
        // The camera is read under the lock but the capture is requested outside it, so a slow
        // capture does not block the other methods.
        Camera cam;
        synchronized (this) {
            cam = camera;
        }
        if (cam == null) {
            callback.onError(new IllegalStateException("camera not opened"));
            return;
        }
        try {
            cam.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    if (data == null || data.length == 0) {
                        callback.onError(new IOException("the camera gave no picture data"));
                    } else {
                        // The width is the picture size set at open.
                        callback.onPictureTaken(data, getPictureSize().x, Camera1Device.this);
                    }
                }
            });
        } catch (RuntimeException e) {
            // A request the camera refuses goes to onError instead of being thrown.
            callback.onError(e);
        }
    }

    /**
     * The current parameters, or null when no camera is open.
     */
    public synchronized Camera.Parameters getParameters() {
        // Changes to the returned object take effect only when passed to setParameters.
        return camera == null ? null : camera.getParameters();
    }

    public synchronized boolean setParameters(Camera.Parameters params) {
        if (camera == null) {
            return false;
        }
        try {
            camera.setParameters(params);
            return true;
        } catch (RuntimeException e) {
            Logger.e(TAG, "set parameters failed", e);
            return false;
        }
    }

    /**
     * Hands the camera to recorder as its video source; the preview keeps running. False when no
     * camera is open.
     */
    public synchronized boolean attachRecorder(MediaRecorder recorder) {
        if (camera == null) {
            return false;
        }
        // unlock must come before MediaRecorder.setCamera; detachRecorder takes the camera back
        // with lock().
        camera.unlock();
        recorder.setCamera(camera);
        return true;
    }

    /**
     * Takes the camera back from a recorder that has been released.
     */
    public synchronized void detachRecorder() {
        if (camera == null) {
            return;
        }
        try {
            // A failed lock is only logged; the camera stays open.
            camera.lock();
        } catch (RuntimeException e) {
            Logger.e(TAG, "lock camera failed", e);
        }
    }

    public synchronized void autoFocus() {
        if (camera == null) {
            return;
        }
        try {
            // Cancelling first drops a focus run still in progress, so each request starts a new
            // one.
            camera.cancelAutoFocus();
            // No callback, so the focus result is not reported.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            Logger.e(TAG, "auto focus failed", e);
        }
    }
}
