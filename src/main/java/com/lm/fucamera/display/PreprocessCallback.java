package com.lm.fucamera.display;

import com.lm.fucamera.image.ImageBuffer;

/**
 * Works on a captured picture before it is handed out: a crop rectangle, and images that replace
 * the picture before and after the crop. Each may answer null to leave the picture as it is.
 */
public interface PreprocessCallback {
    /**
     * {x, y, width, height}: the rectangle of the output the picture is drawn into; parts outside
     * the output are cut off.
     */
    int[] getCropRect(PreprocessParams params);

    /**
     * This is asked first, with the captured size. A bitmap it returns replaces the picture before
     * the crop.
     */
    ImageBuffer preprocessImage(PreprocessParams params);

    /**
     * This is asked last, with the size after the crop. Its bitmap becomes the picture handed out.
     */
    ImageBuffer postprocessImage(PreprocessParams params);

    /**
     * The picture being worked on.
     */
    class PreprocessParams {
        public int imageWidth;
        public int imageHeight;
    }
}
