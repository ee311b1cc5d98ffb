/*
 * Runs face, hand and related detection on camera frames through one process-wide instance, and
 * maps the latest result onto a caller's surface. Construction starts a "face_detect" thread whose
 * run() builds the CvlibManager, prepares a Looper and installs a WorkerHandler. detectFrame and
 * detectImage queue DetectRequest messages to that handler. processRequest shrinks each frame into
 * the shared yuvBuffer, runs doDetect and publishes lastResult and the sample size under the
 * instance lock, and fillResult and getFacePoints read that snapshot under the same lock and scale
 * it to surface coordinates. In video mode, before the worker is ready, frames go to a lazily
 * created "system-detect" thread that sets restartRequested, so processRequest runs the Android
 * face detector instead.
 */
package com.lm.face;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lemon.faceu.plugin.camera.detect.FaceDetectAdapter;
import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.data.FrameData;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceDetector;
import com.lm.camerabase.detect.MaskImage;
import com.lm.camerabase.detect.PortraitProcessor;
import com.lm.camerabase.event.Event;
import com.lm.camerabase.event.EventDispatcher;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.frame.Nv21Frame;
import com.lm.camerabase.utils.ImageConverter;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.TimeCounter;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTFaceInfoExtra;
import com.lm.cvlib.common.TTHand;
import com.lm.cvlib.common.TTPoint;
import com.lm.cvlib.common.TTRect;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Implements Runnable so that the instance itself is the body of the detect thread started in
 * init.
 */
public class CvFaceDetector implements FaceDetector, Runnable {

    /**
     * Runs run(). Its Looper carries every message sent to workerHandler.
     */
    private Thread detectThread;

    private ImageConverter imageConverter;
    private CvlibManager cvlibManager;
    /**
     * -1 never matches a real frame size, so the first processRequest always computes the sample
     * size in updatePreviewSize.
     */
    private int previewWidth = -1;
    private int previewHeight = -1;
    private int previewRotation = 0;

    /**
     * Size of the downsampled image that the converters write and doDetect reads. It stays -1
     * until the first frame sets it, and updatePreviewSize keeps it even.
     */
    private int sampleWidth = -1;
    private int sampleHeight = -1;
    // worker handler & its initial state variables
    Handler workerHandler;

    /**
     * Guards workerReady and the publication of workerHandler between run() and callers on other
     * threads. run() clears both under it at teardown, so a send made while holding it cannot race
     * that teardown.
     */
    private final Object startLock = new Object();
    private boolean workerReady = false;
    /**
     * Set for the whole of processRequest. detectFrame drops new frames while it is set.
     */
    private boolean detecting = false;
    private boolean initialized = false;
    private boolean exiting = false;

    /**
     * Config last applied by applyConfig. Its flags also steer processRequest and fillResult. It
     * starts as a default Config, so the first applyConfig pushes only the fields that differ from
     * those defaults.
     */
    private FaceDetector.Config currentConfig = new FaceDetector.Config();
    private volatile boolean waitingFace = false;
    private static FaceDetectAdapter adapter;
    /**
     * Cap on the faces copied into results. While it is 0, fillResult and getFacePoints report no
     * cvlib faces.
     */
    private int maxFaceCount = 0;
    /**
     * Holds a config change made before the worker handler existed. run() sends it as soon as that
     * handler is created.
     */
    private volatile Message createMessage = null;
    private AndroidFaceDetector androidFaceDetector;

    /**
     * Lazy holder. The instance, and with it the detect thread, are created on the first
     * getInstance call, with the thread safety of class initialization.
     */
    private static class InstanceHolder {
        private static final CvFaceDetector sInstance = new CvFaceDetector();
    }

    public static CvFaceDetector getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Private, so getInstance is the only way to reach the detector. init starts the worker
     * thread, which becomes ready later on its own.
     */
    private CvFaceDetector() {
        init();
    }

    /**
     * Sample image at four bytes per pixel. The converters write it, and doDetect, the Android
     * detector and the portrait processor read it. It is reallocated only when the sample size
     * changes.
     */
    private ByteBuffer yuvBuffer;
    /**
     * Copy of the sample image taken when results are published, if keepSampleImage is on.
     * fillResult can then hand out pixels that match lastResult even after yuvBuffer is
     * overwritten by the next frame.
     */
    private ByteBuffer cachedBuffer = null;
    private Object cachedObject = null;
    /**
     * Sample size of the frame behind lastResult. fillResult reads these under the lock instead of
     * sampleWidth and sampleHeight, which the worker may already have changed for the next frame.
     */
    private int srcWidth = 0;
    private int srcHeight = 0;

    /**
     * Static and set through setPortraitProcessor. run() destroys it and clears it when the detect
     * thread exits.
     */
    private static PortraitProcessor portraitProcessor;

