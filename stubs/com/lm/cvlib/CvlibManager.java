package com.lm.cvlib;

import android.content.Context;

import com.lm.cvlib.common.TTDetectResult;

/**
 * Stand-in for the native face/hand landmark SDK, which cannot be had. It is set up as the SDK
 * is (the builder needs the app context the SDK loads its models through) and runs every
 * detection, but it has no models: every detection finds no face and no hand.
 */
public class CvlibManager {

    private static final String TAG = "CvlibManager";

    private static volatile ICvlibLog logger;

    private final Ability ability = new Ability();
    private final Track track = new Track();

    public interface ICvlibLog {
        void i(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable tr);

        void d(String tag, String msg);
    }

    public static void setLogger(ICvlibLog log) {
        logger = log;
    }

    private CvlibManager() {
    }

    public static class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder detectVideo() {
            return this;
        }

        public Builder detectFace() {
            return this;
        }

        public CvlibManager create() {
            if (context == null) {
                throw new IllegalStateException("CvlibManager needs a context");
            }
            ICvlibLog log = logger;
            if (log != null) {
                log.i(TAG, "stand-in SDK created: no landmark models, detections find no face");
            }
            return new CvlibManager();
        }
    }

    public Ability editAbility() {
        return ability;
    }

    public Track editTrack() {
        return track;
    }

    /**
     * Detects in a w x h image; the stand-in finds nothing.
     */
    public TTDetectResult doDetect(byte[] image, int format, int direction, int w, int h) {
        TTDetectResult result = new TTDetectResult();
        result.resultCode = 0;
        return result;
    }

    public void updateSlamLocation(float x, float y) {
    }

    public void destroy() {
    }

    /**
     * The SDK's switchable abilities; the stand-in keeps the switches, having nothing to switch.
     */
    public static class Ability {
        boolean ttPortrait;
        boolean ttHair;
        boolean hand;
        boolean faceAttribute;
        boolean sky;
        boolean catFace;
        boolean mug;
        boolean slam;
        boolean skeleton;

        public void setEnableTtPortrait(boolean enable) {
            ttPortrait = enable;
        }

        public void setEnableTtHair(boolean enable) {
            ttHair = enable;
        }

        public void setEnableHand(boolean enable) {
            hand = enable;
        }

        public void setEnableFaceAttribute(boolean enable) {
            faceAttribute = enable;
        }

        public void setEnableSky(boolean enable) {
            sky = enable;
        }

        public void setEnableCatFace(boolean enable) {
            catFace = enable;
        }

        public void setEnableMug(boolean enable) {
            mug = enable;
        }

        public void setEnableSlam(boolean enable) {
            slam = enable;
        }

        public void setEnableSkeleton(boolean enable) {
            skeleton = enable;
        }

        public void commit() {
        }
    }

    /**
     * The SDK's tracking switches; the stand-in keeps them, having nothing to track.
     */
    public static class Track {
        boolean faceExtra;
        boolean iris;
        boolean hand;
        boolean handCongretulate;
        boolean handFingerheart;
        boolean handGood;
        boolean handHoldUp;
        boolean handLove;
        boolean handPalm;
        boolean handKeyPoint;

        public void setEnableFaceExtra(boolean enable) {
            faceExtra = enable;
        }

        public void setEnableIris(boolean enable) {
            iris = enable;
        }

        public void setEnableHand(boolean enable) {
            hand = enable;
        }

        public void setEnableHandCongretulate(boolean enable) {
            handCongretulate = enable;
        }

        public void setEnableHandFingerheart(boolean enable) {
            handFingerheart = enable;
        }

        public void setEnableHandGood(boolean enable) {
            handGood = enable;
        }

        public void setEnableHandHoldUp(boolean enable) {
            handHoldUp = enable;
        }

        public void setEnableHandLove(boolean enable) {
            handLove = enable;
        }

        public void setEnableHandPalm(boolean enable) {
            handPalm = enable;
        }

        public void setEnableHandKeyPoint(boolean enable) {
            handKeyPoint = enable;
        }

        public void commit() {
        }
    }
}
