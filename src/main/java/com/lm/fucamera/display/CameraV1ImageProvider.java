/*
 * Connects a legacy android.hardware.Camera preview to GL drawing, live face detection and still
 * capture. Preview frames enter through onPreviewFrame, where they are throttled, stored in
 * frameBuffer while running and passed to runDetection. The detector answers through
 * onDetectResult, which fans out to the orientation sensor, callbacks and the timed face wait. The
 * GL side calls processFrame, which builds the renderer lazily and draws the buffered frame. An
 * int state shared by every path (-1 before start or after release, 1 running, 2 paused, 3
 * stopped, 4 frozen) decides which frames are stored, drawn or skipped, and frameReady paces
 * detection against rendering.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceDetector;
import com.lm.camerabase.detect.OrientationDetector;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.face.CvFaceDetector;
import com.lm.fucamera.face.FaceInfo;
import com.lm.fucamera.face.PictureTakenEvent;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraV1ImageProvider implements android.hardware.Camera.PreviewCallback, FaceDetector.DetectListener, ImageProvider {
    /**
     * Four clip-space corners in the order bottom-left, bottom-right, top-left, top-right, passed
     * to renderer.draw together with texBuffer.
     */
    private static final float[] VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texBuffer;

    private com.lm.fucamera.camera.Camera1Device cameraDevice;
    private ImageProvider.FrameListener frameListener;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Guards the replacement of surfaceTexture in start and its release in release.
     */
    private final Object textureLock = new Object();

    private com.lm.fucamera.render.FrameRenderer renderer;
    private OrientationDetector orientationSensor;
    private PreviewSurface cameraSurface;
    /**
     * Written by start, resume, pause, stop, freezeState, recoverState and release; read by
     * onPreviewFrame, processFrame and onDetectResult to choose what each does.
     */
    private int state = -1;
    /**
     * Last draw result other than -1; returned whenever processFrame cannot draw or state is
     * frozen.
     */
    private int lastResult = -1;
    /**
     * Set true by start and release; runDetection flips it back once, so one monitor report is
     * sent per start.
     */
    private AtomicBoolean firstFrame = new AtomicBoolean(true);
    private CameraProvider.DetectCallback detectCallback;
    private CameraProvider.FaceCallback faceCallback;

    private final Object detectLock = new Object();

    private FaceDetector detector;
    private boolean detectionEnabled = true;
    /**
     * Set by setFaceConfig; with detectionEnabled it picks which orientation direction
     * getDirection returns.
     */
    private boolean configFlag = false;/// 脸部检测配置是否开启

    /**
     * Set false after every detect result and when a capture begins; set true by start, resume and
     * each non-frozen processFrame. When the settings ask to wait for detection, runDetection
     * skips frames while it is false, so detection and drawing alternate.
     */
    private AtomicBoolean frameReady = new AtomicBoolean(true);

    private long detectFpsTime = 0L;
    private int detectFpsCount = 0;

    private long previewFpsTime = 0L;
    private int previewFpsCount = 0;

    private com.lm.camerabase.common.Rotation rotationMode;
    private com.lm.camerabase.frame.FrameBuffer frameBuffer;

    private int previewWidth;
    private int previewHeight;
    private int pictureWidth;
    private int pictureHeight;
    /**
     * firstFrameTime and dropFactor throttle frames; see the check in onPreviewFrame for a traced
     * example.
     */
    private long firstFrameTime = -1L;
    private long dropFactor = 0L;

    /**
     * True between detectForDuration and either a face found in onFaceDetected or the timeout in
     * notifyNoFace.
     */
    private boolean waitingFace = false;
    private Handler delayHandler = null;
    private HandlerThread handlerThread = null;

    private FeatureFlags featureFlags = new FeatureFlags();
    /**
     * Set by detectBitmap while a still-picture detection is pending; onDetectResult hands the
     * result to it instead of the preview callbacks.
     */
    private DetectResultHolder detectHolder;
    /**
     * Cached so getPreviewSize returns the same Point instance while the renderer size stays the
     * same.
     */
    private Point lastSize;

    public CameraV1ImageProvider() {
        // Direct buffers in native byte order, 4 bytes per float, positioned at 0 so GL reads from
        // the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);

        float[] texTmp = com.lm.fucamera.display.texture.TextureCoords.getCoords(com.lm.camerabase.common.Rotation.NORMAL, false, true);
        // Sized from TEXTURE_VERTICES and filled with the coordinates computed for
        // Rotation.NORMAL.
        texBuffer = ByteBuffer.allocateDirect(com.lm.fucamera.display.texture.TextureCoords.TEXTURE_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBuffer.put(texTmp).position(0);

        cameraDevice = com.lm.fucamera.camera.Camera1Device.getInstance();
        orientationSensor = com.lm.fucamera.sensor.OrientationDetectorFactory.create(com.lm.camerabase.env.CameraEnv.getContext());
        detector = CvFaceDetector.getInstance();
        frameBuffer = new com.lm.camerabase.frame.FrameBuffer();
    }

    /**
     * Whether the device is of the low camera class (DeviceCompat camera level 1).
     */
    public static boolean isCameraV1(android.content.Context context) {
        // The context argument is not read; the answer comes only from the static device info.
        return com.lemon.faceu.common.compatibility.DeviceCompat.deviceInfo.cameraLevel == 1;
    }

    @Override
    public com.lm.fucamera.camera.CameraDevice getCameraDevice() {
        return cameraDevice;
    }

    @Override
    public void setFrameListener(ImageProvider.FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void capture(final com.lm.fucamera.capture.CaptureAction action) {
        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "capture action: " + action);
        takePicture(action);
    }

    @Override
    public void updatePreviewTexture() {
        // The texture is latched only while tracking is enabled and state is running; any
        // exception from updateTexImage is swallowed, so the caller gets no signal of failure.
        if (surfaceTexture != null && featureFlags.isTrackingEnabled()) {
            if (1 == state) {
                try {
                    surfaceTexture.updateTexImage();
                } catch (Throwable e) {
                    ;
                }
            }

        }
    }

    /**
     * Decodes the captured picture and hands it, with its texture and detect matrices, to the preview surface.
     */
    protected void handlePictureTaken(byte[] data, int width, final com.lm.fucamera.camera.CameraDevice cameraOptions, final com.lm.fucamera.capture.CaptureAction action) {
        // Sets state 2 so onPreviewFrame returns early without storing frames while the picture is
        // decoded and shown.
        pause();

        if(cameraSurface instanceof com.lm.fucamera.display.GLCameraSurface) ((com.lm.fucamera.display.GLCameraSurface) cameraSurface).onTakePicture();
        long start = System.currentTimeMillis();
        Bitmap bitmap;
        // Decodes with TJpegUtils first; if that throws, BitmapFactory decodes a mutable bitmap
        // instead.
        try{
            bitmap = TJpegUtils.decode(data);
        } catch (Throwable e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPreferQualityOverSpeed = true;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "takePicture decode cost: " + (System.currentTimeMillis() - start));

        boolean flipHorizontal = cameraOptions.isFacingFront();
        int rotation = cameraOptions.getRotation();
        // m1 works around the texture centre: move to (0.5, 0.5), rotate by the camera rotation
        // about z, mirror x only for the back camera, then move back, so rotation and mirror act
        // about the centre of the 0..1 texture square.
        float[] m1 = new float[16];
        android.opengl.Matrix.setIdentityM(m1, 0);
        android.opengl.Matrix.translateM(m1, 0, 0.5F, 0.5F, 0.0F);
        android.opengl.Matrix.rotateM(m1, 0, (float)rotation, 0.0F, 0.0F, 1.0F);
        if(!flipHorizontal) {
            android.opengl.Matrix.scaleM(m1, 0, -1.0F, 1.0F, 1.0F);
        }

        android.opengl.Matrix.translateM(m1, 0, -0.5F, -0.5F, 0.0F);
        // Dimensions as displayed, so they are swapped for 90 and 270 degree rotations.
        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();
        if(rotation == 90 || rotation == 270) {
            targetWidth = bitmap.getHeight();
            targetHeight = bitmap.getWidth();
        }

        // Centre-crops to the preview aspect. Example: 4000x3000 bitmap at rotation 90 gives
        // 3000x4000, bRatio 0.75; preview 1080x1920 gives tRatio 0.5625; bRatio is larger, so tmp
        // = (int)(4000 * 0.5625) = 2250, scaleX = 2250 / 3000 = 0.75 and targetWidth becomes 2250.
        float bRatio = (float)targetWidth / (float)targetHeight;
        float tRatio = (float)previewWidth / (float)previewHeight;
        float scaleX = 1.0F;
        float scaleY = 1.0F;
        int tmp;
        if(bRatio > tRatio) {
            tmp = (int)((float)targetHeight * tRatio);
            scaleX = (float)tmp / (float)targetWidth;
            targetWidth = tmp;
        } else if(bRatio < tRatio) {
            tmp = (int)((float)targetWidth / tRatio);
            scaleY = (float)tmp / (float)targetHeight;
            targetHeight = tmp;
        }

        // For 90 and 270 the texture axes are the unrotated bitmap's, so offsets come from the
        // swapped scales and the scales are then swapped. Continuing the example: offsetX = 0,
        // offsetY = 0.125, then scaleX = 1 and scaleY = 0.75.
        float offsetX;
        float offsetY;
        if(rotation == 90 || rotation == 270) {
            offsetX = (1.0F - scaleY) / 2.0F;
            offsetY = (1.0F - scaleX) / 2.0F;
            float swap = scaleX;
            scaleX = scaleY;
            scaleY = swap;
        } else {
            offsetX = (1.0F - scaleX) / 2.0F;
            offsetY = (1.0F - scaleY) / 2.0F;
        }

        // m3 = m2 * m1, so a coordinate is first rotated and mirrored by m1, then scaled into the
        // crop window and shifted by the offsets.
        float[] m2 = new float[16];
        android.opengl.Matrix.setIdentityM(m2, 0);
        android.opengl.Matrix.translateM(m2, 0, offsetX, offsetY, 0.0F);
        android.opengl.Matrix.scaleM(m2, 0, scaleX, scaleY, 1.0F);
        float[] m3 = new float[16];
        android.opengl.Matrix.setIdentityM(m3, 0);
        android.opengl.Matrix.multiplyMM(m3, 0, m2, 0, m1, 0);
        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "handlePictureTaken fix size, offsetX: " + offsetX + ", offsetY: " + offsetY + ", targetWidth: " + targetWidth + ", targetHeight: " + targetHeight + ", bitmap.width: " + bitmap.getWidth() + ", bitmap.height: " + bitmap.getHeight());
        float[] detectMatrix = new float[16];
        // cropBitmap fills detectMatrix and returns the small bitmap that the face detector reads.
        Bitmap detectBitmap = this.cropBitmap(cameraOptions, bitmap, detectMatrix);

        // Null when the detector refuses the image; it is passed to showPicture either way.
        final DetectResultHolder holder = this.detectBitmap(detectBitmap);
        PreviewSurface.PictureData pictureData = new PreviewSurface.PictureData();
        pictureData.bitmap = bitmap;
        pictureData.targetWidth = targetWidth;
        pictureData.targetHeight = targetHeight;
        pictureData.textureMatrix = m3;
        pictureData.detectMatrix = detectMatrix;
        pictureData.rotation = rotation;

        this.cameraSurface.showPicture(pictureData, action, holder);

        this.cameraSurface.requestRender();
    }

    /**
     * Crops the bitmap, which is still in sensor orientation, to the preview aspect, rotates it,
     * mirrors it for the front camera and scales its longest side to 320 pixels. It writes into
     * matrix the relation between the crop and the full bitmap's pixel coordinates, holding
     * offset, mirror and rotation but not the 320-pixel scaling.
     */
    private Bitmap cropBitmap(com.lm.fucamera.camera.CameraDevice options, Bitmap bitmap, float[] matrix) {
        boolean flipHorizontal = options.isFacingFront();
        int rotation = options.getRotation();
        float targetRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
        float expectRatio = (float)previewWidth / (float)previewHeight;
        // The preview size is in display orientation, so its ratio is inverted for 90 and 270.
        // Example: 4000x3000 bitmap, rotation 90, preview 1080x1920 gives expectRatio 1.78 against
        // targetRatio 1.33, so the second branch keeps width 4000, height becomes roughly 2250 and
        // offsetY roughly 375.
        if(rotation == 90 || rotation == 270) {
            expectRatio = (float)previewHeight / (float)previewWidth;
        }

        int offsetX = 0;
        int offsetY = 0;
        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();
        if(targetRatio > expectRatio) {
            targetHeight = bitmap.getHeight();
            targetWidth = (int)((float)targetHeight * expectRatio);
            offsetX = (bitmap.getWidth() - targetWidth) / 2;
        } else if(targetRatio < expectRatio) {
            targetWidth = bitmap.getWidth();
            targetHeight = (int)((float)targetWidth / expectRatio);
            offsetY = (bitmap.getHeight() - targetHeight) / 2;
        }

        // Example: a 4000-wide crop gives scaleFactor 12.5, so a 4000x2250 crop becomes about
        // 320x180 before rotation and 180x320 after a 90 degree turn.
        float max = (float)(targetWidth > targetHeight?targetWidth:targetHeight);
        float scaleFactor = max / 320.0F;
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postRotate((float)rotation);
        // A negative x scale mirrors the front camera picture; createBitmap applies this matrix
        // with filtering on.
        if(flipHorizontal) {
            m.postScale(-1.0F / scaleFactor, 1.0F / scaleFactor);
        } else {
            m.postScale(1.0F / scaleFactor, 1.0F / scaleFactor);
        }

        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "handlePictureTaken fix size, offsetX: " + offsetX + ", offsetY: " + offsetY + ", targetWidth: " + targetWidth + ", targetHeight: " + targetHeight + ", bitmap.width: " + bitmap.getWidth() + ", bitmap.height: " + bitmap.getHeight());
        Bitmap cutBitmap = Bitmap.createBitmap(bitmap, offsetX, offsetY, targetWidth, targetHeight, m, true);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Without a quarter turn: optional mirror about the bitmap centre, then shift by the crop
        // offset. With 90 or 270: move to the centre, optionally flip y, rotate by the negative
        // rotation, move back using swapped dimensions and shift by swapped offsets. The halving
        // uses integer division.
        android.opengl.Matrix.setIdentityM(matrix, 0);
        if(rotation != 90 && rotation != 270) {
            if(flipHorizontal) {
                android.opengl.Matrix.translateM(matrix, 0, bitmapWidth / 2, bitmapHeight / 2, 0.0F);
                android.opengl.Matrix.scaleM(matrix, 0, -1.0F, 1.0F, 1.0F);
                android.opengl.Matrix.translateM(matrix, 0, -bitmapWidth / 2, -bitmapHeight / 2, 0.0F);
            }

            android.opengl.Matrix.translateM(matrix, 0, (float)offsetX, (float)offsetY, 0.0F);
        } else {
            android.opengl.Matrix.translateM(matrix, 0, bitmapWidth / 2, bitmapHeight / 2, 0.0F);
            if(flipHorizontal) {
                android.opengl.Matrix.scaleM(matrix, 0, 1.0F, -1.0F, 1.0F);
            }

            android.opengl.Matrix.rotateM(matrix, 0, (float)(-rotation), 0.0F, 0.0F, 1.0F);
            android.opengl.Matrix.translateM(matrix, 0, -bitmapHeight / 2, -bitmapWidth / 2, 0.0F);
            android.opengl.Matrix.translateM(matrix, 0, (float)offsetY, (float)offsetX, 0.0F);
        }

        return cutBitmap;
    }

    private DetectResultHolder detectBitmap(Bitmap bitmap) {
        // Cleared first so a holder left from an earlier capture cannot receive this detection's
        // result.
        this.detectHolder = null;
        // A heap buffer of height * rowBytes holds every pixel row; rewind puts it back at 0
        // before fill reads it.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(buffer);
        com.lm.camerabase.frame.RgbFrame frame = new com.lm.camerabase.frame.RgbFrame();
        buffer.rewind();
        frame.fill(buffer, bitmap.getWidth(), bitmap.getHeight(), 42);
        // Falls back to direction 1 when there is no orientation sensor.
        int direction = 1;
        if(this.orientationSensor != null) {
            direction = this.getDirection();
        }

        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "startDetectBitmap direction: " + direction);
        if(this.detector.detectImage(frame, com.lm.camerabase.common.Rotation.NORMAL, direction)) {
            // The latch of one is released through notifyDetectFinish when onDetectResult arrives
            // for this image.
            this.detectHolder = new BitmapDetectHolder(this, new CountDownLatch(1));
        }

        return this.detectHolder;
    }

    @Override
    public void init() {
        // Reads the flag once, so setFeatureFlags must come before init to take effect here.
        detectionEnabled = featureFlags.isDetectionEnabled();
    }

    @Override
    public void setSurface(PreviewSurface surface) {
        cameraSurface = surface;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // The renderer is sized only when processFrame first creates it, so a later change does
        // not resize an existing renderer.
        if (previewWidth != width || previewHeight != height) {
            previewWidth = width;
            previewHeight = height;
        }
    }

    @Override
    public void start() {
        // A second start while running only warns; otherwise the previous texture is released and
        // a new external texture is created under textureLock with the picture size as its default
        // buffer size.
        if (1 == state) {
            com.lm.camerabase.utils.Logger.w("CameraV1ImageProvider", "camera has already start~~");
        } else {
            Point pictureSize = cameraDevice.getPictureSize();
            pictureWidth = pictureSize.x;
            pictureHeight = pictureSize.y;

            synchronized (textureLock) {
                if (null != surfaceTexture) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }

                surfaceTexture = new SurfaceTexture(com.lm.camerabase.utils.GlUtils.createExternalTexture());
                surfaceTexture.setDefaultBufferSize(pictureWidth, pictureHeight);
            }

            rotationMode = com.lm.camerabase.common.Rotation.fromDegrees(cameraDevice.getRotation());
            detector.setListener(this);
            if (!orientationSensor.isRunning()) {
                orientationSensor.start();
            }

            if (frameBuffer != null) {
                frameBuffer.clear();
            }

            /// use byte buffer
            cameraDevice.setPreviewCallback(this);
            cameraDevice.startPreview(surfaceTexture);

            // Frame flags, buffer status and detector are reset after the preview starts so no
            // state from the last session remains.
            firstFrame.set(true);
            frameReady.set(true);
            if (frameBuffer != null) {
                frameBuffer.clearStatus();
            }

            if (detector != null) {
                detector.reset();
            }

            cameraSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    cameraSurface.onPreviewStarted();
                }
            });
            cameraSurface.setVisibility(1);

            // A start while frozen keeps state 4 until recoverState; otherwise state becomes
            // running.
            state = 4 != state ? 1 : 4;
        }
    }

    @Override
    public void resume() {
        // The sensor is restarted on every call, but the preview restarts only from paused or
        // stopped states while a surface texture still exists.
        if (!orientationSensor.isRunning()) {
            orientationSensor.start();
        }

        if ((2 == state || 3 == state) && surfaceTexture != null) {
            if (cameraSurface != null) {
                cameraSurface.setVisibility(1);
            }

            if (frameBuffer != null) {
                frameBuffer.clearStatus();
            }

            frameReady.set(true);
            cameraDevice.startPreview(null);
            state = 1;
        }
    }

    @Override
    public int processFrame() {
        return this.processFrame((FrameBitmapSource.Request)null);
    }

    @Override
    public int processFrame(final FrameBitmapSource.Request request) {
        // Defaults to the last result, so calls that cannot draw return the previous value.
        int result = lastResult;

        ///for lazy create render
        if (renderer == null) {
            // The renderer is built on the thread that calls processFrame, and only once
            // frameBuffer holds a frame.
            if (frameBuffer.hasFrame()) {
                renderer = new com.lm.fucamera.render.DefaultFrameRenderer();
                renderer.init();
                renderer.setSize(previewWidth, previewHeight);
            }
        }

        // Paused state still draws, showing the last stored frame, because onPreviewFrame stores
        // frames only while running.
        if ((1 == state || 2 == state) && renderer != null) {
            if (request != null && frameBuffer != null) {
                // The frame is copied into a fresh heap buffer while locked, so the request keeps
                // its data after unlockFrame lets the buffer change.
                com.lm.camerabase.frame.FrameCache.Frame frameData = frameBuffer.lockFrame();
                if (frameData != null) {
                    request.mirror = frameData.mirror;
                    request.width = frameData.width;
                    request.height = frameData.height;
                    request.format = 0;
                    request.data = (ByteBuffer) ByteBuffer.allocate(frameData.data.capacity()).put(frameData.data).rewind();
                    request.rotation = frameData.rotation;

                    //用户已经获取完，即可解锁
                    frameBuffer.unlockFrame();
                }
            }

            result = renderer.draw(frameBuffer, vertexBuffer, texBuffer);
            // -1 from draw means nothing was drawn; the previous result is kept instead.
            if (result == -1) {
                result = lastResult;
            }

            lastResult = result;
        }

        if (4 == state) {
            result = lastResult;
        }

        // Each non-frozen draw re-arms detection for the next preview frame when detection waits
        // for rendering.
        frameReady.set(4 != state);
        return result;
    }

    @Override
    public void setDetectCallback(CameraProvider.DetectCallback callback) {
        detectCallback = callback;
    }

    @Override
    public void setFaceCallback(CameraProvider.FaceCallback callback) {
        faceCallback = callback;
    }

    @Override
    public void setMaxFaces(int i) {
        detector.setMaxFaceCount(i);
    }

    @Override
    public void setFaceConfig(String configJson) {
        // Under detectLock so runDetection never detects while the config is half applied;
        // configFlag stays false when there is no detector.
        synchronized (detectLock) {
            configFlag = false;
            if (detector != null) {
                FaceDetector.Config config = com.lm.camerabase.utils.DetectConfigParser.parse(configJson);
                configFlag = config.enabled;
                detector.setConfig(config);
            }
        }
    }

    @Override
    public int detectFaces(FaceDetectResult result, int skipFrameNum, int skipFrameThres) {
        int faceCnt = detector.fillResult(result, skipFrameNum, skipFrameThres);

        if(faceCallback != null) {
            // The callback gets a copy of faceRect and the first face's detail; any count of 0 or
            // below reports no face.
            if(faceCnt > 0) {
                Rect rect = new Rect(result.faceRect);
                faceCallback.onFaceFound(rect, result.faces[0].getDetail());
            } else {
                faceCallback.onNoFace();
            }
        }

        return faceCnt;
    }

    @Override
    public void pause() {
        // Only the state changes; the camera keeps delivering frames, which onPreviewFrame hands
        // back to the camera unused.
        state = 2;
    }

    @Override
    public void freezeState() {
        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "freeze prev state: " + state);
        // Frozen state makes processFrame return the last result and keeps frameReady false;
        // onPreviewFrame stops storing frames.
        state = 4;
    }

    @Override
    public void recoverState() {
        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "recover prev state: " + state);
        // Leaves every state except frozen unchanged.
        if (state == 4) {
            state = 1;
        }
    }

    @Override
    public void stop() {
        // The surface texture is kept, so resume can restart the preview from state 3.
        if (orientationSensor.isRunning()) {
            orientationSensor.stop();
        }

        cameraDevice.stopPreview();
        if (cameraSurface != null) {
            cameraSurface.setVisibility(2);
        }

        state = 3;
    }

    @Override
    public void releaseRenderer() {
        if(renderer != null) {
            // The next processFrame builds a new renderer once a frame is buffered.
            renderer.destroy();
            renderer = null;
        }
    }

    @Override
    public void release() {
        if (cameraSurface != null) {
            cameraSurface.setVisibility(2);
        }

        if (orientationSensor.isRunning()) {
            orientationSensor.stop();
        }

        firstFrame.set(true);
        cameraDevice.releaseCamera();
        // State -1 makes isRunning false; the surface texture is released last, under textureLock,
        // and start creates a new one.
        state = -1;

        synchronized (textureLock) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    @Override
    public void getCurrentFrameBitmap(CameraProvider.BitmapCallback callback) {
        if (callback != null) {
            com.lm.camerabase.frame.FrameCache.Frame frameData = frameBuffer.lockFrame();
            // Without a stored frame the callback is told of failure and no lock is held.
            if (frameData == null) {
                callback.onFailed();
            } else {
                int width = frameData.width;
                int height = frameData.height;

                // Halves both sides while both are at least 1024, then clears the lowest bit to
                // make them even. Example: 1920x1080 becomes 960x540; 1280x720 is left as it is
                // because 720 is below 1024.
                while (width >= 1024 && height >= 1024) {
                    width >>= 1;
                    height >>= 1;
                }

                width &= -2;
                height &= -2;
                // Four bytes per output pixel; for 90 and 270 the bitmap dimensions are swapped to
                // match the rotated output.
                ByteBuffer out = ByteBuffer.allocate(width * height * 4);
                JniYuvEntry.nv21RotateAndScaleToAbgr(frameData.data.array(), frameData.width, frameData.height, frameData.rotation, frameData.mirror, out.array(), width, height);
                int param1 = width;
                int param2 = height;
                if (frameData.rotation == 90 || frameData.rotation == 270) {
                    param1 = height;
                    param2 = width;
                }

                // Unlocked only after conversion so the frame data cannot change while it is being
                // read.
                frameBuffer.unlockFrame();
                Bitmap bitmap = Bitmap.createBitmap(param1, param2, Bitmap.Config.ARGB_8888);
                out.position(0);
                bitmap.copyPixelsFromBuffer(out);
                callback.onBitmap(bitmap);
            }
        }
    }

    @Override
    public Bitmap getCurrentBitmap() {
        // The frame is copied and unlocked at once, so conversion runs without holding the lock;
        // if the copy is null, null is returned. No down-scaling is done here.
        com.lm.camerabase.frame.FrameCache.Frame frameData = com.lm.camerabase.frame.FrameBuffer.copy(frameBuffer.lockFrame());
        frameBuffer.unlockFrame();
        if (frameData == null) {
            return null;
        } else {
            int width = frameData.width;
            int height = frameData.height;
            ByteBuffer out = ByteBuffer.allocate(width * height * 4);
            JniYuvEntry.nv21RotateAndScaleToAbgr(frameData.data.array(), frameData.width, frameData.height, frameData.rotation, frameData.mirror, out.array(), width, height);
            int param1 = width;
            int param2 = height;
            if (frameData.rotation == 90 || frameData.rotation == 270) {
                param1 = height;
                param2 = width;
            }

            Bitmap bitmap = Bitmap.createBitmap(param1, param2, Bitmap.Config.ARGB_8888);
            out.position(0);
            bitmap.copyPixelsFromBuffer(out);
            return bitmap;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] buffer, Camera camera) {
        com.lm.camerabase.monitor.Monitor.getInstance().getReporter().report(com.lm.camerabase.monitor.MonitorEvent.create(13));

        // Counts accepted callbacks per one-second window, logs and reports the count, then starts
        // a new window.
        if (System.currentTimeMillis() - previewFpsTime > 1000) {
            com.lm.camerabase.monitor.Monitor.getInstance().getReporter().report(com.lm.camerabase.monitor.MonitorEvent.withCount(23, previewFpsCount));

            previewFpsTime = System.currentTimeMillis();
            com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "on preview Frame fps:" + previewFpsCount);
            previewFpsCount = 0;
        } else {
            previewFpsCount++;
        }

        // Throttles to about one frame per 33 ms measured from the first accepted frame. Example:
        // first frame at T sets dropFactor to 1, so the next is accepted only from T + 66 ms, the
        // one after from T + 99 ms. Before any frame is accepted, firstFrameTime is -1 and nothing
        // is dropped.
        if (System.currentTimeMillis() - firstFrameTime < (dropFactor + 1) * 33) {
            camera.addCallbackBuffer(buffer);
            com.lm.camerabase.utils.Logger.d("CameraV1ImageProvider", "too many frame from camera, drop it");
            return;
        }

        /// == 2， 则 freeze, take picture而已
        if (2 == state) {
            com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "onPreviewFrame taking picture, freeze!!" + this);
            camera.addCallbackBuffer(buffer);
            return;
        }

        com.lm.camerabase.monitor.Monitor.getInstance().getReporter().report(com.lm.camerabase.monitor.MonitorEvent.create(14));
        if (-1L == firstFrameTime) {
            firstFrameTime = System.currentTimeMillis();
        }
        dropFactor++;

        // The listener sees every accepted frame in any state except paused, including stopped and
        // frozen.
        if (frameListener != null) {
            frameListener.onFrame(buffer, cameraDevice.getPreviewSize().x, cameraDevice.getPreviewSize().y);
        }

        // Frames are stored for drawing and detection only while running.
        if (state == 1) {
            frameBuffer.put(camera, buffer, cameraDevice.getPreviewSize().x, cameraDevice.getPreviewSize().y);
        }

        // Each path out of this method returns the buffer to the camera's callback queue.
        camera.addCallbackBuffer(buffer);
        runDetection();
    }

    /**
     * Returns whether detection started; when it did not, a render is requested here so the
     * preview still updates.
     */
    private boolean runDetection() {
        if (firstFrame.compareAndSet(true, false)) {
            com.lm.camerabase.monitor.Monitor.getInstance().getReporter().report(com.lm.camerabase.monitor.MonitorEvent.create(22));
        }

        synchronized (detectLock) {
            boolean detected = false;
            boolean result = true;
            // Skips detection when the settings require waiting and no frame has been drawn since
            // the last result.
            if (com.lm.camerabase.env.CameraEnv.getSettings().waitForDetect && !frameReady.get()) {
                /// the previous detection has not been followed by a rendered frame yet
                result = false;
            }

            if (detector != null && orientationSensor != null && result) {
                detected = detector.detectFrame(frameBuffer, rotationMode, getDirection());
            }

            if (!detected && cameraSurface != null) {
                cameraSurface.requestRender();
            }

            if (detected) {
                com.lm.camerabase.monitor.Monitor.getInstance().getReporter().report(com.lm.camerabase.monitor.MonitorEvent.create(15));
            }

            return detected;
        }
    }

    private int getDirection() {
        // Detection enabled with no enabled face config uses the sensor's default direction; any
        // other combination uses its measured direction.
        return detectionEnabled && !configFlag ? orientationSensor.getDefaultDirection() : orientationSensor.getDirection();
    }

    @Override
    public void onDetectResult(boolean result) {
        com.lm.camerabase.monitor.Monitor.getInstance().getReporter().report(com.lm.camerabase.monitor.MonitorEvent.withFlag(17, result));

        // Blocks the next detection, when waiting is required, until processFrame runs again.
        frameReady.set(false);
        // A pending still-picture detection takes the result ahead of the preview callbacks; while
        // paused the result is dropped; otherwise the sensor, detect callback and face wait are
        // updated in that order.
        if (detectHolder != null) {
            com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "onDetectFinish mBitmapDetectResultHolder notify~");
            detectHolder.notifyDetectFinish();
            detectHolder = null;
        } else if (2 == state) {
            com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "onDetectFinish current state is pause, skip!!~");
        } else {
            if (orientationSensor != null) {
                orientationSensor.onDetectResult(result);
            }

            if (detectCallback != null) {
                detectCallback.onDetected(this);
            }

            onFaceDetected();

            /// fps log
            if (System.currentTimeMillis() - detectFpsTime > 1000) {
                detectFpsTime = System.currentTimeMillis();
                com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "on Detect finish fps:" + detectFpsCount);
                com.lm.camerabase.monitor.Monitor.getInstance().getReporter().report(com.lm.camerabase.monitor.MonitorEvent.withCount(24, detectFpsCount));
                detectFpsCount = 0;
            } else {
                detectFpsCount++;
            }
        }
    }

    @Override
    public void detectForDuration(long duration) {
        // Cancels any pending timeout, resets the detector and schedules message 3 after duration
        // ms; if no face arrives first, DelayHandler calls notifyNoFace.
        ensureDelayHandler();
        delayHandler.removeMessages(3);
        if (detector != null) {
            detector.reset();
        }

        delayHandler.sendEmptyMessageDelayed(3, duration);
        waitingFace = true;
        detector.setWaitingFace(true);
    }

    @Override
    public boolean isRunning() {
        // Paused, stopped and frozen all count as running; only -1 does not.
        return -1 != state;
    }

    @Override
    public float getPictureRatio() {
        // A zero preview height yields Infinity or NaN rather than an exception.
        return (float)previewWidth / (float)previewHeight;
    }

    @Override
    public Point getPreviewSize() {
        // Null until a renderer exists; afterwards a new Point is made only when the renderer size
        // changes.
        if (renderer != null) {
            int width = renderer.getWidth();
            int height = renderer.getHeight();
            if (lastSize == null || lastSize.x != width || lastSize.y != height) {
                lastSize = new Point(width, height);
            }
        }
        return lastSize;
    }

    @Override
    public void setFeatureFlags(FeatureFlags flags) {
        // detectionEnabled is not re-read until init runs again.
        this.featureFlags = flags;
    }

    /**
     * Runs on the delay thread when the timeout fires; posts a FaceInfo with no points.
     */
    private void notifyNoFace() {
        waitingFace = false;
        detector.setWaitingFace(false);
        FaceInfo info = new FaceInfo();
        com.lm.camerabase.event.EventDispatcher.getInstance().post(info);
    }

    private void onFaceDetected() {
        if (waitingFace) {
            PointF[] result = detector.getFacePoints(previewWidth, previewHeight);
            com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "onFaceDetectedFinish faces: " + Arrays.toString(result));

            // Requires points and a still-pending timeout, so faces found after the timeout has
            // fired are ignored; points are scaled to the preview size.
            if (result != null && result.length > 0 && delayHandler != null && delayHandler.hasMessages(3)) {
                FaceInfo info = new FaceInfo();
                info.facePoints = result;
                info.frameSize = new Point(previewWidth, previewHeight);
                com.lm.camerabase.event.EventDispatcher.getInstance().post(info);

                delayHandler.removeMessages(3);
                waitingFace = false;
                detector.setWaitingFace(false);
            }
        }
    }

    private void ensureDelayHandler() {
        // The thread and handler are created once and reused by later calls.
        if (delayHandler == null) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("delay_process");
            }

            handlerThread.start();
            delayHandler = new CameraV1ImageProvider.DelayHandler(this, handlerThread.getLooper());
        }
    }

    private void takePicture(final com.lm.fucamera.capture.CaptureAction action) {
        final long startTime = System.currentTimeMillis();
        // Holds off detection, when waiting is required, while the capture runs.
        frameReady.set(false);

        // Pauses and shoots; success posts PictureTakenEvent before handlePictureTaken, an error
        // falls back to capturing from the preview and then posts the event.
        final Runnable capture = new Runnable() {
            @Override
            public void run() {
                CameraV1ImageProvider.this.pause();

                CameraV1ImageProvider.this.cameraDevice.takePicture(new com.lm.fucamera.camera.CameraDevice.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, int width, com.lm.fucamera.camera.CameraDevice options) {
                        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "takePicture onPictureTaken cost: " + (System.currentTimeMillis() - startTime));
                        PictureTakenEvent event = new PictureTakenEvent();
                        com.lm.camerabase.event.EventDispatcher.getInstance().post(event);

                        handlePictureTaken(data, width, options, action);
                    }

                    @Override
                    public void onError(Exception e) {
                        com.lm.camerabase.utils.Logger.e("CameraV1ImageProvider", "takePicture error, degrade to normal capture, this won\'t cause crash", e);
                        CameraV1ImageProvider.this.cameraSurface.captureFromPreview(action);
                        PictureTakenEvent event = new PictureTakenEvent();
                        com.lm.camerabase.event.EventDispatcher.getInstance().post(event);
                    }
                });
            }
        };

        // Always posts the capture after the device's zsl delay, after the configured capture
        // delay if that is above zero, otherwise immediately on this thread.
        final Runnable zslDelay = new Runnable() {
            @Override
            public void run() {
                /// camera zsl delay
                long delayTime = CameraV1ImageProvider.this.cameraDevice.getZslDelay();
                com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "takePicture zsl delayTime: " + delayTime);
                com.lm.camerabase.common.thread.HandlerHolder.getHandler().postDelayed(capture, delayTime);
            }
        };

        long delayTime1 = cameraDevice.getConfig().getCaptureDelay();
        com.lm.camerabase.utils.Logger.i("CameraV1ImageProvider", "takePicture delayTime: " + delayTime1);
        if (delayTime1 > 0L) {
            com.lm.camerabase.common.thread.HandlerHolder.getHandler().postDelayed(zslDelay, delayTime1);
        } else {
            zslDelay.run();
        }
    }

    /**
     * Holds the provider weakly so queued messages do not keep it reachable; message 3 triggers
     * notifyNoFace, message 2 quits the looper, and messages are ignored once the provider is
     * collected.
     */
    static class DelayHandler extends Handler {

        WeakReference<com.lm.fucamera.display.CameraV1ImageProvider> provider;

        public DelayHandler(com.lm.fucamera.display.CameraV1ImageProvider provider, Looper looper) {
            super(looper);

            this.provider = new WeakReference<>(provider);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (provider.get() != null) {
                switch(msg.what) {
                    case 2:
                        this.getLooper().quit();
                        break;
                    case 3:
                        provider.get().notifyNoFace();
                }

            }
        }
    }


}
