package com.lemon.faceu.sdk.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** Path of the external storage root. */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The part of path after its last '/', or path itself when it has none. */
    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no '/', so the +1 makes the whole path come back; a
        // path ending in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Reads the whole stream as UTF-8 text, closing it afterwards when close is true. */
    public static String readToString(InputStream in, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before one decode, so a multi-byte UTF-8 character split
            // across two reads stays whole.
            return out.toString("UTF-8");
        } finally {
            // This runs in finally, so the stream is also closed when a read throws.
            if (close) {
                CommonUtil.closeQuietly(in);
            }
        }
    }

    /**
     * Same as readToString.
     */
    public static String readAll(InputStream in, boolean close) throws IOException {
        return readToString(in, close);
    }

    /** Reads the whole stream as UTF-8 text and leaves it open. */
    public static String readStream(InputStream in) throws IOException {
        return readToString(in, false);
    }
}
