package com.lemon.faceu.sdk.utils;

import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readString(InputStream in) throws IOException {
        // Closes the stream even when reading throws.
        return FileUtils.readToString(in, true);
    }
}
