package com.lemon.faceu.common.core;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the app's optional extensions by name, each at most once: "externalshare" registers the
 * share-event receivers; the others are only recorded and logged.
 */
public class ExtensionLoader {

    private static final String TAG = "ExtensionLoader";
    private static final Set<String> loaded = new HashSet<>();

    public static synchronized void load(String name) {
        // add returns false for a name already loaded, so repeated calls do nothing and the
        // receivers register only once.
        if (loaded.add(name)) {
            Logger.i(TAG, "extension %s loaded", name);
            if ("externalshare".equals(name)) {
                com.lemon.share.ShareEventReceiver.register();
            }
        }
    }
}
