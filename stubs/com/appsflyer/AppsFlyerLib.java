/*
 * Stand-in for AppsFlyer's attribution SDK (com.appsflyer): the served SDK doesn't run here (it needs
 * Google's install-referrer library and reaches AppsFlyer's servers at init). No attribution server
 * can be reached, so the listener is kept and never told anything.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void start(Application application) {
    }
}
