package com.lm.camerabase.frame;

import com.lm.camerabase.data.FrameData;

import java.nio.ByteBuffer;

/**
 * An upright in-memory image (format 42 RGBA) handed to the detector as a frame. It holds the
 * caller's buffer, which must be array-backed, from fill until release.
 */
public class RgbFrame implements Frame {

    private final FrameData data = new FrameData();

    /**
     * The buffer is held, not copied; the caller must not change it before release.
     */
    public void fill(ByteBuffer buffer, int width, int height, int format) {
        data.buffer = buffer;
        data.width = width;
        data.height = height;
        data.format = format;
        // The image is upright, so there is no turn and no flip.
        data.rotation = 0;
        data.mirror = false;
    }

    @Override
    public FrameData acquireData() {
        return data.buffer == null ? null : data;
    }

    @Override
    public boolean isValid() {
        return data.buffer != null;
    }

    @Override
    public void release() {
        // Only the reference is dropped; acquireData returns null until the next fill.
        data.buffer = null;
    }
}
