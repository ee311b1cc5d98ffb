package com.draletro.beauty.report.analytics;

import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reports app events with their parameters to the given targets (TOUTIAO when none is named).
 * The targets' own services are not part of the app, so each report is written to the app log.
 */
public class Analytics {

    /**
     * The one shared instance; only reportEvent(String, Map) is an instance method, everything
     * else here is static.
     */
    private static final Analytics INSTANCE = new Analytics();
    private static final EventListener[] DEFAULT_TARGETS = {EventListener.TOUTIAO};

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /** Starts the app's reporting: logs which app the reports that follow come from. */
    public static void init(android.content.Context context) {
        Logger.i("Analytics", "init %s", context.getPackageName());
    }

    public static void logEvent(String event) {
        report(event, null, DEFAULT_TARGETS);
    }

    public static void logEvent(String event, Map<String, String> params, EventListener[] targets) {
        report(event, params, targets);
    }

    public static void reportEvent(String event, Map<String, ?> params, EventListener[] targets) {
        report(event, params, targets);
    }

    public void reportEvent(String event, Map<String, String> params) {
        report(event, params, DEFAULT_TARGETS);
    }

    public static void track(String event) {
        report(event, null, DEFAULT_TARGETS);
    }

    public static void trackWithParams(String event, Map<String, String> params) {
        report(event, params, DEFAULT_TARGETS);
    }

    public static void report(String event) {
        report(event, null, DEFAULT_TARGETS);
    }

    public static void report(String event, Map<String, ?> params) {
        report(event, params, DEFAULT_TARGETS);
    }

    public static void report(String event, EventListener target) {
        report(event, null, new EventListener[]{target});
    }

    /**
     * The map holds just this one pair; a HashMap also takes a null key or value.
     */
    public static void reportParam(String event, String key, String value, EventListener target) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        report(event, params, new EventListener[]{target});
    }

    public static void reportJson(String event, JSONObject json, EventListener target) {
        Map<String, Object> params = new HashMap<>();
        // Copies every top-level key. Values stay as org.json stores them: nested JSONObject or
        // JSONArray, or JSONObject.NULL for a null.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.opt(key));
        }
        report(event, params, new EventListener[]{target});
    }

    public static void report(String event, Map<String, ?> params, EventListener[] targets) {
        for (EventListener target : targets) {
            // One log line per target. A null params map is logged as "{}". An empty targets array
            // logs nothing, and a null array throws here.
            Logger.i("Analytics", "%s %s %s", target, event, params == null ? "{}" : params);
        }
    }
}
