package com.lm.fucamera.display;

import com.lm.fucamera.filter.CameraFilter;

/**
 * The camera view as the camera page uses it.
 */
public interface FuCameraViewApi extends CameraView {
    /**
     * The listener hears every found face and each change between a face and none.
     */
    void setFaceDetectListener(FaceDetectCallback.Listener listener);

    /**
     * The filter each camera frame is drawn through.
     */
    void setFrameRender(CameraFilter filter);

    /**
     * Width over height of the camera's preview.
     */
    float getPictureRatio();
}
