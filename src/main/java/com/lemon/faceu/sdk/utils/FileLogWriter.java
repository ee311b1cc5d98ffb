package com.lemon.faceu.sdk.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to {@code <dir>/<prefix>_<yyyyMMdd>.flog}, switching file when the day
 * changes. Write errors are dropped so that logging never throws.
 */
public class FileLogWriter {

    private final String dir;
    private final String prefix;
    private String currentDay;
    private BufferedWriter out;

    public FileLogWriter(String dir, String prefix) {
        this.dir = dir;
        this.prefix = prefix;
    }

    public synchronized void write(String line) {
        try {
            // Uses the local date at each write, so the first line after midnight opens the next
            // day's file.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            if (out == null || !day.equals(currentDay)) {
                close();
                new File(dir).mkdirs();
                // Opens in append mode, so a reopened file keeps its earlier lines.
                out = new BufferedWriter(new FileWriter(new File(dir, prefix + "_" + day + ".flog"), true));
                currentDay = day;
            }
            // Buffered: lines reach the file only on flush, on close or when the buffer fills.
            out.write(line);
            out.newLine();
        } catch (IOException e) {
            // The failing line is lost, and the next write opens the file again.
            close();
        }
    }

    public synchronized void flush() {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    private void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
