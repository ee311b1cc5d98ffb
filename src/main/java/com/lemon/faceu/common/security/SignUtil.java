package com.lemon.faceu.common.security;

import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * Signs the device time sent with each request (HDR-Sign): the lower-case hex MD5 of the value.
 * getSignVersion names this scheme (HDR-Sign-Ver).
 */
public class SignUtil {

    /**
     * Example: "abc" signs to 900150983cd24fb0d6963f7d28e17f72.
     */
    public static String sign(String value) {
        return StringUtils.md5(value);
    }

    public static String getSignVersion() {
        return "1";
    }
}
