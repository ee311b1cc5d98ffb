package com.lemon.faceu.sdk.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a capture file {@code <dir>/<prefix>_<yyyyMMdd><suffix>} chosen by startCapture; the
 * capture holds the lines passed to writeLine. Before startCapture, writeLine does nothing.
 */
public class LogcatHelper {

    /**
     * Null until startCapture; read and written only under the class lock.
     */
    private static File captureFile;

    public static synchronized void startCapture(String dir, String prefix, String suffix) {
        new File(dir).mkdirs();
        // The day is fixed when capture starts, so a capture that runs past midnight keeps writing
        // to that day's file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        captureFile = new File(dir, prefix + "_" + day + suffix);
    }

    public static synchronized void writeLine(String line) {
        if (captureFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter out = null;
        try {
            // Opened in append mode and closed after each line, so no file handle is held between
            // calls.
            out = new FileWriter(captureFile, true);
            // A failed write is dropped; writeLine never throws for I/O.
            out.write(time + " " + line + "\n");
        } catch (IOException ignored) {
        } finally {
            CommonUtil.closeQuietly(out);
        }
    }
}
