package com.lemon.faceu.sdk.utils;

import java.io.File;

public class PathUtils {

    /** True when path names an existing file or directory. */
    public static boolean isExists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }
}
