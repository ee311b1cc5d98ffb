package com.lemon.faceu.sdk.utils;

import java.io.File;

public class DiskUtils {

    /** Deletes the file at path; false when there is no path or it could not be deleted. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        // A directory is deleted only when it is empty.
        return new File(path).delete();
    }
}
