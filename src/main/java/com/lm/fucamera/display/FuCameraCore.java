package com.lm.fucamera.display;

import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;

import com.lm.camerabase.common.thread.HandlerHolder;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.fucamera.beauty.BeautyProcessor;
import com.lm.fucamera.camera.Camera1Device;
import com.lm.fucamera.controller.CameraController;
import com.lm.fucamera.display.texture.TextureCoords;
import com.lm.fucamera.filter.CameraFilter;
import com.lm.fucamera.record.VideoRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera behind a FuCameraView: its image provider, controller and preview surface. As the
 * view's GL renderer it hands the GL thread's calls on: the camera frame from the provider goes
 * through the frame filter, and the surface callback (the effect) is told of each step. It draws
 * nothing itself.
 */
public class FuCameraCore implements GLSurfaceView.Renderer, CameraProvider.DetectCallback {
    /**
     * The four corners of clip space, two floats each: (-1,-1), (1,-1), (-1,1), (1,1).
     */
    private static final float[] VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    private final GLSurfaceView view;
    private final CameraV1ImageProvider provider;
    private final GLCameraSurface surface;
    private final PreviewFrame previewFrame;
    private final FaceDetectCallback faceDetectCallback = new FaceDetectCallback();
    private final CameraController controller;
    private final FaceDetectResult faceResult = new FaceDetectResult();
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texBuffer;
    private final VideoRecorder videoRecorder = new VideoRecorder(Camera1Device.getInstance());
    private final BeautyProcessor beautyProcessor = new BeautyProcessor();
    /**
     * Set from any thread. Taken and cleared on the GL thread in onDrawFrame.
     */
    private volatile PixelReader.PixelCallback pendingPixelRead;

    /**
     * Tasks waiting for the GL surface; run on the GL thread once it exists.
     */
    private final List<Runnable> readyTasks = new ArrayList<>();
    /**
     * Guarded by readyTasks. True from onSurfaceCreated until onSurfaceDestroyed.
     */
    private boolean surfaceReady = false;

    private volatile SurfaceCallback effect;
    private volatile CameraFilter frameRender;
    private volatile boolean renderEnabled = true;
    /**
     * Kept as the page sets them; nothing here draws with them.
     */
    private BaseDisplayConfig displayConfig;
    private int displayMode;
    private int renderMode;
    private String effectData;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;

    public FuCameraCore(GLSurfaceView view) {
        this.view = view;
        // Direct buffers in native byte order, 4 bytes per float, because GL reads them from
        // native memory. The position goes back to 0 so a draw starts at the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);
        texBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texBuffer.put(TextureCoords.TEXTURE_VERTICES).position(0);

        // The provider is given its surface, frame listener and both callbacks before init(). The
        // controller is built last, over the finished parts.
        provider = new CameraV1ImageProvider();
        surface = new GLCameraSurface(view, provider);
        previewFrame = new PreviewFrame(provider.getCameraDevice());
        provider.setSurface(surface);
        provider.setFrameListener(previewFrame);
        provider.setDetectCallback(this);
        provider.setFaceCallback(faceDetectCallback);
        provider.init();
        controller = new CameraController(this, provider, surface, previewFrame);
    }

    public CameraController getCameraController() {
        return controller;
    }

    public BeautyProcessor getBeautyProcessor() {
        return beautyProcessor;
    }

    /**
     * Width over height of the camera's preview, which pictures are cropped to.
     */
    public float getPictureRatio() {
        return provider.getPictureRatio();
    }

    /**
     * Records the camera into path; errors while recording go to errorListener. The effect is told
     * once the recorder runs.
     */
    public void startRecording(String path, MediaRecorder.OnErrorListener errorListener) throws IOException {
        videoRecorder.start(path, errorListener);
        // effect is volatile, so it is read once into a local. Only a RenderCallback effect hears
        // about recording.
        SurfaceCallback callback = effect;
        if (callback instanceof RenderCallback) {
            ((RenderCallback) callback).onRecordingStart();
        }
    }

    /**
     * Stops a recording; true when its file is complete. The effect is told it stopped.
     */
    public boolean stopRecording() {
        // The effect is told even when the file is incomplete.
        boolean complete = videoRecorder.stop();
        SurfaceCallback callback = effect;
        if (callback instanceof RenderCallback) {
            ((RenderCallback) callback).onRecordingStop();
        }
        return complete;
    }

    public boolean isRecording() {
        return videoRecorder.isRecording();
    }

