package com.draletro.beauty.gallery.model;

/**
 * Media of the device's gallery.
 */
public class GalleryMedia {

    /**
     * These values are bits of GalleryManager's media mask; 3 asks for both.
     */
    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_VIDEO = 2;

    /**
     * One picture or video: its media-store id, type (1 image, 2 video) and file path.
     */
    public static class MediaItem {

        /**
         * Serves as the grid adapter's item id.
         */
        public long id;

        private final int type;

        private final String path;

        public MediaItem(long id, int type, String path) {
            this.id = id;
            this.type = type;
            this.path = path;
        }

        public int getType() {
            return type;
        }

        public String getPath() {
            return path;
        }
    }
}
