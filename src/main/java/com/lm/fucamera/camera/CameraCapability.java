package com.lm.fucamera.camera;

/**
 * What the opened camera can do for a capture.
 */
public class CameraCapability {
    public final boolean isFrontFacing;
    /**
     * A front lens without a flash of its own: the screen lights the face instead.
     */
    public final boolean supportScreenLight;
    /**
     * The camera's pictures are larger than its preview, so a high-quality picture is worth taking.
     */
    public final boolean supportHdPreprocess;

    /**
     * CameraController passes true for supportScreenLight only for a front lens with no on or
     * torch flash mode.
     */
    public CameraCapability(boolean isFrontFacing, boolean supportScreenLight, boolean supportHdPreprocess) {
        this.isFrontFacing = isFrontFacing;
        this.supportScreenLight = supportScreenLight;
        this.supportHdPreprocess = supportHdPreprocess;
    }
}
