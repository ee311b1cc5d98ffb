package com.draletro.beauty.navigation;

import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.EventBus;

/**
 * Tells the camera and album pages about a new pick in a filter list.
 */
public class PageNavigator {

    /**
     * Posts a FilterSwitchEvent with the picked filter's id and the time of the pick.
     */
    public static void navigateTo(FilterParam param) {
        FilterSwitchEvent event = new FilterSwitchEvent();
        event.filterId = String.valueOf(param.id);
        event.switchTime = System.currentTimeMillis();
        EventBus.getDefault().post(event);
    }
}
