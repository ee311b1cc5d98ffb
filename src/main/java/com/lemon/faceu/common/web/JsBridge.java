package com.lemon.faceu.common.web;

import android.webkit.JavascriptInterface;

/**
 * The object a web page calls the app through: the page calls invokeClientMethod with the
 * method's name, its key, its data (JSON) and an extra value such as a callback id.
 */
public abstract class JsBridge {

    /**
     * Only methods with this annotation can be called from page scripts.
     */
    @JavascriptInterface
    public abstract void invokeClientMethod(String name, String keyCode, String data, String extra);
}
