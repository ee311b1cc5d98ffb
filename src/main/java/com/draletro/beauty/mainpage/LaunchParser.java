/*
 * Reads one launch intent at construction into a LaunchState: an ad record, a deep-link target, a
 * saved activity index and whether the launch came from inside the app. An ad record takes
 * priority over a command URI, and either path may create a DeeplinkHelper, which
 * dispatchToFragment later runs against the activity and camera fragment. The getters only read
 * state filled in by the constructor, so each parser reflects the single intent it was given.
 */
package com.draletro.beauty.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.ad.model.AdPlayInfo;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.deeplink.DeeplinkHelper;

/**
 * 解析启动 Intent 中的参数
 */
public class LaunchParser {
    private Context mContext;
    LaunchState state = null;
    DeeplinkHelper deeplinkParser;

    /**
     * @param context       activity or application
     */
    public LaunchParser(boolean isIntentOnNew, Intent launchIntent, Context context) {
        mContext = context;
        // State exists before parsing, so the getters return null or false when the intent or its
        // extras are null.
        state = new LaunchState();
        state.skipLaunch = false;
        parseIntent(isIntentOnNew, launchIntent);
    }

    private void parseIntent(boolean isIntentOnNew, Intent intent) {
        if (null == intent || null == intent.getExtras()) {
            return;
        }
        // Runs first, so a URI restored from preferences is found by the uri_cmd_full lookup
        // below.
        restoreLoginPageUri(intent);
        AdPlayInfo info = intent.getParcelableExtra("ad_play");
        if (null != info) {
            handleAdPlayInfo(info);
            state.adPlayInfo = info;
        } else {
            Uri uri = intent.getParcelableExtra("uri_cmd_full");
            intent.getIntExtra("push_message_from", -1);
            if (null != uri) {
                handleDeeplinkUri(uri);
            } else if (!isIntentOnNew) {
                // Read only on a fresh launch with neither ad record nor URI; on onNewIntent the
                // index stays at its default of 0.
                state.activityIndex = intent.getIntExtra("activity_index", state.activityIndex);
            }
        }
        // Read for every intent that has extras, whichever branch above ran.
        state.isFromInternal = intent.getBooleanExtra("is_from_internal", false);
    }

    private void handleAdPlayInfo(AdPlayInfo info) {
        // Type 10 carries a deep link in its url and is parsed like a command URI; type 0 only
        // sets a flag; any other type records nothing beyond adPlayInfo.
        switch (info.type) {
            case 10: {
                if (!CommonUtil.isEmpty(info.url)) {
                    handleDeeplinkUri(Uri.parse(info.url));
                }
                break;
            }
            case 0: {
                state.isAdTypeZero = true;
                break;
            }
            default:
                break;
        }
    }

    private void handleDeeplinkUri(Uri uri) {
        if (null != uri) {
            // Replaces any earlier helper, so only the last URI handled is dispatched.
            deeplinkParser = new DeeplinkHelper(uri);
            state.deeplinkPage = deeplinkParser.getTargetPage();
            state.deeplinkUri = uri.toString();
            uri.getQueryParameter("action");
        }
    }

    public void dispatchToFragment(Activity activity, MultiCameraFragment cameraFrag) {
        if (activity != null) {
            int activityIndex = state.activityIndex;
            // Without a deep link, nothing is dispatched and the activity index is not used.
            if (null != deeplinkParser) {
                deeplinkParser.dispatch(activity, cameraFrag);
            }
        }
    }

    public String getDeeplinkPage() {
        return state.deeplinkPage;
    }

    public String getDeeplinkUri() {
        return state.deeplinkUri;
    }

    public AdPlayInfo getAdPlayInfo() {
        return state.adPlayInfo;
    }

    public boolean isFromInternal() {
        return state.isFromInternal;
    }

    /**
     * 有可能在登陆页面的uri被丢了，恢复
     */
    private static void restoreLoginPageUri(Intent intent) {
        // 判断是否是登陆页面返回
        if (null != intent && null == intent.getParcelableExtra("uri_cmd_full") &&
                "login_page".equals(intent.getStringExtra("launch_case"))) {
            // A stored URI is put into the intent and then removed from preferences, so it is
            // restored at most once.
            String uri = AppContainer.getInstance().getPreferences().getString(48, null);
            if (!CommonUtil.isEmpty(uri)) {
                intent.putExtra("uri_cmd_full", Uri.parse(uri));
                AppContainer.getInstance().getPreferences().setString(48, null);
            }
        }
    }

    /**
     * 启动状态
     */
    protected class LaunchState {
        /**
         * Fields keep Java defaults (null, false, 0) when parseIntent does not set them.
         */
        String deeplinkPage;
        String deeplinkUri;
        AdPlayInfo adPlayInfo;
        boolean isAdTypeZero;
        int activityIndex;
        boolean skipLaunch;
        boolean isFromInternal;
    }

}
