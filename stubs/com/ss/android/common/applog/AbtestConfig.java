/*
 * Stand-in for ByteDance AppLog's A/B test config (com.ss.android.common.applog.AbtestConfig). The
 * A/B values come from the AppLog server, which can't be had here, so no value is ever received.
 */
package com.ss.android.common.applog;

/**
 * The A/B test values received from the server; with none received, each key gives its default.
 */
public class AbtestConfig {

    public static int getConfig(String key, int defValue) {
        return defValue;
    }
}
