/*
 * Stand-in for Bugly Beta's Tinker hot patching (com.tencent.bugly:crashreport_upgrade, whose
 * crash-report classes clash with crashreport 4.1.9.3). No patch can be applied on this host: the
 * request is logged.
 */
package com.tencent.bugly.beta;

import android.content.Context;
import android.util.Log;

public class Beta {

    public static void applyTinkerPatch(Context context, String patchFile) {
        Log.i("Beta", "hot patch not applied: " + patchFile);
    }
}
