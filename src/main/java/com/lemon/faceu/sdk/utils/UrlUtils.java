package com.lemon.faceu.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /** URL-encodes s as UTF-8 (application/x-www-form-urlencoded). */
    public static String encode(String s) {
        try {
            // Form encoding: a space becomes '+', not "%20".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this isn't expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
