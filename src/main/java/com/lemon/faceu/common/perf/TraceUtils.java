package com.lemon.faceu.common.perf;

import android.os.Trace;

/**
 * Named sections in the system trace. Sections nest on their thread: endSection closes the one
 * opened last, the name only tells the reader which one that is.
 */
public class TraceUtils {

    /**
     * Trace.beginSection throws when name is longer than 127 characters.
     */
    public static void beginSection(String name) {
        Trace.beginSection(name);
    }

    public static void endSection(String name) {
        Trace.endSection();
    }
}
