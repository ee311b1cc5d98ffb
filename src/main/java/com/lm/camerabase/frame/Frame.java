package com.lm.camerabase.frame;

import com.lm.camerabase.data.FrameData;

/**
 * A frame handed to a consumer such as the face detector: acquireData gives its pixels and holds
 * them until release.
 */
public interface Frame {

    /**
     * The frame's data, or null when there is none; isValid tells which.
     */
    FrameData acquireData();

    boolean isValid();

    /**
     * Pairs with acquireData. For FrameBuffer a missing release keeps the cache locked, and every
     * new frame is dropped.
     */
    void release();
}
