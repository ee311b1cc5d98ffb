/*
 * Base type for the deeplink parsers: parse maps a Uri to a PageType or null, and handle performs
 * the action that goes with that Uri.
 */
package com.draletro.beauty.deeplink;

import android.app.Activity;
import android.net.Uri;

import com.draletro.beauty.camera.MultiCameraFragment;

public abstract class DeeplinkParser {
    /**
     * Holds the result of the last parse call, and subclasses keep it between calls.
     */
    protected PageType pageType;

    protected abstract PageType parse(Uri uri);
    protected abstract void handle(Activity activity, Uri uri, MultiCameraFragment cameraFragment);
    public enum PageType {
        H5("H5"), SESSION("sessions"),
        MEETFRIEND("meet-friend"), EFFECT("effect"), SHARE("share"), UNKNOWN("unknown"), FILTER("filter");

        private String label;
        private PageType(String label) {
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
    }
}
