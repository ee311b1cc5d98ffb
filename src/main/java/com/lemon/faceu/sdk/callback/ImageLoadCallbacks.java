package com.lemon.faceu.sdk.callback;

import android.graphics.Bitmap;

/**
 * Callbacks of image loading.
 */
public class ImageLoadCallbacks {

    /**
     * Told the loaded bitmap of a uri, null when it could not be loaded.
     */
    public interface ImageLoadListener {
        /**
         * Implementations must handle a null bitmap; the uri tells which request is answered when
         * one listener serves several.
         */
        void onImageLoaded(String uri, Bitmap bitmap);
    }
}
