package com.lemon.faceu.sdk.media;

/**
 * What the decoder reports of one track of a media file.
 */
public class TrackInfo {
    /**
     * False marks every track that is not video.
     */
    public boolean isVideoType;
}
