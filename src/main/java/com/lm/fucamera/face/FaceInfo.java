package com.lm.fucamera.face;

import android.graphics.Point;
import android.graphics.PointF;

import com.lm.camerabase.event.CameraEvent;

/**
 * The outcome of a timed face wait, posted as "FaceInfo": the faces' points in a frame of
 * frameSize, or no points when none was found in time.
 */
public class FaceInfo extends CameraEvent {
    /**
     * getId returns this value, and events are told apart by it.
     */
    public static final String ID = "FaceInfo";

    public PointF[] facePoints;
    public Point frameSize;

    @Override
    public String getId() {
        return ID;
    }
}
