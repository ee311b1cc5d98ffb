package com.lm.fucamera.face;

/**
 * Ids of the camera events a page listens for around a capture.
 */
public class FaceDetectConstants {
    /**
     * Posted once the camera has taken a picture, or failed to.
     */
    public static final String ID = PictureTakenEvent.ID;
}
