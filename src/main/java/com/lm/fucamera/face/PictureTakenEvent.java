package com.lm.fucamera.face;

import com.lm.camerabase.event.CameraEvent;

/**
 * Posted as "PictureTakenEvent" when the camera has taken a picture, or failed to.
 */
public class PictureTakenEvent extends CameraEvent {
    /**
     * FaceDetectConstants.ID holds this same value.
     */
    public static final String ID = "PictureTakenEvent";

    @Override
    public String getId() {
        return ID;
    }
}
