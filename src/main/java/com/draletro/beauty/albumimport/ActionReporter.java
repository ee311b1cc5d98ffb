/*
 * Reports one analytics event whose only parameter is the given action, under the caller's event
 * name.
 */
package com.draletro.beauty.albumimport;

import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;

import java.util.HashMap;
import java.util.Map;

//报告动作打点
public class ActionReporter {
    public static void reportAction(String typeName, String action) {
        HashMap<String, String> eventPss = new HashMap<String, String>();
        eventPss.put("action", action);
        // An empty listener array means no callback is attached.
        Analytics.report(typeName, (Map)eventPss, new EventListener[0]);
    }
}
