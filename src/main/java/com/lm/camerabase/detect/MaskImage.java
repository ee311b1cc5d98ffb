package com.lm.camerabase.detect;

/**
 * A background mask: width x height bytes made from a sourceWidth x sourceHeight image.
 */
public class MaskImage {
    public byte[] imageData;
    public int width;
    public int height;
    public int sourceWidth;
    public int sourceHeight;
    public boolean mirrored;

    /**
     * The array is dropped, not zeroed; anyone still holding it keeps its contents.
     */
    public void reset() {
        imageData = null;
        width = 0;
        height = 0;
        sourceWidth = 0;
        sourceHeight = 0;
        mirrored = false;
    }
}
