package com.lm.camerabase.detect;

import android.graphics.PointF;

/**
 * One frame's face detection: the first faceCount entries of faces are valid. The shapes are
 * allocated once and refilled by the detector every frame.
 */
public class FaceDetectResult {
    public static final int MAX_FACES = 5;

    public int faceCount;
    public final FaceShape[] faces = new FaceShape[MAX_FACES];

    public FaceDetectResult() {
        for (int i = 0; i < faces.length; ++i) {
            faces[i] = new FaceShape();
        }
    }

    /**
     * The 106 key points of face index.
     */
    public PointF[] getFacePoints(int index) {
        return faces[index].getPoints();
    }
}