    /**
     * Focuses once after delayMs.
     */
    public void autoFocus(long delayMs) {
        // Runs on the shared handler, not on the caller's thread.
        HandlerHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.autoFocus();
            }
        }, delayMs);
    }

    /**
     * The next drawn frame is read back to callback, on the GL thread.
     */
    public void readPixels(PixelReader.PixelCallback callback) {
        // Only the last request before a draw is kept; an earlier one not yet drawn is replaced.
        pendingPixelRead = callback;
        view.requestRender();
    }

    /**
     * The size faces are mapped to until the GL surface gives its own.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setDetectListener(BaseDisplayConfig config) {
        displayConfig = config;
    }

    public void setEffect(SurfaceCallback callback) {
        effect = callback;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setEffectData(String data) {
        effectData = data;
    }

    public void requestRender() {
        view.requestRender();
    }

    void setFaceDetectListener(FaceDetectCallback.Listener listener) {
        faceDetectCallback.setListener(listener);
    }

    void setFrameRender(CameraFilter filter) {
        frameRender = filter;
    }

    /**
     * false stops drawing camera frames; the effect is still called.
     */
    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    /**
     * Runs task on the GL thread once the GL surface exists, at once if it does.
     */
    public void runWhenReady(Runnable task) {
        // The check and the add share the lock with onSurfaceCreated. A task is therefore either
        // listed before the list is drained or sent straight to the GL thread, so none is lost.
        synchronized (readyTasks) {
            if (!surfaceReady) {
                readyTasks.add(task);
                return;
            }
        }
        // Queued outside the lock; queueEvent runs it later on the GL thread.
        view.queueEvent(task);
    }

    /**
     * Each finished detection fills the face result, which reports the first face to the face
     * listener, and asks for a frame.
     */
    @Override
    public void onDetected(ImageProvider imageProvider) {
        // Faces map to the surface size once onSurfaceChanged has given one, otherwise to the
        // preview size. For example, a 0x0 surface with a 720x1280 preview maps to 720x1280.
        boolean sized = surfaceWidth > 0 && surfaceHeight > 0;
        imageProvider.detectFaces(faceResult, sized ? surfaceWidth : previewWidth, sized ? surfaceHeight : previewHeight);
        surface.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        SurfaceCallback callback = effect;
        if (callback != null) {
            callback.onSurfaceCreated(gl, config);
        }
        List<Runnable> tasks;
        // Tasks are copied and cleared under the lock, then run after it. They run here on the GL
        // thread, after the effect's onSurfaceCreated, without holding up runWhenReady on other
        // threads.
        synchronized (readyTasks) {
            surfaceReady = true;
            tasks = new ArrayList<>(readyTasks);
            readyTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // A filter that is not yet initialized gets its size in onDrawFrame, right after init.
        CameraFilter filter = frameRender;
        if (filter != null && filter.isInitialized()) {
            filter.onOutputSizeChanged(width, height);
        }
        SurfaceCallback callback = effect;
        if (callback != null) {
            callback.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // With drawing off or a picture shown, the camera texture is not updated. The effect still
        // draws, and a pending pixel read is still served.
        if (renderEnabled && surface.isShowingPreview()) {
            provider.updatePreviewTexture();
            int texture = provider.processFrame();
            CameraFilter filter = frameRender;
            // -1 from processFrame means there is no frame to draw.
            if (filter != null && texture != -1) {
                // Initialized lazily on the GL thread, so a filter set from another thread makes
                // its GL objects in this context. Its output size is set straight after.
                if (!filter.isInitialized()) {
                    filter.init();
                    filter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
                }
                filter.updateFaces(faceResult, surfaceWidth, surfaceHeight);
                filter.draw(-1, texture, texBuffer, vertexBuffer);
            }
        }
        SurfaceCallback callback = effect;
        if (callback != null) {
            callback.onDrawFrame(gl);
        }
        // Read after the effect has drawn, so the pixels include it. Cleared before reading, so
        // each request is served once.
        PixelReader.PixelCallback reader = pendingPixelRead;
        if (reader != null) {
            pendingPixelRead = null;
            PixelReader.read(surfaceWidth, surfaceHeight, reader);
        }
    }

    /**
     * On the GL thread before its surface goes: frees what was made in its context.
     */
    void onSurfaceDestroyed() {
        // From here, runWhenReady tasks wait for the next surface.
        synchronized (readyTasks) {
            surfaceReady = false;
        }
        CameraFilter filter = frameRender;
        if (filter != null) {
            filter.destroy();
        }
        // Order: the filter is destroyed, then the provider's renderer is released, then the
        // effect is told.
        provider.releaseRenderer();
        SurfaceCallback callback = effect;
        if (callback != null) {
            callback.onDestroy();
        }
    }
}
