/*
 * Takes YUV camera preview frames from any thread, keeps a few copies in a small queue, and draws
 * them through an optional custom filter and then a default filter on the GLSurfaceView's GL
 * thread. Control moves as numbered commands that postCommand queues on the GL thread and
 * dispatchCommand routes. feedPreviewFrame copies a frame and posts command 2, processNextFrame
 * converts the oldest frame to RGBA and either hands it to the face detector or requests a render,
 * onDetectResult fills the face results and requests a render, and onDrawFrame draws the frame and
 * posts command 2 again. The frame queue is guarded by this and the detector by lock, while
 * pendingFrame, the filters and the GL objects are changed from GL-thread code.
 */
package com.lemon.faceu.plugin.camera.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

import com.lemon.faceu.common.buffer.BufferPool;
import com.lemon.faceu.common.compatibility.GlCompatibility;
import com.lemon.faceu.common.upgrade.YuvConverter;
import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.vertex.VertexData;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.filter.DefaultFilter;
import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lemon.faceu.openglfilter.gpuimage.texture.TextureCoords;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.plugin.camera.RenderScriptManager;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceDetector;
import com.lm.camerabase.frame.RgbFrame;
import com.lm.camerabase.utils.ConfigUtil;
import com.lm.camerabase.utils.JniEntry;
import com.lm.face.CvFaceDetector;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLImageRenderer implements GLSurfaceView.Renderer, BitmapProvider, ImageRenderer, FaceDetector.DetectListener {
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;

    GpuImageFilter customFilter;
    DefaultFilter defaultFilter;

    /**
     * Holds copies of incoming frames, guarded by synchronized(this); feedPreviewFrame evicts
     * before adding, so it never holds more than four.
     */
    List<Frame> frameQueue;
    YuvConverter yuvConverter;
    RgbFrame rgbConverter;
    /**
     * Face results filled by onDetectResult and passed to PiFilter and the custom filter on every
     * draw; cleared when the detector config changes.
     */
    FaceDetectResult inputFrame;
    int frameWidth;
    int frameHeight;
    boolean surfaceReady;
    /**
     * Value returned by fillResult, zeroed before each fill and on a config change, and passed to
     * drawFrame as piTexture.
     */
    int faceTexture;
    /**
     * Guards faceDetector and every call made on it, since preview calls, detection and detector
     * callbacks may come from different threads.
     */
    final Object lock = new Object();
    /**
     * Shared RGBA output of convertFrame; it grows but never shrinks, and every converted frame
     * points its data at this same buffer.
     */
    ByteBuffer rgbaBuffer;
    GLSurfaceView glSurfaceView;

    int viewWidth = 0;
    int viewHeight = 0;
    Rotation rotation;
    FloatBuffer normalTexCoordBuffer;
    /**
     * Two framebuffer/texture pairs created lazily at view size; pairIndex picks which one the
     * next custom-filter pass renders into.
     */
    private Pair<Integer, Integer>[] framebufferPairs;
    private int pairIndex;
    BufferPool bufferPool;
    FaceDetector faceDetector;
    /**
     * Converted frame waiting to be drawn; while it is set, processNextFrame takes nothing new
     * from the queue, so only one frame sits between conversion and drawing.
     */
    Frame pendingFrame;

    /**
     * Output size from updateViewport, sized so the frame covers the view; stays -1 until the
     * first frame is drawn.
     */
    int outputWidth = -1;
    int outputHeight = -1;
    /**
     * Bitmap capture tasks from getBitmapStream, run on the GL thread right after a frame is
     * drawn.
     */
    Queue<Runnable> runnableQueue;
    FaceDetectResult secondFrame;

    private static class Frame {
        public ByteBuffer data;
        public int mWidth;
        public int mHeight;
    }

    public GLImageRenderer() {
        this(Rotation.NORMAL);
    }

    public GLImageRenderer(Rotation rotation) {
        defaultFilter = new DefaultFilter();
        bufferPool = new BufferPool(4);
        vertexBuffer = ByteBuffer.allocateDirect(VertexData.CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(VertexData.CUBE_VERTICES).position(0);

        // Unrotated coordinates with the third flag set, used for the second pass after the custom
        // filter has already drawn into a framebuffer texture.
        float[] textureCoords = TextureCoords.create(Rotation.NORMAL, false, true);
        this.rotation = rotation;
        normalTexCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        normalTexCoordBuffer.put(textureCoords).position(0);

        // Rotated coordinates for the camera texture; updateViewport later overwrites them with
        // cropped values.
        textureCoords = TextureCoords.create(this.rotation, false, false);
        texCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(textureCoords).position(0);
        customFilter = null;
        frameQueue = new ArrayList<>();

        inputFrame = new FaceDetectResult();
        secondFrame = new FaceDetectResult();
        // The converter exists only when RenderScript is available; convertFrame checks the same
        // condition before touching it.
        if (RenderScriptManager.getInstance().isAvailable()) {
            yuvConverter = new YuvConverter(RenderScriptManager.getInstance().getRenderScript());
        }
        runnableQueue = new ConcurrentLinkedQueue<>();
        rgbConverter = new RgbFrame();
    }

    /**
     * Rotation used by the last updateViewport call; a mismatch in onDrawFrame triggers a new
     * calculation.
     */
    Rotation lastRotation;

    @Override
    public Observable<Bitmap> getBitmapStream() {
        // Deferred so the surface and size checks run at subscription time, with a fresh subject
        // for each subscriber.
        return Observable.defer(new Callable<ObservableSource<? extends Bitmap>>() {
            public ObservableSource<? extends Bitmap> call() throws Exception {
                final PublishSubject<Bitmap> caster = PublishSubject.create();
                // 因为glSurfaceView不是实时刷的，因此需要抛一个事件进去
                if (glSurfaceView == null || !surfaceReady) {
                    Log.i("SGPUImageRender", "surface not create, can't capture");
                    caster.onError(new IllegalStateException("no good surface!!"));
                } else {
                    if (viewWidth <= 0 || viewHeight <= 0) {
                        Log.w("SGPUImageRender", "width or height is zero!");
                        caster.onError(new IllegalStateException("width or height is zero!!"));
                        return caster;
                    }
                    // Queued rather than run here so glReadPixels runs on the GL thread after the
                    // next drawn frame; if no frame is drawn, the task waits.
                    runnableQueue.add(new Runnable() {
                        public void run() {
                            int[] iArr = new int[(viewHeight * viewWidth)];
                            IntBuffer intBuffer = IntBuffer.allocate(viewHeight * viewWidth);

                            // Reads the whole view into an int buffer; rows arrive bottom row
                            // first.
                            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, 6408, 5121,
                                    intBuffer);

                            int[] array = intBuffer.array();

                            //垂直翻转(inverted)
                            for (int i = 0; i < viewHeight; ++i) {
                                for (int j = 0; j < viewWidth; ++j) {
                                    iArr[ ((viewHeight - i - 1) * viewWidth) + j] = array[(viewWidth * i) + j];
                                }
                            }

                            Bitmap createBitmap = Bitmap.createBitmap(
                                    viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                            createBitmap.copyPixelsFromBuffer(IntBuffer.wrap(iArr));

                            caster.onNext(createBitmap);
                            caster.onComplete();
                        }
                    });
                }

                return caster;
            }
        });
    }

    @Override
    public void startPreview() {
        // Gets the detector singleton once and registers this as its listener, so results come
        // back through onDetectResult.
        synchronized (lock) {
            if (faceDetector == null) {
                faceDetector = CvFaceDetector.getInstance();
                faceDetector.setListener(this);
            }
        }
    }

    @Override
    public void release() {
        // Only detaches the listener; the detector field stays set, so detect still runs frames
        // through it.
        synchronized (lock) {
            if (faceDetector != null) {
                faceDetector.setListener(null);
            }
        }
    }

    @Override
    public void stopPreview() {
        // Clearing the detector makes detect return false, so frames render without faces; command
        // 5 then restarts the draw loop or redraws the pending frame.
        synchronized (lock) {
            faceDetector = null;
            postCommand(5, null);
        }
    }

    @Override
    public void setCameraFacing(int i) {
        synchronized (lock) {
            // Passes the value straight to setMaxFaces; nothing happens before startPreview.
            if (faceDetector != null) {
                faceDetector.setMaxFaces(i);
            }
        }
    }

    @Override
    public void setFilterName(String filterName) {
        synchronized (lock) {
            if (faceDetector != null) {
                // Old face results are cleared before the new config is loaded, so stale faces are
                // not drawn with it.
                faceTexture = 0;
                inputFrame.reset();
                FaceDetector.Config config = ConfigUtil.loadConfig(filterName);
                faceDetector.setConfig(config);
            }
        }
    }

    /**
     * Only 90, 180 and 270 are recognized; any other value, including -90 or 360, maps to NORMAL,
     * and the change is applied on the GL thread through command 4.
     */
    public void setRotation(int rotate) {
        Rotation rotate1 = Rotation.NORMAL;
        if (rotate == 90) {
            rotate1 = Rotation.ROTATION_90;
        } else if (rotate == 180) {
            rotate1 = Rotation.ROTATION_180;
        } else if (rotate == 270) {
            rotate1 = Rotation.ROTATION_270;
        }
        postCommand(4, rotate1);
    }


    @Override
    public void setParam(String str, String str2) {
        // Only the rotation key is handled; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        if (CommonUtil.normalize(str).equals("key_image_rotation_degree") && !CommonUtil.isEmpty(str2)) {
            setRotation(Integer.valueOf(str2));
        }
    }

    @Override
    public void setSurfaceView(GLSurfaceView gLSurfaceView) {
        // Must run before any method that posts a command, since postCommand dereferences
        // glSurfaceView.
        glSurfaceView = gLSurfaceView;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        // In this mode drawing happens only on requestRender, which processNextFrame and
        // onDetectResult call.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void feedPreviewFrame(byte[] data, int bufferLength, int width, int height) {
        Frame frame;
        boolean added;
        try {
            ByteBuffer obtain;
            synchronized (this) {
                // When four frames wait, the third is evicted and its buffer reused, e.g.
                // [a,b,c,d] becomes [a,b,d] and then [a,b,d,e] after the add.
                frame = frameQueue.size() >= 4 ? frameQueue.remove(2) : null;
                if (frame != null) {
                    obtain = frame.data;
                } else {
                    obtain = null;
                }
            }
            // The evicted buffer is reused only if it is big enough; otherwise it goes back to the
            // pool and a large enough one is obtained.
            if (obtain == null || obtain.capacity() < bufferLength) {
                if (obtain != null) {
                    //回收重复利用buffer
                    bufferPool.release(obtain);
                }
                obtain = bufferPool.obtain(bufferLength);
            }
            obtain.order(ByteOrder.nativeOrder()).position(0);
            // The bytes are copied, so the caller's array is not kept after this returns.
            obtain.put(data, 0, bufferLength).position(0);
            Frame frame2 = new Frame();
            frame2.data = obtain;
            frame2.mWidth = width;
            frame2.mHeight = height;
            synchronized (this) {
                frameQueue.add(frame2);
                // Only the frame that makes the queue non-empty posts a draw; later frames are
                // pulled as each onDrawFrame posts command 2 again.
                added = frameQueue.size() == 1;
            }
            if (added) {
                requestDraw();
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            Log.e("SGPUImageRender", "oom when buffer:" + bufferPool.size());
            bufferPool.trim();
            System.gc();
        }
    }

    private void requestDraw() {
        postCommand(2, null);
    }

    @Override
    public void setFilter(GpuImageFilter filter) {
        postCommand(1, filter);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        // Checked by getBitmapStream before it queues a capture.
        surfaceReady = true;
        GlCompatibility.apply(gl10);
        reset();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int i, int i2) {
        // The new size needs new framebuffers; the reset drops the old ones so nextFramebuffer
        // recreates them at this size.
        viewWidth = i;
        viewHeight = i2;
        reset();
    }

    public void reset() {
        // Command 3 deletes the texture, framebuffers and filters and drops queued frames.
        postCommand(3, null);
    }

    private ByteBuffer convertFrame(Frame frame) {
        // Needs 4 bytes per pixel, e.g. 640x480 gives 1,228,800 bytes; a larger existing buffer is
        // kept.
        if (rgbaBuffer == null || rgbaBuffer.capacity() < frame.mWidth * 4 * frame.mHeight) {
            rgbaBuffer = ByteBuffer.allocate(frame.mWidth * 4 * frame.mHeight).order(ByteOrder.nativeOrder());
        }
        rgbaBuffer.clear();
        frame.data.position(0);

        if (RenderScriptManager.getInstance().isAvailable()) {
            // The converter is resized only when the frame dimensions change.
            if (yuvConverter.getWidth() != frame.mWidth || yuvConverter.getHeight() != frame.mHeight) {
                yuvConverter.reset(frame.mWidth, frame.mHeight);
            }
            // Both paths write through array(), so frame.data must have an accessible backing
            // array.
            yuvConverter.convert(frame.data.array(), rgbaBuffer.array());
        } else {
            JniEntry.YUVtoRBGA(frame.data.array(), frame.mWidth, frame.mHeight, rgbaBuffer.array());
        }
        rgbaBuffer.position(0);
        return rgbaBuffer;
    }

    private boolean detect(Frame frame) {
        synchronized (lock) {
            if (faceDetector != null) {
                // The RGBA data is wrapped for the detector and then rewound, so the upload in
                // onDrawFrame reads from the start.
                rgbConverter.fill(frame.data, frame.mWidth, frame.mHeight, 42);
                frame.data.position(0);
                // On true, processNextFrame leaves the render request to onDetectResult; false,
                // including when there is no detector, makes the caller render at once.
                return faceDetector.detectFrame(rgbConverter, rotation, 1);
            }
            return false;
        }
    }

    private void updateViewport() {
        //竖屏情况下，当前是交换后的
        float f = (float) viewWidth;
        float f2 = (float) viewHeight;
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            f = (float) viewHeight;
            f2 = (float) viewWidth;
        }

        //选择大的那个缩放较小值，保证另一条边满屏
        float max = Math.max(f / ((float) frameWidth), f2 / ((float) frameHeight));
        //图像宽
        int round = Math.round(((float) frameWidth) * max);
        //图像高同上
        int round2 = Math.round(max * ((float) frameHeight));
        //多余像素在长边的比例
        float f3 = (1.0f - (1.0f / (((float) round) / f))) / 2.0f;
        //平分了
        float f4 = (1.0f - (1.0f / (((float) round2) / f2))) / 2.0f;

        float[] fArr = VertexData.CUBE_VERTICES;
        // Vertices go back to the full-screen quad; cropping is done only through texture
        // coordinates.
        vertexBuffer.clear();
        vertexBuffer.put(fArr).position(0);

        float[] textureCoords = TextureCoords.create(rotation, false, false);
        // Each rotated coordinate of 0 becomes the offset and any other becomes 1 - offset; even
        // slots use f3 and odd slots f4, which insets the sampled area.
        fArr = new float[8];
        fArr[0] = flipCoord(textureCoords[0], f3);
        fArr[1] = flipCoord(textureCoords[1], f4);
        fArr[2] = flipCoord(textureCoords[2], f3);
        fArr[3] = flipCoord(textureCoords[3], f4);
        fArr[4] = flipCoord(textureCoords[4], f3);
        fArr[5] = flipCoord(textureCoords[5], f4);
        fArr[6] = flipCoord(textureCoords[6], f3);
        fArr[7] = flipCoord(textureCoords[7], f4);
        texCoordBuffer.clear();
        texCoordBuffer.put(fArr).position(0);
        //竖屏情况下，当前是交换后的

        float outputW = (float) frameHeight;
        float outputH = (float) frameWidth;
        // Example: ROTATION_90 with a 640x480 frame gives outputW=640 and outputH=480; a 1080x1920
        // view has 1.78 > 1.33, so outputWidth=1920 and outputHeight=480*1920/640=1440.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            outputW = (float) frameWidth;
            outputH = (float) frameHeight;
        }

        if (1.0f * viewHeight / viewWidth > 1.0f * outputW / outputH) {
            outputWidth = viewHeight;
            outputHeight = (int) (outputH * 1.0f * outputWidth / outputW);
        } else {
            outputHeight = viewWidth;
            outputWidth = (int) (outputW * 1.0f * outputHeight / outputH);
        }
    }

    private float flipCoord(float coord, float offset) {
        return coord != 0.0f ? 1.0f - offset : offset;
    }

    /**
     * Texture id passed back into uploadTexture each frame; -1 means none, and releaseResources
     * deletes it and resets it to -1.
     */
    int outputTexture = -1;
    /**
     * Set once a frame is drawn, so releaseResources knows to call FuPi.OnUnload.
     */
    private boolean fuPiLoaded = false;

    @Override
    public void onDrawFrame(GL10 gl10) {
        Frame frame;

        if (pendingFrame == null) {
            // With no pending frame nothing is drawn, and queued captures wait as well.
            return;
        }

        frame = pendingFrame;
        // 美化
        {
            fuPiLoaded = true;
            outputTexture = GLHelper.uploadTexture(frame.data.position(0), frame.mWidth, frame.mHeight, outputTexture);
            // The viewport and crop are recomputed only when frame size or rotation changes.
            if ((frameWidth != frame.mWidth || frameHeight != frame.mHeight) || lastRotation != rotation) {
                frameWidth = frame.mWidth;
                frameHeight = frame.mHeight;
                lastRotation = rotation;
                updateViewport();
            }

            // pendingFrame is cleared before command 2 is posted, so that command can take the
            // next frame; it runs on this same thread after this draw returns.
            pendingFrame = null;
            requestDraw();
            int texture = faceTexture;
            FaceDetectResult result = inputFrame;

            // Face data is processed for the view size before the FuPi update wraps the draw.
            PiFilter.process(result, viewWidth, viewHeight, 1);
            FuPi.BeginUpdate();
            drawFrame(outputTexture, texture, result);
            FuPi.EndUpdate();
        }

        {
            // Captures run after the draw so glReadPixels sees this frame.
            while (!runnableQueue.isEmpty()) {
                Runnable poll = runnableQueue.poll();
                if (poll != null) {
                    poll.run();
                }
            }
        }
    }

    private void drawFrame(int texture, int piTexture, FaceDetectResult faceDetectResult) {
        // A -1 texture means nothing has been uploaded, so nothing is drawn.
        if (texture != -1) {
            Pair<Integer, Integer> fpPair = nextFramebuffer();
            FloatBuffer texCDuffer = texCoordBuffer;
            GpuImageFilter filter = customFilter;
            if (filter != null) {
                // A newly set custom filter is only initialized on its first frame, and that frame
                // is not drawn; drawing starts with the next one.
                if (!filter.isInitialized()) {
                    filter.init();
                    GLES20.glUseProgram(filter.getProgram());
                    filter.onOutputSizeChanged(viewWidth, viewHeight);
                    DefaultFilter.filterName = "album";
                    return;
                }
                GLES20.glClear(16640);
                vertexBuffer.position(0);
                filter.updateFaces(faceDetectResult, viewWidth, viewHeight);
                // The custom filter draws into the current framebuffer, and its texture becomes
                // the input of the default pass with unrotated coordinates, since rotation and
                // crop are already applied.
                filter.draw(texture, fpPair.first, vertexBuffer, texCDuffer);
                texture = fpPair.second;
                texCDuffer = normalTexCoordBuffer;
            }
            vertexBuffer.position(0);
            if (!defaultFilter.isInitialized()) {
                defaultFilter.init();
                GLES20.glUseProgram(defaultFilter.getProgram());
                defaultFilter.onOutputSizeChanged(viewWidth, viewHeight);
            }
            defaultFilter.draw(texture, vertexBuffer, texCDuffer);
        }
    }

    @Override
    public void onDetectResult(boolean isSuccess) {
        // Zeroed first so it stays 0 when the detector was cleared before this callback arrived.
        faceTexture = 0;
        synchronized (lock) {
            if (faceDetector != null) {
                faceTexture = faceDetector.fillResult(inputFrame, viewWidth, viewHeight);
            }
        }

        // A render is requested even without a detector, so the pending frame is still drawn.
        glSurfaceView.requestRender();
    }

    /**
     * Synchronized on this to match the locking around frameQueue in feedPreviewFrame.
     */
    public synchronized void clearFrames() {
        frameQueue.clear();
    }


    private void postCommand(final int msgNum, final Object msgObj) {
        // Every command goes through queueEvent, so commands run on the GL thread in the order
        // they were posted; glSurfaceView must already be set.
        glSurfaceView.queueEvent(new Runnable() {
            public void run() {
                dispatchCommand(msgNum, msgObj);
            }
        });
    }

    private void dispatchCommand(int i, Object obj) {
        switch (i) {
            case 1:
                applyCustomFilter((GpuImageFilter) obj);
                return;
            case 2:
                processNextFrame();
                return;
            case 3:
                releaseResources();
                return;
            case 4:
                applyRotation((Rotation) obj);
                return;
            case 5:
                requestRedraw();
                return;
            // Unknown command numbers are ignored.
            default:
                return;
        }
    }

    private void applyRotation(Rotation rotate) {
        if (rotate != null) {
            rotation = rotate;
        }
    }

    /**
     * The previous filter is freed on the GL thread, where its GL objects live.
     */
    private void applyCustomFilter(GpuImageFilter filter) {
        if (customFilter != null) {
            customFilter.recycle();
            customFilter.destroy();
        }
        customFilter = filter;
        if (faceDetector != null) {
            faceDetector.setListener(this);
        }
    }

    private void processNextFrame() {
        // Takes nothing while a converted frame waits, since the next conversion would overwrite
        // the shared rgbaBuffer.
        if (pendingFrame != null) {
            return;
        }

        Frame frame = null;
        synchronized (this) {
            if (frameQueue.size() > 0) {
                frame = frameQueue.remove(0);
            }
        }
        if (frame != null) {
            ByteBuffer cF = convertFrame(frame);
            // The YUV buffer goes back to the pool right after conversion; the frame now points at
            // rgbaBuffer.
            bufferPool.release(frame.data);
            frame.data = cF;
            pendingFrame = frame;
            if (!detect(frame)) {
                glSurfaceView.requestRender();
            }
        }
    }

    private void requestRedraw() {
        // With no pending frame the draw loop is restarted through command 2; otherwise the
        // pending frame is just rendered again.
        if (pendingFrame == null) {
            requestDraw();
        } else {
            glSurfaceView.requestRender();
        }
    }

    private void releaseResources() {
        if (outputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{outputTexture}, 0);
            outputTexture = -1;
        }
        releaseFramebuffers();
        if (customFilter != null) {
            customFilter.recycle();
            customFilter.destroy();
        }
        if (defaultFilter != null) {
            defaultFilter.recycle();
            defaultFilter.destroy();
        }
        // Queued frames are dropped, so drawing resumes only when a new frame is fed.
        clearFrames();
        if (fuPiLoaded) {
            FuPi.OnUnload();
        }
        pendingFrame = null;
        fuPiLoaded = false;
    }

    private void releaseFramebuffers() {
        // Each pair's texture and framebuffer are deleted; null makes nextFramebuffer create new
        // ones.
        if (framebufferPairs != null) {
            for (Pair<Integer, Integer> pair : framebufferPairs) {
                GLES20.glDeleteTextures(1, new int[]{pair.second}, 0);
                GLES20.glDeleteFramebuffers(1, new int[]{pair.first}, 0);
            }
            framebufferPairs = null;
        }
    }

    /**
     * Makes two framebuffer/texture pairs at the current view size and restarts alternation at
     * pair 0.
     */
    private void createFramebuffers() {
        releaseFramebuffers();
        int[] textures = new int[2];
        int[] framebuffers = new int[2];
        GLES20.glGenFramebuffers(2, framebuffers, 0);
        GLES20.glGenTextures(2, textures, 0);
        GLHelper.attachTexture(framebuffers[0], textures[0], viewWidth, viewHeight);
        GLHelper.attachTexture(framebuffers[1], textures[1], viewWidth, viewHeight);
        this.framebufferPairs = new Pair[2];
        this.framebufferPairs[0] = new Pair(framebuffers[0], textures[0]);
        this.framebufferPairs[1] = new Pair(framebuffers[1], textures[1]);
        this.pairIndex = 0;
    }

    private Pair<Integer, Integer> nextFramebuffer() {
        if (framebufferPairs == null) {
            createFramebuffers();
        }
        // Alternates pairs 0, 1, 0, 1 across calls.
        return framebufferPairs[(pairIndex++) % framebufferPairs.length];
    }

}
