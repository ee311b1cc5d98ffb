package com.lemon.faceu.common.cache;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * View helpers for an activity's lifecycle.
 */
public class ViewHelper {

    /** When the activity stops, the soft keyboard lets go of its view tree. */
    public static void release(Activity activity, View rootView) {
        // A null root means there is nothing to hide the keyboard from, so it is skipped.
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 hide the keyboard however it was opened, not only when it was shown
            // implicitly.
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }
}
