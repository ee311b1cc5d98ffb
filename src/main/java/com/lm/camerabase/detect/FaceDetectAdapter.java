package com.lm.camerabase.detect;

/**
 * The app's adapter to the face detector, given once at start through CvFaceDetector.setAdapter.
 */
public interface FaceDetectAdapter {
}
