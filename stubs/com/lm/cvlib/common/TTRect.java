package com.lm.cvlib.common;

/**
 * Stand-in for the face-landmark SDK's rectangle type (the native SDK is not here).
 */
public class TTRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
