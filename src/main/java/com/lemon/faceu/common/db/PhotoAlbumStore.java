package com.lemon.faceu.common.db;

/**
 * Photo album records in the photo album database.
 */
public class PhotoAlbumStore {

    private final PhotoAlbumDb photoAlbumDb;

    /**
     * Keeps the helper it is given; the store opens no database of its own.
     */
    public PhotoAlbumStore(PhotoAlbumDb photoAlbumDb) {
        this.photoAlbumDb = photoAlbumDb;
    }
}
