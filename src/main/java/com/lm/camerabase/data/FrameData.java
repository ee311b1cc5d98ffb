package com.lm.camerabase.data;

import java.nio.ByteBuffer;

/**
 * One frame's pixels as handed to a consumer: buffer holds width x height pixels in format (17 NV21,
 * 42 RGBA); rotation is the clockwise turn in degrees that makes it upright, mirror a horizontal
 * flip after that turn.
 */
public class FrameData {
    public ByteBuffer buffer;
    public int width;
    public int height;
    public int rotation;
    /**
     * FrameBuffer sets ImageFormat.NV21 here; RgbFrame passes its caller's value through.
     */
    public int format;
    public boolean mirror;
}
