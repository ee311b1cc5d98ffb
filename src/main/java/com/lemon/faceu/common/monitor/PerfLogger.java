/*
 * Static begin, end and event markers keyed by name; each method body is empty, so the calls do
 * nothing.
 */
package com.lemon.faceu.common.monitor;

import java.util.HashMap;

public class PerfLogger {
    private static final HashMap<String, Long> timestamps = new HashMap<>(12);

    public static void markBegin(String evt) {
    }

    public static void markEnd(String evt) {
    }

    public static void markEvent(String evt) {
    }
}
