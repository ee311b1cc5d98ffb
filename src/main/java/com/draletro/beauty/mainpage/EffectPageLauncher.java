/*
 * Turns a mode, ratio and effect id into an internal effect-page command URI and passes it to the
 * main activity, either directly when already there or by starting it.
 */
package com.draletro.beauty.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lemon.faceu.sdk.utils.CommonUtil;

public class EffectPageLauncher {
    /**
     * 打开美颜页面
     */
    public static void openEffectPage(Activity activity, String mode, int ratio, long effectId) {
        // MODE is replaced with the mode, or with empty text for a null or empty mode, which
        // leaves mode= with no value.
        String uri_template = "faceu://main/effect?mode=MODE&allow_no_group=true";
        String uri;
        if (!CommonUtil.isEmpty(mode)) {
            uri = uri_template.replace("MODE", mode);
        } else {
            uri = uri_template.replace("MODE", "");
        }

        // Optional parameters are appended only when set: mode normal, ratio 0 and effect id 42
        // give ...allow_no_group=true&effect_id=42&ratio=0, while id 0 or ratio -1 adds nothing.
        if (effectId > 0) {
            uri = uri + "&effect_id=" + effectId;
        }
        if (ratio >= 0) {
            uri = uri + "&ratio=" + ratio;
        }

        startMainWithUri(activity, uri);
    }

    public static void startMainWithUri(Activity activity, String uri) {
        // 这里统一加载特效页面
        if (!CommonUtil.isEmpty(uri)) {
            Intent recordIntent = new Intent();
            recordIntent.putExtra("is_from_internal", true);
            recordIntent.putExtra("uri_cmd_full", Uri.parse(uri));
            // The main activity handles the intent in place; otherwise CLEAR_TOP reuses a running
            // instance by closing the activities above it.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).handleInternalIntent(recordIntent);
            } else {
                recordIntent.setClass(activity, MainActivity.class);
                recordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(recordIntent);
            }
        }
    }
}
