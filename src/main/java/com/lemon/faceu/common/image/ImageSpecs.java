package com.lemon.faceu.common.image;

/**
 * Holder of the spec type that tells decoded variants of one image apart in the bitmap cache.
 */
public class ImageSpecs {

    /**
     * The size (or other choice) an image was decoded for.
     */
    public interface ImageSpec {
        /**
         * Appended to the image path in the bitmap cache key.
         */
        String getSpecKey();
    }
}
