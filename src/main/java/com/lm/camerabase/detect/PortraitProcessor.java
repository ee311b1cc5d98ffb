package com.lm.camerabase.detect;

/**
 * Works out a portrait result from the detector's RGBA sample image.
 */
public interface PortraitProcessor {

    /**
     * image is RGBA, four bytes a pixel, so a 4 x 2 image is 32 bytes.
     */
    Object process(byte[] image, int width, int height);

    /**
     * Maps a result made on a sourceWidth x sourceHeight sample into a width x height surface.
     */
    void scaleResult(Object result, int sourceWidth, int sourceHeight, int width, int height);

    void destroy();
}
