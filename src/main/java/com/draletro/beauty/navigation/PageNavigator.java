package com.draletro.beauty.navigation;

import android.app.Activity;

import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the camera and album pages about a new pick in a filter list, and reports the way the app
 * was entered ("default", "push", "deeplink") with the page that took it, and what the user did on
 * the camera page and how (for example the camera switched to "front" by "click_icon").
 */
public class PageNavigator {

    /**
     * Posts a FilterSwitchEvent with the picked filter's id and the time of the pick.
     */
    public static void navigateTo(FilterParam param) {
        // A pick in a list always counts as a switch to the next filter.
        navigateTo(param.id, FilterSwitchEvent.DIRECTION_NEXT);
    }

    /**
     * The same for a filter slid to, in the slide's direction.
     */
    public static void navigateTo(long filterId, String direction) {
        FilterSwitchEvent event = new FilterSwitchEvent();
        event.filterId = String.valueOf(filterId);
        // Wall-clock time in milliseconds.
        event.switchTime = System.currentTimeMillis();
        event.direction = direction;
        EventBus.getDefault().post(event);
    }

    public static void reportAction(String action, String way) {
        // way is reported as "enter_from", beside the action.
        Map<String, String> params = new HashMap<>(2);
        params.put("action", action);
        params.put("enter_from", way);
        Analytics.report("click_switch_camera", params, new EventListener[]{EventListener.TOUTIAO});
    }

    public static void openPage(String enterFrom, Activity activity) {
        // A page and uri of null are left out of the report.
        openDeeplink(enterFrom, activity, null, null);
    }

    /**
     * For a deeplink entry, the deeplink's page and uri go with the report.
     */
    public static void openDeeplink(String enterFrom, Activity activity, String page, String uri) {
        Map<String, String> params = new HashMap<>();
        params.put("enter_from", enterFrom);
        // Only the activity's simple class name is reported; activity must not be null.
        params.put("activity", activity.getClass().getSimpleName());
        if (page != null) {
            params.put("page", page);
        }
        if (uri != null) {
            params.put("uri", uri);
        }
        Analytics.getInstance().reportEvent("app_enter", params);
    }
}
