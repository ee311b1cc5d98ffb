package com.lemon.faceu.common.storage;

import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;

/**
 * Storage-side helpers: posting a change of stored account data on the app's event bus, and the
 * privacy gate on keeping a launch deeplink.
 */
public class StorageUtils {

    /**
     * Only wraps the EventBus singleton; delivery is as EventBus does it.
     */
    public static void post(Event event) {
        EventBus.getInstance().post(event);
    }

    /**
     * A deeplink may be stored only once privacy is accepted.
     */
    public static boolean isDeepLinkAllowed() {
        // Also false before the core is initialized, because isPrivacyAccepted requires that.
        return PrivacyUtil.isPrivacyAccepted();
    }
}
