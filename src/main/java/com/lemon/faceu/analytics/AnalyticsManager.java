package com.lemon.faceu.analytics;

import com.draletro.beauty.report.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named spans: endTiming reports the span's event with its "duration" in ms to the
 * configured targets. A span ended without a start reports nothing.
 */
public class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private AnalyticsConfig config;
    private final Map<String, Long> starts = new HashMap<>();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(AnalyticsConfig config) {
        this.config = config;
    }

    public synchronized void startTiming(String event) {
        // Starting again before ending restarts the span from now.
        starts.put(event, System.currentTimeMillis());
    }

    public synchronized void endTiming(String event) {
        // Removing the start means a span is reported at most once. A second endTiming reports
        // nothing.
        Long start = starts.remove(event);
        if (start == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Duration uses wall-clock ms. A start at 1000 ended at 1250 reports "250".
        params.put("duration", String.valueOf(System.currentTimeMillis() - start));
        // setConfig must have run before a started span is ended.
        Analytics.report(event, params, config.targets);
    }
}
