package com.lemon.faceu.common.bitmap;

import com.lemon.faceu.common.image.ImageSpecs;

/**
 * The sizes BitmapLoader decodes for. Each is also the spec part of the bitmap cache key, so one
 * path loaded for two sizes is cached twice.
 */
public class BitmapSpec {

    /**
     * Wanted size of a file or video-thumbnail bitmap, in pixels.
     */
    public static class Target implements ImageSpecs.ImageSpec {
        public int width;
        public int height;

        @Override
        public String getSpecKey() {
            // For example, width 200 and height 100 give "_200x100".
            return "_" + width + "x" + height;
        }
    }

    /**
     * Wanted size of a bitmap read from the app's assets, in pixels.
     */
    public static class AssetTarget implements ImageSpecs.ImageSpec {
        public int width;
        public int height;

        @Override
        public String getSpecKey() {
            // The "_asset_" prefix keeps asset keys apart from file keys of the same size.
            return "_asset_" + width + "x" + height;
        }
    }

    /**
     * A Target for video thumbnails; kind is a MediaStore.Images.Thumbnails kind.
     */
    public static class VideoTarget extends Target {
        public int kind;

        @Override
        public String getSpecKey() {
            // Appending kind caches each thumbnail kind separately at one size. For example,
            // "_96x96" plus kind 3 gives "_96x96_3".
            return super.getSpecKey() + "_" + kind;
        }
    }
}