    //初始化方法
    private void init() {
        if (workerHandler != null) {
            throw new RuntimeException("Face detector already initialized!");
        }

        imageConverter = new ImageConverter();

        // Routes cvlib logging into the app logger. Debug messages go to the error level.
        CvlibManager.setLogger(new CvlibManager.ICvlibLog() {
            @Override
            public void i(String tag, String msg) {
                Logger.i(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Logger.e(tag, msg);
            }

            @Override
            public void e(String tag, String msg, Throwable tr) {
                Logger.e(tag, msg, tr);
            }

            @Override
            public void d(String tag, String msg) {
                Logger.e(tag, msg);
            }
        });

        // Used by processRequest only for requests taken while restartRequested is set.
        androidFaceDetector = new AndroidFaceDetector(1); //创建android本地识别

        initialized = true;
        exiting = false;

        //启动识别线程
        detectThread = new Thread(this, "face_detect");
        // The thread starts on its own schedule. Until run() sets workerReady, detectFrame and
        // detectImage return false, or detectFrame diverts the frame to postDetect.
        detectThread.start();
    }

    /**
     * Holds the listener weakly, so the caller must keep its own reference or results stop being
     * delivered.
     */
    @Override
    public void setListener(FaceDetector.DetectListener detectListener) {
        listener = new WeakReference<>(detectListener);
    }

    // handler of the "system-detect" thread
    private Handler detectHandler;
    /**
     * A null value makes fillResult report no cvlib faces or hands, and makes getFacePoints fall
     * back to the Android faces.
     */
    private TTDetectResult lastResult;//最后一张识别的结果

    @Override
    public void release() {


        // When a system-detect thread exists, the clearing is posted to it, so it runs after any
        // detection already queued there. Otherwise lastResult is dropped here directly.
        if (detectHandler != null) {
           // Checked again under createLock because setVideoMode can null detectHandler
           // concurrently.
           synchronized (createLock) {
               if (detectHandler != null) {
                   detectHandler.obtainMessage(MSG_RELEASE).sendToTarget();
               }
           }
        } else {
            lastResult = null;
        }


        // While the posted clear is still pending, zeroing the counts on the current result makes
        // fillResult report no faces, no hands and no handle right away.
        synchronized (this) {
            if (lastResult != null) {
                lastResult.faceCount = 0;
                lastResult.handCount = 0;
                lastResult.cvResultHandle = 0;
            }
        }
    }

    /**
     * Forgets the last result, the Android faces and the face-direction history, so fillResult and
     * getFacePoints report only what later detections find.
     */
    @Override
    public void reset() {
        synchronized (this) {
            lastResult = null;
            androidFaces = null;
        }
        // With the direction history cleared, the next detection uses the direction mapped from
        // the device again.
        lastFaceDirection = -1;
        prevFaceDirection = -1;
    }

    @Override
    public void setWaitingFace(boolean waiting) {
        waitingFace = waiting;
    }

    @Override
    public void setMaxFaces(int count) {

        // A count of 0 becomes 1, so face reporting cannot be switched off this way. Negative
        // values pass through unchanged.
        if (count == 0) {
            count = 1;
        }

        // Once the worker exists, the change goes through its queue and takes effect between
        // detections. Before that it is stored directly.
        if (workerHandler != null) {
            workerHandler.sendMessage(Message.obtain(workerHandler, MSG_MAX_FACE_CHANGE, count, 0));
        } else {
            maxFaceCount = count;
        }
    }

    @Override
    public void setConfig(FaceDetector.Config config) {
        if (workerHandler != null) {
            // Only the newest pending config change stays queued.
            workerHandler.removeMessages(MSG_CONFIG_CHANGE);
            workerHandler.sendMessage(Message.obtain(workerHandler, MSG_CONFIG_CHANGE, 0, 0, config.copy()));
        } else {
            // With no handler yet, this message has no target. run() later delivers it with
            // sendMessage on the new handler.
            createMessage = Message.obtain(workerHandler, MSG_CONFIG_CHANGE, 0, 0, config.copy());
        }
    }

    @Override
    public boolean detectFrame(final Frame frame, final Rotation frameFormat, final int direction) {

        // Before the worker is ready, video frames go to the system-detect thread. The method
        // still returns false although the frame was queued there.
        if ((!workerReady) && videoMode) {
            postDetect(frame, frameFormat, direction);
            return false;
        } else {
            // Checked again under startLock because the unlocked read above can see a stale value.
            synchronized (startLock) {
                if (!workerReady) {
                    return false;
                }
            }

            // 当线程有任务执行时，不执行
            if (detecting || restartRequested) {
                // Frames that arrive during a detection are dropped but still reported as
                // accepted.
                return true;
            }

            CvFaceDetector.DetectRequest request = new CvFaceDetector.DetectRequest();
            request.frameFormat = frameFormat;
            request.frame = frame;
            request.direction = direction;

            // Removes the previous frame if it is still queued, so at most one frame from this
            // method waits and stale frames are skipped. The removal matches by object, so queued
            // detectImage requests are kept.
            if (pendingFrameRequest != null) {
                workerHandler.removeMessages(MSG_DETECT, pendingFrameRequest);//删除消息
            }
            pendingFrameRequest = request;
            workerHandler.sendMessage(Message.obtain(workerHandler, MSG_DETECT, 0, 0, request));
        }
        return true;
    }

    /**
     * Queues a still image behind any pending frame, even while a detection runs, so its own
     * detection follows and reports to the listener. False before the worker is ready.
     */
    @Override
    public boolean detectImage(Frame frame, Rotation frameFormat, int direction) {
        synchronized (startLock) {
            if (!workerReady) {
                return false;
            }
            CvFaceDetector.DetectRequest request = new CvFaceDetector.DetectRequest();
            request.frameFormat = frameFormat;
            request.frame = frame;
            request.direction = direction;
            workerHandler.sendMessage(Message.obtain(workerHandler, MSG_DETECT, 0, 0, request));
        }
        return true;
    }

    /**
     * Copies the snapshot under the lock, then maps sample coordinates onto the surface with an
     * aspect-fill scale: the image is scaled to cover the surface and the overflow is split evenly
     * as padding. Returns the number of faces written, capped by maxFaceCount.
     */
    @Override
    public int fillResult(FaceDetectResult detectResult, int surfaceWidth, int surfaceHeight) {
        TTDetectResult result;
        int srcW, srcH;
        Object portraitCache;
        synchronized (this) {
            result = lastResult;
            srcW = srcWidth;
            srcH = srcHeight;
            detectResult.imageWidth = srcWidth;
            detectResult.imageHeight = srcHeight;
            portraitCache = cachedObject;
            // Sample pixels are copied out only when keepSampleImage is on. The destination is a
            // direct buffer that is reused when its capacity matches.
            if (currentConfig.keepSampleImage && cachedBuffer != null) {
                if (detectResult.imageBuffer == null ||
                        detectResult.imageBuffer.capacity() != cachedBuffer.capacity()) {
                    detectResult.imageBuffer = ByteBuffer.allocateDirect(cachedBuffer.capacity());
                }
                detectResult.imageBuffer.clear();
                cachedBuffer.position(0);
                detectResult.imageBuffer.put(cachedBuffer);
                detectResult.imageWidth = srcWidth;
                detectResult.imageHeight = srcHeight;
                detectResult.imageBuffer.position(0);
            } else if (detectResult.imageBuffer != null && detectResult.imageBuffer.capacity() > 0) {
                detectResult.imageBuffer.position(detectResult.imageBuffer.capacity());//将pos(position)位置，放到尾部。此时pos和lim位置实际上相同
            }
        }
        // The background mask is handed over at its fixed size, with the sample size recorded as
        // its source size so the caller can scale it.
        if (currentConfig.enablePortrait && result != null && result.hasCvBgMask &&
                result.cvBagMask != null) {
            MaskImage maskObj = new MaskImage();
            maskObj.imageData = result.cvBagMask;
            maskObj.width = TTDetectResult.BgMask_W;
            maskObj.height = TTDetectResult.BgMsk_H;
            maskObj.sourceHeight = sampleHeight;
            maskObj.sourceWidth = sampleWidth;
            maskObj.mirrored = false;
            detectResult.bgMask = maskObj;
        } else {
            detectResult.bgMask.reset();
        }

        // The portrait result is rescaled from sample size to surface size by the portrait
        // processor before it is handed over. This runs outside the lock.
        if (portraitCache != null) {
            portraitProcessor.scaleResult(portraitCache, sampleWidth, sampleHeight, surfaceWidth, surfaceHeight);
            detectResult.portraitResult = portraitCache;
        }

        // Example: a 240x320 sample on a 1080x1920 surface has ratios 0.75 and 0.5625, so the
        // width grows to 0.75*1920 = 1440 and paddingW = (1440-1080)/2 = 180. Each x is then
        // mapped as x/240*1440-180. Before any detection, srcW and srcH are 0, so the ratio is
        // NaN, both tests fail and no padding is applied.
        int rltWidth = surfaceWidth, rltHeight = surfaceHeight;
        int paddingW = 0, paddingH = 0;
        float srcRatio = (float) srcW / srcH;
        float surfaceRatio = (float) surfaceWidth / surfaceHeight;
        if (srcRatio > surfaceRatio) {
            rltWidth = (int) (srcRatio * rltHeight);
            paddingW = (rltWidth - surfaceWidth) / 2;
        } else if (srcRatio < surfaceRatio) {
            rltHeight = (int) (rltWidth / srcRatio);
            paddingH = (rltHeight - surfaceHeight) / 2;
        }

        //把人脸信息赋值给FaceDetectResult
        int faceSize = fillFaceResult(detectResult, result, srcW, srcH, rltWidth, rltHeight, paddingW, paddingH);
        detectResult.faceCount = faceSize;
        // The face action comes from the first face only.
        if (detectResult.faceCount > 0) {
            detectResult.faceAction = result.faceInfoBases[0].getSensetimeDefAction();
        }

        // The count returned by fillHandResult replaces the handCount that fillFaceResult wrote.
        detectResult.handCount = fillHandResult(detectResult, result, srcW, srcH, rltWidth, rltHeight, paddingW, paddingH);
        if (detectResult.handCount > 0) {
            detectResult.handAction = result.hands[0].getSensetimeDefAction();
        }

        if (result != null) {
            detectResult.cvResultHandle = result.cvResultHandle;
        }
        return detectResult.faceCount <= 0 ? 0 : faceSize;
    }

    //program variable used when run detect thread based on handler
    private static final int MSG_DETECT = 0;
    private static final int MSG_RELEASE = 1;
    private static final int MSG_MAX_FACE_CHANGE = 2;
    private static final int MSG_CONFIG_CHANGE = 4;

    /**
     * One frame to detect, together with the rotation it was handed in with and the device
     * direction that is later passed to mapDirection.
     */
    static class DetectRequest {
        Rotation frameFormat;
        Frame frame;
        int direction;
    }

    /**
     * Set by the system-detect thread before it runs processRequest. While it is set, detectFrame
     * drops frames and any processRequest takes the Android detector path.
     */
    private volatile boolean restartRequested = false;
    /**
     * Last frame request sent by detectFrame, kept so that the next one can remove it from the
     * queue if it has not run yet.
     */
    private CvFaceDetector.DetectRequest pendingFrameRequest;
    /**
     * Face count of the previous cvlib detection. faceCountListener hears only changes, and since
     * this starts at 0 the first notice comes with the first frame that has faces.
     */
    private int lastFaceCount;
    /**
     * Face direction of the latest and of the previous detection, -1 when no face was found. When
     * both hold the same value, processRequest reuses that direction.
     */
    private int lastFaceDirection = -1;
    private int prevFaceDirection = -1;
    private FaceDetector.FaceCountListener faceCountListener;//人脸数量监听

    /**
     * Creates the system-detect thread on first use and keeps at most one request queued on it.
     * Each request there runs through the Android detector.
     */
    private void postDetect(final Frame frame, final Rotation frameFormat, final int direction) {
        CvFaceDetector.DetectRequest request = new CvFaceDetector.DetectRequest();
        request.frame = frame;
        request.frameFormat = frameFormat;
        request.direction = direction;
        synchronized (createLock) {
            if (detectHandler == null) {
                HandlerThread handlerThread = new HandlerThread("system-detect");
                handlerThread.start();
                detectHandler = new CvFaceDetector.DetectHandler(handlerThread.getLooper(), this);
            }
            // Only the newest request stays queued.
            detectHandler.removeMessages(MSG_DETECT);
            detectHandler.obtainMessage(MSG_DETECT, request).sendToTarget();
        }
    }

    /**
     * Runs on the system-detect thread and holds the detector weakly, so a queued message does not
     * keep it alive.
     */
    private static class DetectHandler extends Handler {
        private WeakReference<CvFaceDetector> detectorRef;

        public DetectHandler(Looper looper, CvFaceDetector faceDetector) {
            super(looper);
            this.detectorRef = new WeakReference<>(faceDetector);
        }

        @Override
        public void handleMessage(Message msg) {
            CvFaceDetector detector = detectorRef.get();
            if (detector != null) {
                switch (msg.what) {
                    case MSG_DETECT:
                        // route this request to the Android FaceDetector
                        detector.restartRequested = true;
                        detector.processRequest((CvFaceDetector.DetectRequest) msg.obj);
                        break;
                    case MSG_RELEASE:
                        // Clearing on this thread means the release takes effect after any
                        // detection queued before it.
                        detector.lastResult = null;
                        detector.androidFaces = null;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writes up to min(maxFaceCount, faceCount) faces into the entries already present in
     * detectResult.faces, which must hold that many. Points are mapped as
     * value/crop*surface-padding. Rects use integer arithmetic, multiplying before dividing to
     * keep precision. Returns 0 when the result is missing or its resultCode is not 0.
     */
    private int fillFaceResult(FaceDetectResult detectResult, TTDetectResult result,
                               int cropWidth,
                               int cropHeight,
                               int surfaceWidth,
                               int surfaceHeight,
                               int paddingWidth,
                               int paddingHeight) {
        int faceCount = 0;

        if (result != null && result.resultCode == 0) {
            detectResult.handCount = result.faceCount;
            com.lm.cvlib.common.TTFaceInfoBase[] faces = result.faceInfoBases;
            if (result.faceCount == 0) {
                detectResult.hasFaceExtra = false;
            } else {
                detectResult.hasFaceExtra = !(result.faceExtraCount == 0);

                //取最大人脸数与检测到的人脸数中较小的值
                faceCount = Math.min(maxFaceCount, result.faceCount);

                for (int i = 0; i < faceCount; ++i) {
                    TTPoint[] srcPoints = faces[i].points_array;
                    PointF[] dstPoints = detectResult.faces[i].getPoints();
                    int length = Math.min(srcPoints.length, dstPoints.length);
                    TTFaceInfoExtra faceExtra = result.faceInfoExtras[i];
                    TTFaceInfoBase faceBase = result.faceInfoBases[i];
                    int idx;

                    // Extra landmark points are filled only for faces with a non-null extra entry
                    // within faceExtraCount. The fixed counts 13, 22 and 64 require both the
                    // source and the destination arrays to hold at least that many points.
                    if (!(faceExtra == null || i >= result.faceExtraCount)) {
                        PointF[] leftEyebrowPointsTtPoint = detectResult.faces[i].eyebrowLeftPoints;
                        PointF[] rightEyebrowPointsTtPoint = detectResult.faces[i].eyebrowRightPoints;
                        PointF[] leftEyePointsTtPoint = detectResult.faces[i].eyeLeftPoints;
                        PointF[] rightEyePointsTtPoint = detectResult.faces[i].eyeRightPoints;
                        PointF[] lipPointsTtPoint = detectResult.faces[i].lipPoints;

                        TTPoint[] leftEyebrowPoints = faceExtra.eyebrowLeft;
                        TTPoint[] rightEyebrowPoints = faceExtra.eyebrowRight;
                        TTPoint[] leftEyePoints = faceExtra.eyeLeft;
                        TTPoint[] rightEyePoints = faceExtra.eyeRight;
                        TTPoint[] lipPoints = faceExtra.lips;

                        for (idx = 0; idx < 13; ++idx) {
                            leftEyebrowPointsTtPoint[idx].x = leftEyebrowPoints[idx].x / cropWidth * surfaceWidth - paddingWidth;
                            leftEyebrowPointsTtPoint[idx].y = leftEyebrowPoints[idx].y / cropHeight * surfaceHeight - paddingHeight;

                            rightEyebrowPointsTtPoint[idx].x = rightEyebrowPoints[idx].x / cropWidth * surfaceWidth - paddingWidth;
                            rightEyebrowPointsTtPoint[idx].y = rightEyebrowPoints[idx].y / cropHeight * surfaceHeight - paddingHeight;
                        }

                        for (idx = 0; idx < 22; ++idx) {
                            leftEyePointsTtPoint[idx].x = leftEyePoints[idx].x / cropWidth * surfaceWidth - paddingWidth;
                            leftEyePointsTtPoint[idx].y = leftEyePoints[idx].y / cropHeight * surfaceHeight - paddingHeight;

                            rightEyePointsTtPoint[idx].x = rightEyePoints[idx].x / cropWidth * surfaceWidth - paddingWidth;
                            rightEyePointsTtPoint[idx].y = rightEyePoints[idx].y / cropHeight * surfaceHeight - paddingHeight;
                        }

                        for (idx = 0; idx < 64; ++idx) {
                            lipPointsTtPoint[idx].x = lipPoints[idx].x / cropWidth * surfaceWidth - paddingWidth;
                            lipPointsTtPoint[idx].y = lipPoints[idx].y / cropHeight * surfaceHeight - paddingHeight;
                        }
                    }

                    // Only as many main points as both arrays hold are copied, so a shorter array
                    // on either side cannot overflow.
                    for (idx = 0; idx < length; ++idx) {
                        dstPoints[idx].x = srcPoints[idx].x / cropWidth * surfaceWidth - paddingWidth;
                        dstPoints[idx].y = srcPoints[idx].y / cropHeight * surfaceHeight - paddingHeight;
                    }


                    detectResult.faces[i].onPointsChanged();
                    detectResult.faces[i].setId(faceBase.ID);
                    detectResult.faces[i].setAngles(faceBase.yaw, faceBase.pitch, faceBase.roll);
                    detectResult.faces[i].setEyeDistance(faceBase.eye_dist);
                    TTRect rect = faceBase.rect;
                    // Example: left 60 on a 240-wide sample, a scaled width of 1440 and padding
                    // 180 give 60*1440/240-180 = 180. The first face's rect is also stored as
                    // faceRect.
                    if (rect != null) {
                        int l = rect.left * surfaceWidth / cropWidth - paddingWidth;
                        int t = rect.top * surfaceHeight / cropHeight - paddingHeight;
                        int r = rect.right * surfaceWidth / cropWidth - paddingWidth;
                        int b = rect.bottom * surfaceHeight / cropHeight - paddingHeight;
                        detectResult.faces[i].setRect(l, t, r, b);
                        if (i == 0) {
                            detectResult.faceRect.set(l, t, r, b);
                        }
                    }
                }
            }
        } else {
            detectResult.hasFaceExtra = false;
            detectResult.handCount = 0;
        }

        return faceCount;
    }
    //图像的手特征进行处理
    private int fillHandResult(FaceDetectResult detectResult, TTDetectResult result, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int paddingWidth, int paddingHeight) {
        int handCount = 0;
        if (result != null && result.resultCode == 0 && result.handCount > 0) {
            TTHand[] hand = result.hands;
            handCount = Math.min(5, result.handCount);
            for (int i = 0; i < handCount; i++) {
                Rect handRect = detectResult.hands[i].rect;
                TTRect rect = hand[i].rect;
                handRect.top = rect.top * dstHeight / srcHeight - paddingHeight;
                handRect.bottom = rect.bottom * dstHeight / srcHeight - paddingHeight;
                handRect.left = rect.left * dstWidth / srcWidth - paddingWidth;
                handRect.right = rect.right * dstWidth / srcWidth - paddingWidth;
            }
        } else {
            detectResult.handAction = 0;
            detectResult.handCount = 0;
        }

        return handCount;
    }

    //callback for the detection result
    WeakReference<FaceDetector.DetectListener> listener;

    /**
     * Returns one point per face in surface coordinates: from cvlib rects when the cvlib result
     * has faces, otherwise from the Android faces, otherwise null. Unlike fillResult, it scales
     * with the current sampleWidth and sampleHeight rather than the published snapshot.
     */
    @Override
    public PointF[] getFacePoints(int surfaceWidth, int surfaceHeight) {
        TTDetectResult result;
        synchronized (this) {
            result = lastResult;
        }
        final int faceCount;
        if (result != null && result.resultCode == 0) {
            faceCount = result.faceCount;
        } else {
            faceCount = 0;
        }
        int extractedFaces = Math.min(maxFaceCount, faceCount);
        int srcWidth = sampleWidth, srcHeight = sampleHeight;
        int rltWidth = surfaceWidth, rltHeight = surfaceHeight;
        int paddingW = 0, paddingH = 0;
        float srcRatio = (float) srcWidth / srcHeight;
        float surfaceRatio = (float) surfaceWidth / surfaceHeight;
        if (srcRatio > surfaceRatio) {
            rltWidth = (int) (srcRatio * rltHeight);
            paddingW = (rltWidth - surfaceWidth) / 2;
        } else if (srcRatio < surfaceRatio) {
            rltHeight = (int) (rltWidth / srcRatio);
            paddingH = (rltHeight - surfaceHeight) / 2;
        }
        if (extractedFaces > 0) {
            ArrayList<PointF> pList = new ArrayList<>(extractedFaces);
            // use cvlib result
            for (int i = 0; i < extractedFaces; i++) {
                TTFaceInfoBase info = result.faceInfoBases[i];
                // A null entry ends the list early, so fewer points than faces may be returned.
                if (info == null) {
                    break;
                }
                TTRect rect = info.rect;
                if (rect != null) {
                    float rectLeft = (rect.left * 1f / srcWidth * rltWidth) - paddingW;
                    float rectTop = (rect.top * 1f / srcHeight * rltHeight) - paddingH;
                    float rectRight = (rect.right * 1f / srcWidth * rltWidth) - paddingW;
                    float rectBottom = (rect.bottom * 1f / srcHeight * rltHeight) - paddingH;
                    // The y sum is divided by 2.3 rather than 2. For example, top 100 and bottom
                    // 300 give 400/2.3 ≈ 173.9 instead of 200.
                    pList.add(new PointF((rectLeft + rectRight) / 2, (rectBottom + rectTop) / 2.3f));
                }
            }
            return pList.toArray(new PointF[pList.size()]);
        } else if (androidFaces != null) {
            //使用 Android Native
            PointF[] centers = new PointF[androidFaces.length];
            for (int i = 0; i < androidFaces.length; i++) {
                centers[i] = new PointF();
                androidFaces[i].getMidPoint(centers[i]);
                centers[i].x = (centers[i].x / srcWidth * rltWidth) - paddingW;
                centers[i].y = (centers[i].y / srcHeight * rltHeight) - paddingH;
            }
            // The Android faces are consumed, so a second call before a new Android detection
            // returns null unless cvlib has faces.
            androidFaces = null;
            return centers;
        } else {
            return null;
        }
    }

    /**
     * Written by the Android path of processRequest, cleared by reset and release, and consumed by
     * getFacePoints.
     */
    private android.media.FaceDetector.Face[] androidFaces;

    /**
     * Guards the creation and teardown of detectHandler across postDetect, release and
     * setVideoMode.
     */
    private final Object createLock = new Object();

    private boolean videoMode = false;

    /**
     * Leaving video mode quits the system-detect looper and drops its handler. If video mode
     * returns while the worker is still not ready, postDetect creates a fresh thread.
     */
    @Override
    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
        if (!videoMode && detectHandler != null) {
            synchronized (createLock) {
                if (detectHandler != null) {
                    Looper looper = detectHandler.getLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    detectHandler = null;
                }
            }
        }
    }

    /**
     * Called on the thread that runs processRequest, and only when the cvlib face count changes.
     */
    public void setFaceCountListener(FaceDetector.FaceCountListener countListener) {
        this.faceCountListener = countListener;
    }

    //program variables used when processing detect request
    private long lastTimestamp = 0l;

    /**
     * Body of the detect thread. It creates the CvlibManager on this thread, publishes the handler
     * under startLock, and loops until a MSG_RELEASE quits the looper. After the loop it clears
     * the ready state under the same lock and destroys cvlib and the static portrait processor.
     * cvlib exists before workerReady is set, so a queued createMessage reaches applyConfig with a
     * manager in place.
     */
    @Override
    public void run() {
        //创建CvlibManager
        cvlibManager = new CvlibManager.Builder()
                .context(AppContextHolder.getContext())
                .detectVideo()
                .detectFace()
                .create();

        Looper.prepare();

        boolean bExiting;
        synchronized (startLock) {
            bExiting = exiting;
            if (!exiting) {
                workerHandler = new CvFaceDetector.WorkerHandler(this);
                // A config set earlier is queued first, ahead of any detect request.
                if (createMessage != null) {
                    workerHandler.sendMessage(createMessage);
                }
                workerReady = true;
                startLock.notify();
            }
        }

        if (!bExiting) {
            Looper.loop();
        }

        Logger.d("FuCvDetector", "Detect thread exiting");

        // do release here
        synchronized (startLock) {
            detecting = false;
            workerReady = false;
            workerHandler = null;
        }

        if (cvlibManager != null) {
            cvlibManager.destroy();
            cvlibManager = null;
        }

        if (portraitProcessor != null) {
            portraitProcessor.destroy();
            portraitProcessor = null;
        }
    }

    /**
     * detectTimer spans acquiring and converting the frame. convertTimer spans the cvlib detection
     * and the portrait step.
     */
    private TimeCounter detectTimer = new TimeCounter("detect_time");
    private TimeCounter convertTimer = new TimeCounter("yuv2Rgba_time");


    /**
     * Bound to the looper of the thread that constructs it, which is the detect thread after
     * Looper.prepare. Holds the detector weakly.
     */
    static class WorkerHandler extends Handler {
        WeakReference<CvFaceDetector> detectorRef;

        public WorkerHandler(CvFaceDetector detector) {
            detectorRef = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(Message msg) {
            CvFaceDetector detector = detectorRef.get();
            if (detector != null) {
                switch (msg.what) {
                    case MSG_DETECT:
                        detector.processRequest((CvFaceDetector.DetectRequest) msg.obj);
                        break;
                    case MSG_RELEASE:
                        // Quitting ends Looper.loop in run(), which then tears down cvlib.
                        // Messages still queued are not handled.
                        detector.onDetectThreadQuit();
                        getLooper().quit();
                        break;
                    case MSG_MAX_FACE_CHANGE:
                        detector.setMaxFaceCount(msg.arg1);
                        break;
                    case MSG_CONFIG_CHANGE:
                        detector.applyConfig((FaceDetector.Config) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs on whichever handler thread delivered the request. It acquires the frame data, converts
     * it into yuvBuffer at sample size and releases the frame, then runs either the Android
     * detector or cvlib. Events 16 and 29 bracket the work; the second carries the face count, the
     * copy time and the detection time in milliseconds.
     */
    void processRequest(CvFaceDetector.DetectRequest request) {
        Object portrait = null;
        EventDispatcher.getInstance().post(Event.create(16));

        detecting = true;
        long requestTime = System.currentTimeMillis();
        detectTimer.start();


        FrameData faceFrame = request.frame.acquireData();
        // An invalid frame is released and skipped, with no listener callback and no change to the
        // last result.
        if (!request.frame.isValid()) {
            request.frame.release();
            detecting = false;
            return;
        }
        ByteBuffer fBuffer = faceFrame.buffer;
        int w = faceFrame.width;
        int h = faceFrame.height;
        int previewRotate = faceFrame.rotation % 360;
        Rotation rotation = request.frameFormat;

        // The sample size is updated before the buffer is sized and filled, so all three agree for
        // this frame.
        updatePreviewSize(w, h, rotation);
        int fmt = faceFrame.format;
        allocateBuffer(fmt);
        if (request.frame instanceof Nv21Frame) {
            convertNv21(fBuffer, fmt, previewRotate, faceFrame.mirror);
            ((Nv21Frame) request.frame).converted = true;
        } else {
            convertRgba(fBuffer, fmt, request.frameFormat);
        }
        // The frame is released right after conversion. From here on only yuvBuffer is used.
        request.frame.release();
        int copyTime = (int) (System.currentTimeMillis() - requestTime);
        detectTimer.end();

        FaceDetector.DetectListener listenerStrongRef = null;
        if (listener != null) {
            listenerStrongRef = listener.get();
        }
        //restartRequested 用于人脸检测使用Android 自带的FaceDetector
        if (restartRequested) {
            // The Android path clears lastResult, so fillResult and getFacePoints report no cvlib
            // faces for this frame.
            lastResult = null;
            androidFaces = androidFaceDetector.detect(yuvBuffer, sampleWidth, sampleHeight);
            detecting = false;
            if (listenerStrongRef != null) {
                lastFaceDirection = -1;
                listenerStrongRef.onDetectResult(false);
            }
            // Cleared here, so detectFrame accepts the next frame again.
            restartRequested = false;
            return;
        }

        // Without cvlib, each request ends with a no-face callback.
        if (cvlibManager == null) {
            detecting = false;
            if (listenerStrongRef != null) {
                lastFaceDirection = -1;
                listenerStrongRef.onDetectResult(false);
            }
            return;
        }

        long startTime = System.currentTimeMillis();
        convertTimer.start();
        yuvBuffer.position(0);
        // Example: device direction 0 maps to face direction 3. If the last two detections both
        // reported direction 2, then 2 is used instead of the mapped value.
        CvFaceDetector.DirectionInfo info = mapDirection(request.direction);
        // reuse the last face direction when it was stable over two frames
        int detectDir = (prevFaceDirection == lastFaceDirection) && (lastFaceDirection != -1) ? lastFaceDirection : info.faceDirection;

        //开始进行人脸检测
        TTDetectResult result = cvlibManager.doDetect(yuvBuffer.array(), 0, detectDir, sampleWidth, sampleHeight);
        // The history advances only when a face is found. A frame without faces resets both
        // entries, so the next frame falls back to the device direction.
        if (result.faceCount > 0 && result.faceInfoBases.length > 0) {
            prevFaceDirection = lastFaceDirection;
            lastFaceDirection = result.faceInfoBases[0].faceDirection;
        } else {
            lastFaceDirection = -1;
            prevFaceDirection = -1;
        }
        // Portrait processing reads the same sample image that cvlib just used.
        if (currentConfig.enablePortraitProcess && portraitProcessor != null) {
            portrait = portraitProcessor.process(yuvBuffer.array(), sampleWidth, sampleHeight);
        }

        int detectTime = (int) (System.currentTimeMillis() - startTime);
        convertTimer.end();

        // Results are published under this lock. fillResult and getFacePoints read the same
        // fields under it.
        synchronized (this) {
            //将获取的人脸信息进行缓存
            lastResult = result;
            srcWidth = sampleWidth;
            srcHeight = sampleHeight;
            // The copy is made while the lock is held, so fillResult always pairs lastResult with
            // the pixels that produced it.
            if (currentConfig.keepSampleImage) {
                if (cachedBuffer == null ||
                        cachedBuffer.capacity() != yuvBuffer.capacity()) {
                    cachedBuffer = ByteBuffer.allocateDirect(yuvBuffer.capacity());
                }
                yuvBuffer.position(0);
                cachedBuffer.clear();
                cachedBuffer.put(yuvBuffer);
            }
            // Replaced on every detection, becoming null when portrait processing is off.
            cachedObject = portrait;
        }
        detecting = false;

        // The listener learns only whether any face was found. It is called outside the lock, on
        // this detection thread.
        boolean lastTime = result.faceCount > 0;

        if (listenerStrongRef != null) {
            listenerStrongRef.onDetectResult(lastTime);
        }

        if (result.faceCount != lastFaceCount) {
            lastFaceCount = result.faceCount;
            if (faceCountListener != null) {
                faceCountListener.onFaceCountChanged(lastFaceCount);
            }
        }
        EventDispatcher.getInstance()
                .post(Event.createWithArgs(29, new int[]{result.faceCount, copyTime, detectTime}));

    }

    @Override
    public void setMaxFaceCount(int count) {
        // Runs on the worker thread through MSG_MAX_FACE_CHANGE, or directly when called by
        // others.
        if (count != maxFaceCount) {
            maxFaceCount = count;
            Logger.i("FuCvDetector", "switch max face: " + count);
        }
    }

    /**
     * Pushes to cvlib only the fields that differ from currentConfig, commits both edit objects,
     * then makes the new config current. Without a CvlibManager the call does nothing and
     * currentConfig keeps its old values, so the next call compares against those.
     */
    void applyConfig(FaceDetector.Config config) {
        //执行算法能力及接口
        if (cvlibManager != null) {
            CvlibManager.Ability ability = cvlibManager.editAbility();
            CvlibManager.Track track = cvlibManager.editTrack();

            if (currentConfig.enableFaceExtra != config.enableFaceExtra) {
                track.setEnableFaceExtra(config.enableFaceExtra);
            }

            if (currentConfig.enableIris != config.enableIris) {
                track.setEnableIris(config.enableIris);
            }

            if (currentConfig.enablePortrait != config.enablePortrait) {
                ability.setEnableTtPortrait(config.enablePortrait);
            }

            if (currentConfig.enableHair != config.enableHair) {
                ability.setEnableTtHair(config.enableHair);
            }

            // Gesture toggles follow bits of detectFlags, but they are reapplied only when
            // enableHand changes. A change to detectFlags alone does not reach cvlib.
            if (currentConfig.enableHand != config.enableHand) {
                ability.setEnableHand(config.enableHand);
                track.setEnableHand(config.enableHand);
                track.setEnableHandCongretulate(config.enableHand && ((config.detectFlags & 0x20000) > 0));
                track.setEnableHandFingerheart(config.enableHand && ((config.detectFlags & 0x40000) > 0));
                track.setEnableHandGood(config.enableHand && ((config.detectFlags & 0x800) > 0));
                track.setEnableHandHoldUp(config.enableHand && ((config.detectFlags & 0x8000) > 0));
                track.setEnableHandLove(config.enableHand && ((config.detectFlags & 0x4000) > 0));
                track.setEnableHandPalm(config.enableHand && ((config.detectFlags & 0x1000) > 0));
            }
            if (currentConfig.enableHandKeyPoint != config.enableHandKeyPoint) {
                track.setEnableHandKeyPoint(config.enableHandKeyPoint);
            }
            if (currentConfig.enableFaceAttribute != config.enableFaceAttribute) {
                ability.setEnableFaceAttribute(config.enableFaceAttribute);
            }

            if (currentConfig.enableSky != config.enableSky) {
                ability.setEnableSky(config.enableSky);
            }

            if (currentConfig.enableCatFace != config.enableCatFace) {
                ability.setEnableCatFace(config.enableCatFace);
            }
            if (currentConfig.enableMug != config.enableMug) {
                ability.setEnableMug(config.enableMug);
            }

            if (currentConfig.enableSlam != config.enableSlam) {
                ability.setEnableSlam(config.enableSlam);
            }

            if (currentConfig.enableSkeleton != config.enableSkeleton) {
                ability.setEnableSkeleton(config.enableSkeleton);
            }

            ability.commit();
            track.commit();

            currentConfig = config;
        }
    }

    /**
     * Called on the worker thread just before its looper quits. It has no body.
     */
    void onDetectThreadQuit() {
    }

    /**
     * Recomputes the sample size only when the frame size or rotation changes. Images no taller
     * than 3:4 portrait get width 240 and taller ones get height 320, with the other side
     * following the aspect ratio; each side is then raised to at least 180 and both are rounded
     * down to even. Example: 1280x720 at ROTATION_0 gives 240x135, the height is raised to 180 and
     * the width becomes 1280*180/720 = 320. At ROTATION_90 the same frame counts as 720x1280 and
     * gives 180x320.
     */
    private void updatePreviewSize(int w, int h, Rotation rotation) {
        if (previewWidth != w || previewHeight != h || previewRotation != rotation.getDegrees()) {

            // Turning slam off and on, with a commit after each, reloads it for the new size.
            if (currentConfig.enableSlam && cvlibManager != null) {
                CvlibManager.Ability ability = cvlibManager.editAbility();
                ability.setEnableSlam(false);
                ability.commit();
                ability.setEnableSlam(true);
                ability.commit();
                Log.i("FuCvDetector", "reload slam for preview size change");
            }

            int expectedWidth, expectedHeight;
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                expectedWidth = h;
                expectedHeight = w;
            } else {
                expectedWidth = w;
                expectedHeight = h;
            }

            if (((float) 4 / 3) < ((float) expectedHeight / expectedWidth)) {
                sampleHeight = 320;
                sampleWidth = sampleHeight * expectedWidth / expectedHeight;
            } else {
                sampleWidth = 240;
                sampleHeight = sampleWidth * expectedHeight / expectedWidth;
            }

            if (sampleWidth < 180) {
                Logger.d("FuCvDetector", "updatePreviewSize width: " + w + ", height: " + h + ", rotation: " + rotation.getDegrees() + ", sampleWidth too small: " + sampleWidth);
                sampleWidth = 180;
                sampleHeight = sampleWidth * expectedHeight / expectedWidth;
            }

            if (sampleHeight < 180) {
                Logger.d("FuCvDetector", "updatePreviewSize width: " + w + ", height: " + h + ", rotation: " + rotation.getDegrees() + ", mSampleHeight too small: " + sampleHeight);
                sampleHeight = 180;
                sampleWidth = expectedWidth * sampleHeight / expectedHeight;
            }

            // Clearing the low bit rounds down to even, for example 181 becomes 180.
            sampleWidth &= ~1;
            sampleHeight &= ~1;

            previewWidth = w;
            previewHeight = h;
            previewRotation = rotation.getDegrees();
        }
    }

    private void allocateBuffer(int fmt) {

        // Example: a 180x320 sample needs 180*320*4 = 230400 bytes.
        int sampleFrameSize = sampleWidth * sampleHeight * 4;
        // A new buffer is allocated only when the sample size changes. Otherwise the same
        // buffer is overwritten by each frame. A heap buffer: the converters and doDetect take its
        // array(), which a direct buffer has on Android but not on a plain JVM.
        if (yuvBuffer == null || yuvBuffer.capacity() != sampleFrameSize) {
            yuvBuffer = ByteBuffer.allocate(sampleFrameSize).order(ByteOrder.nativeOrder());
            yuvBuffer.position(0);
        }
    }

    /**
     * A frame rotated a quarter turn (90 or 270) is written with the sample sides swapped. The
     * byte count stays the same, so yuvBuffer fits either way. The source buffer must be
     * array-backed, since its array is passed to the converter.
     */
    private void convertNv21(ByteBuffer data, int fmt, int previewRotate, boolean mirror) {
        boolean rotated = previewRotate / 90 % 2 != 0;
        int sampleW = rotated ? sampleHeight : sampleWidth;
        int sampleH = rotated ? sampleWidth : sampleHeight;

        // The converter is created again on demand if it is missing.
        if (imageConverter == null) {
            imageConverter = new ImageConverter();
        }

        imageConverter.nv21RotateAndScaleToAbgr(
                data.array(),
                previewWidth,
                previewHeight,
                previewRotate,
                mirror,
                yuvBuffer.array(),
                sampleW,
                sampleH
        );
    }

    /**
     * Only format code 42 is converted. For any other code, yuvBuffer keeps the previous frame's
     * contents.
     */
    private void convertRgba(ByteBuffer data, int fmt, Rotation rotation) {
        if (fmt == 42) {
            if (imageConverter == null) {
                imageConverter = new ImageConverter();
            }
            imageConverter.rgbaRotateAndScale(
                    data.array(),
                    previewWidth,
                    previewHeight,
                    rotation.getDegrees(),
                    false,
                    yuvBuffer.array(),
                    sampleWidth,
                    sampleHeight
            );
        }
    }

    /**
     * Pair of directions produced by mapDirection. processRequest passes faceDirection to
     * doDetect.
     */
    static class DirectionInfo {
        int cameraDirection;
        int faceDirection;
    }

    /**
     * Shifts the device direction back by one, 0→3, 1→0, 2→1 and 3→2, for both fields. Any other
     * value throws, and the exception propagates out of processRequest on the handler thread.
     */
    private CvFaceDetector.DirectionInfo mapDirection(int deviceDirection) {
        CvFaceDetector.DirectionInfo info = new CvFaceDetector.DirectionInfo();
        switch (deviceDirection) {
            case 0:
                info.faceDirection = 3;
                info.cameraDirection = 3;
                break;
            case 1:
                info.faceDirection = 0;
                info.cameraDirection = 0;
                break;
            case 2:
                info.faceDirection = 1;
                info.cameraDirection = 1;
                break;
            case 3:
                info.faceDirection = 2;
                info.cameraDirection = 2;
                break;
            default:
                throw new IllegalArgumentException("direction Map device direction arg error.");
        }
        return info;
    }

    /**
     * Static and shared by the one instance. processRequest uses it only when
     * enablePortraitProcess is on, and run() destroys it when the thread exits.
     */
    public static void setPortraitProcessor(PortraitProcessor portraitPro) {
        portraitProcessor = portraitPro;
    }

    public static void setAdapter(FaceDetectAdapter faceDetectAdapter) {
        adapter = faceDetectAdapter;
    }

    /**
     * Ignored until run() has created the CvlibManager, and again after teardown.
     */
    public void setSlamLocation(float x, float y) {
        if (cvlibManager != null) {
            cvlibManager.updateSlamLocation(x, y);
        }
    }

    /**
     * Reflects the config last applied by applyConfig, not one that is still queued.
     */
    public boolean isSlamEnabled() {
        return currentConfig.enableSlam;
    }
}
