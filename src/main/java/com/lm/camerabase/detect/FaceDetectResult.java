package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * One frame's face detection: the first faceCount entries of faces and the first handCount
 * entries of hands are valid. The shapes are allocated once and refilled by the detector every
 * frame.
 */
public class FaceDetectResult {
    public static final int MAX_FACES = 5;
    public static final int MAX_HANDS = 5;

    public int faceCount;
    /**
     * Entries past faceCount keep data from earlier frames; read only the first faceCount.
     */
    public final FaceShape[] faces = new FaceShape[MAX_FACES];

    /**
     * Size of the sample image the detector worked on, and a copy of it when the config keeps it.
     */
    public int imageWidth;
    public int imageHeight;
    public ByteBuffer imageBuffer;

    public MaskImage bgMask = new MaskImage();
    public Object portraitResult;

    public int faceAction;
    public boolean hasFaceExtra;
    /**
     * Bounds of the first face.
     */
    public final Rect faceRect = new Rect();

    public int handCount;
    public int handAction;
    public final Hand[] hands = new Hand[MAX_HANDS];

    /**
     * The detector's native result this was filled from.
     */
    public long cvResultHandle;

    /**
     * Every slot is allocated up front, so the detector refills them without allocating each
     * frame.
     */
    public FaceDetectResult() {
        for (int i = 0; i < faces.length; ++i) {
            faces[i] = new FaceShape();
        }
        for (int i = 0; i < hands.length; ++i) {
            hands[i] = new Hand();
        }
    }

    /**
     * The 106 key points of face index.
     */
    public PointF[] getFacePoints(int index) {
        // index must be below MAX_FACES or this throws; entries at or past faceCount hold points
        // of an earlier frame.
        return faces[index].getPoints();
    }

    /**
     * Back to no face and no hand.
     */
    public void reset() {
        faceCount = 0;
        faceAction = 0;
        hasFaceExtra = false;
        faceRect.setEmpty();
        handCount = 0;
        handAction = 0;
        bgMask.reset();
        portraitResult = null;
        cvResultHandle = 0;
    }

    public static class Hand {
        public final Rect rect = new Rect();
    }
}
