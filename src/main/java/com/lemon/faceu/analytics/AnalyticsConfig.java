package com.lemon.faceu.analytics;

import android.content.Context;

import com.draletro.beauty.report.analytics.EventListener;

/**
 * What AnalyticsManager reports with: the application context and the targets its events go to.
 */
public class AnalyticsConfig {

    final Context context;
    final EventListener[] targets;

    AnalyticsConfig(Context context, EventListener[] targets) {
        this.context = context;
        this.targets = targets;
    }

    public static AnalyticsConfig create(Context context) {
        // The application context is used so the long-lived manager holds no activity. Events go
        // to the TOUTIAO target only.
        return new AnalyticsConfig(context.getApplicationContext(), new EventListener[]{EventListener.TOUTIAO});
    }
}
