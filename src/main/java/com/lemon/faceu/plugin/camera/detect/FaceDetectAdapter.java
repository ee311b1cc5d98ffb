package com.lemon.faceu.plugin.camera.detect;

/**
 * The app's adapter handed to the face detector at launch (CvFaceDetector.setAdapter).
 */
public class FaceDetectAdapter {
}
