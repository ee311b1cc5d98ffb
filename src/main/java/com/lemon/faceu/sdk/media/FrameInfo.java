package com.lemon.faceu.sdk.media;

/**
 * One decoded frame as the decoder fills it: pixel data, its length in bytes and its size.
 */
public class FrameInfo {
    public byte[] data;
    /**
     * Fields are public and unchecked; nothing here ties len, width and height to data.
     */
    public long len;
    public int width;
    public int height;
}
