package com.lemon.faceu.sdk.utils;

/** Process-wide SDK settings. */
public class SdkConfig {

    /** Configuration flag read from preferences at startup (1 when never written). */
    public static int configFlag = 1;
}
