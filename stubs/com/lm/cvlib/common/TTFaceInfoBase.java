package com.lm.cvlib.common;

/**
 * Stand-in for the face-landmark SDK's per-face result (the native SDK is not here): key points,
 * id, angles, eye distance, bounds, the direction the face was found in and its action bits.
 */
public class TTFaceInfoBase {
    public TTPoint[] points_array;
    public int ID;
    public float yaw;
    public float pitch;
    public float roll;
    public float eye_dist;
    public TTRect rect;
    public int faceDirection;
    public int action;

    public int getSensetimeDefAction() {
        return action;
    }
}
