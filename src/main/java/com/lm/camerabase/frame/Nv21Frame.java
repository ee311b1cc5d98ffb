package com.lm.camerabase.frame;

/**
 * A frame of NV21 camera data. The detector sets converted once it has turned the current data
 * into its sample image.
 */
public abstract class Nv21Frame implements Frame {

    /**
     * Volatile because it is cleared on the thread that stores new data and set by the detector;
     * false means the data must be converted again.
     */
    public volatile boolean converted;
}
