package com.draletro.beauty.report.analytics;

/**
 * Where Analytics sends an event. TOUTIAO is the app-log service the app reports to.
 */
public enum EventListener {
    /**
     * The target a report goes to when it names none (Analytics.DEFAULT_TARGETS).
     */
    TOUTIAO
}
