package com.lm.fucamera.display;

import java.nio.ByteBuffer;

/**
 * A camera frame handed out as data.
 */
public interface FrameBitmapSource {
    /**
     * Filled by ImageProvider.processFrame(Request) with a copy of the current frame.
     */
    class Request {
        public boolean mirror;
        public int width;
        public int height;
        public int format;
        public ByteBuffer data;
        public int rotation;
    }
}
