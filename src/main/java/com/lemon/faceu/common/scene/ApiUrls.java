package com.lemon.faceu.common.scene;

import okhttp3.MediaType;

/**
 * Holds constants shared by the request code.
 */
public class ApiUrls {

    /** Type of the JSON bodies the app posts. */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
}
