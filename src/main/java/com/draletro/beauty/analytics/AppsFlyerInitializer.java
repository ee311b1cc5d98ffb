/*
 * Sets up AppsFlyer attribution tracking with a listener that only writes to the debug log: each
 * app-open attribution entry and each failure message, while successful conversion data is
 * ignored. The SDK is initialized with the listener first and then started.
 */
package com.draletro.beauty.analytics;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.Map;

public class AppsFlyerInitializer {

    public static void init(Context context) {
        AppsFlyerConversionListener conversionDataListener  = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Writes one log line per attribution key, paired with its value.
                for (String attrName : attributionData.keySet()) {
                    Logger.d("AppsFlyer_4.8.11", "attribute: "
                            + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.d("AppsFlyer_4.8.11", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAttributionFailure(String s) {
                Logger.d("AppsFlyer_4.8.11", "error onAttributionFailure : " + s);

            }
        };
        AppsFlyerLib.getInstance().init(
                "YOUR_APPSFLYER_DEV_KEY",
                conversionDataListener,
                context);

        // The cast requires the context to be the Application itself; any other Context throws
        // ClassCastException.
        AppsFlyerLib.getInstance().start((Application) context);
    }
}
