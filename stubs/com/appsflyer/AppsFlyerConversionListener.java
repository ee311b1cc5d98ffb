/*
 * Stand-in for AppsFlyer's attribution SDK (com.appsflyer): the served SDK doesn't run here (it needs
 * Google's install-referrer library and reaches AppsFlyer's servers at init). Its listener, under the
 * SDK's names.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
