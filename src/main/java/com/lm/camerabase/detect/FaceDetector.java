package com.lm.camerabase.detect;

import android.graphics.PointF;

import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.frame.Frame;

/**
 * A face detector fed with camera frames or still images. Detection runs off the caller's thread;
 * its end is reported to the {@link DetectListener}, after which fillResult copies the faces found,
 * mapped into a surface of the given size.
 */
public interface FaceDetector {

    void setListener(DetectListener listener);

    void release();

    /**
     * Applied on the detection thread; 0 counts as 1.
     */
    void setMaxFaces(int count);

    /**
     * Applied at once.
     */
    void setMaxFaceCount(int count);

    void setConfig(Config config);

    /**
     * Queues a preview frame; direction is the device direction 0-3. Returns true when a
     * detection is under way, so the listener will be called.
     */
    boolean detectFrame(Frame frame, Rotation rotation, int direction);

    /**
     * Queues a still image; true when its detection is queued.
     */
    boolean detectImage(Frame frame, Rotation rotation, int direction);

    /**
     * Returns the number of faces written into result.
     */
    int fillResult(FaceDetectResult result, int surfaceWidth, int surfaceHeight);

    /**
     * One point per face found by the last detection, in surface pixels; null when there is none.
     */
    PointF[] getFacePoints(int surfaceWidth, int surfaceHeight);

    void setVideoMode(boolean videoMode);

    /**
     * Forgets the faces of earlier detections.
     */
    void reset();

    /**
     * Takes the same yes-or-no as the waitForDetect setting of CameraEnv only by its name; its
     * effect is the detector's own.
     */
    void setWaitingFace(boolean waiting);

    interface DetectListener {
        void onDetectResult(boolean found);
    }

    interface FaceCountListener {
        void onFaceCountChanged(int count);
    }

    /**
     * What a detection looks for. detectFlags holds the hand gestures to track (bits 0x800 good,
     * 0x1000 palm, 0x4000 love, 0x8000 hold-up, 0x20000 congratulate, 0x40000 finger heart).
     */
    class Config {
        public boolean enabled;
        public boolean keepSampleImage;
        public boolean enablePortrait;
        public boolean enablePortraitProcess;
        public boolean enableFaceExtra;
        public boolean enableIris;
        public boolean enableHair;
        public boolean enableHand;
        public int detectFlags;
        public boolean enableHandKeyPoint;
        public boolean enableFaceAttribute;
        public boolean enableSky;
        public boolean enableCatFace;
        public boolean enableMug;
        public boolean enableSlam;
        public boolean enableSkeleton;

        /**
         * Field by field; keep this list in step with the fields above.
         */
        public Config copy() {
            Config config = new Config();
            config.enabled = enabled;
            config.keepSampleImage = keepSampleImage;
            config.enablePortrait = enablePortrait;
            config.enablePortraitProcess = enablePortraitProcess;
            config.enableFaceExtra = enableFaceExtra;
            config.enableIris = enableIris;
            config.enableHair = enableHair;
            config.enableHand = enableHand;
            config.detectFlags = detectFlags;
            config.enableHandKeyPoint = enableHandKeyPoint;
            config.enableFaceAttribute = enableFaceAttribute;
            config.enableSky = enableSky;
            config.enableCatFace = enableCatFace;
            config.enableMug = enableMug;
            config.enableSlam = enableSlam;
            config.enableSkeleton = enableSkeleton;
            return config;
        }
    }
}
