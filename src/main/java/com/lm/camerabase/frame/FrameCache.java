package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

/**
 * The newest camera frame, copied into a buffer reused from frame to frame. A reader locks it, and
 * while it is locked a new frame is dropped instead of overwriting it.
 */
public class FrameCache {

    /**
     * A cached frame: data holds width x height NV21 pixels; rotation and mirror turn it upright.
     */
    public static class Frame {
        public ByteBuffer data;
        public int width;
        public int height;
        public int rotation;
        public boolean mirror;
    }

    private final Frame frame = new Frame();
    private boolean hasFrame;
    private int locks;

    /**
     * Returns false when the frame was dropped because a reader holds the current one.
     */
    public synchronized boolean put(byte[] data, int width, int height, int rotation, boolean mirror) {
        // While a reader holds the frame, a new one is dropped rather than overwriting data being
        // read.
        if (locks > 0) {
            return false;
        }
        // Reallocates only when the size changes; a 1280 x 720 NV21 frame is 1280*720*3/2 =
        // 1,382,400 bytes, reused each frame.
        if (frame.data == null || frame.data.capacity() != data.length) {
            frame.data = ByteBuffer.allocate(data.length);
        }
        // clear resets position and limit, so put writes from 0; the position is reset afterwards
        // so reads start at the first byte.
        frame.data.clear();
        frame.data.put(data);
        frame.data.position(0);
        frame.width = width;
        frame.height = height;
        frame.rotation = rotation;
        frame.mirror = mirror;
        hasFrame = true;
        return true;
    }

    /**
     * The current frame, read from its start, or null (and nothing to unlock) when there is none.
     */
    public synchronized Frame lock() {
        if (!hasFrame) {
            return null;
        }
        // Counted, so every successful lock needs its own unlock.
        locks++;
        frame.data.position(0);
        return frame;
    }

    public synchronized void unlock() {
        // Extra unlocks are ignored and the count never goes below zero.
        if (locks > 0) {
            locks--;
        }
    }

    public synchronized boolean hasFrame() {
        return hasFrame;
    }

    /**
     * No current frame; the buffer is kept for the next one.
     */
    public synchronized void clearFrame() {
        hasFrame = false;
    }

    /**
     * No current frame and no buffer.
     */
    public synchronized void clear() {
        hasFrame = false;
        // A locked buffer stays for its reader; only the frame is marked gone.
        if (locks == 0) {
            frame.data = null;
        }
    }
}
