package com.draletro.beauty.page;

import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the user did on the camera page and how (for example the camera switched to
 * "front" by "click_icon").
 */
public class PageNavigator {

    public static void reportAction(String action, String way) {
        Map<String, String> params = new HashMap<>(2);
        params.put("action", action);
        params.put("enter_from", way);
        Analytics.report("click_switch_camera", params, new EventListener[]{EventListener.TOUTIAO});
    }
}
