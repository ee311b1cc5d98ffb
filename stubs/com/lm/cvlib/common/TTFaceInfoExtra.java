package com.lm.cvlib.common;

/**
 * Stand-in for the face-landmark SDK's fine face points (the native SDK is not here): 13 per brow,
 * 22 per eye, 64 for the lips.
 */
public class TTFaceInfoExtra {
    public TTPoint[] eyebrowLeft;
    public TTPoint[] eyebrowRight;
    public TTPoint[] eyeLeft;
    public TTPoint[] eyeRight;
    public TTPoint[] lips;
}
