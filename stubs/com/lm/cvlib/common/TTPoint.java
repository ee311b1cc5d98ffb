package com.lm.cvlib.common;

/**
 * Stand-in for the face-landmark SDK's point type (the native SDK is not here).
 */
public class TTPoint {
    public float x;
    public float y;
}
