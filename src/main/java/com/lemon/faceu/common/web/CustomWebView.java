package com.lemon.faceu.common.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view (Tencent X5, which uses the system WebView while its own core isn't
 * loaded), with JavaScript and DOM storage on so pages can use the JS bridge.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // JavaScript must be on for pages to call the bridge; DOM storage lets them use
        // localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
