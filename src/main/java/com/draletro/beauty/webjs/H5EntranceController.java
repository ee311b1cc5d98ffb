/*
 * Decides whether an H5 entrance (image and jump URL) is shown, based on a JSON record kept in the
 * app key-value store and loaded once by a lazily created singleton. The constructor reads local
 * flags that may force the entrance on, then parses the stored JSON. requestEntranceData stamps
 * the first request time, persists it and posts an EntranceEvent. shouldShow then needs that time
 * to be under a day old, both URLs set and the app-wide display switch on, unless forced.
 */
package com.draletro.beauty.webjs;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.webjs.event.EntranceEvent;
import com.moru.cdfe.R;

import org.json.JSONException;
import org.json.JSONObject;

public class H5EntranceController {
    private static final int defaultResId = R.drawable.ic_local_h5_icon;
    private static final String jsonArrayKey = "sys_h5_entrance_json_array_string";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long INTERVAL = 86400000L;
    private static final String LOCAL_H5_CLOSE_KEY = "sys.local.h5.close";
    private static final String LOCAL_H5_NOT_NEED_KEY = "sys_local_h5_show_not_need";
    private static final String LOCAL_H5_ENTRANCE_SHOW_FIRST_TIME = "sys_local_h5_entrance_first_time";
    private JSONObject entranceJson;
    /**
     * When true, shouldShow returns true and getJumpUrl returns a fixed address, skipping every
     * stored-data check.
     */
    private boolean forceShow = false;

    public static H5EntranceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so JVM class initialisation builds
     * exactly one instance.
     */
    private static class SingletonHolder {
        public static final H5EntranceController INSTANCE = new H5EntranceController();
    }

    private H5EntranceController() {
        // With nothing stored, "{}" yields an empty object; a parse failure below also falls back
        // to an empty object.
        String json = AppContainer.getInstance().getKeyValueStore().getString(jsonArrayKey, "{}");
        initLocalFlags();
        try {
            entranceJson = new JSONObject(json);
        } catch (JSONException e) {
            Logger.w("H5EntranceController", "H5EntranceController: ", e);
            entranceJson = new JSONObject();
        }
    }

    /**
     * Changes only the in-memory JSON; the store is written only when flush runs.
     */
    public void setEntranceInfo(String imageUrl, String jumpUrl) {
        if (entranceJson == null) {
            entranceJson = new JSONObject();
        }
        try {
            entranceJson.put("image_url", imageUrl);
            entranceJson.put("jump_url", jumpUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean shouldShow() {
        if (forceShow) {
            return forceShow;
        }
        long time = entranceJson.optLong("req_time");
        // Example: stamped at T, the check passes at T+23h (difference under 86400000) and fails
        // at T+25h.
        boolean withinInterval = time == -1 || System.currentTimeMillis() - time < INTERVAL;
        return withinInterval && !CommonUtil.isEmpty(entranceJson.optString("image_url")) && !CommonUtil.isEmpty(entranceJson.optString("jump_url")) && AppContainer.getInstance().shouldDisplayH5();
    }

    public String getImageUrl() {
        return entranceJson.optString("image_url");
    }

    public int getIconResId() {
        return defaultResId;
    }

    public String getJumpUrl() {
        if (forceShow) {
            return "https://www.wjx.cn/jq/26265352.aspx";
        }
        return entranceJson.optString("jump_url");
    }

    private void flush() {
        PreferenceStore ks = AppContainer.getInstance().getKeyValueStore();
        ks.setString(jsonArrayKey, entranceJson.toString());
        ks.flush();
    }

    public void requestEntranceData() {
        // A default of -1 marks that no request has been stamped yet.
        long reqTime = entranceJson.optLong("req_time", -1);
        if (AppContainer.getInstance().shouldDisplayH5() && (reqTime == -1 || System.currentTimeMillis() - entranceJson.optLong("req_time") < INTERVAL)) {
            // Only the first request is stamped, so the one-day window is not renewed by later
            // calls.
            if (reqTime == -1) {
                try {
                    entranceJson.put("req_time", System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                flush();
            }
            EntranceEvent event = new EntranceEvent();
            EventBus.getInstance().post(event);
        }
    }

    public boolean isForced() {
        return forceShow;
    }

    public void setForced(boolean forceShow) {
        this.forceShow = forceShow;
    }

    /**
     * Checks run in priority order: the close flag wins, then the not-need flag, then old users,
     * then the first-show window.
     */
    private void initLocalFlags() {
        int closeFlag = AppContainer.getInstance().getKeyValueStore().getInt(LOCAL_H5_CLOSE_KEY, 0);
        if (closeFlag == 1) {
            forceShow = false;
            return;
        }
        int notNeedFlag = AppContainer.getInstance().getKeyValueStore().getInt(LOCAL_H5_NOT_NEED_KEY, 0);
        if (notNeedFlag == 1) {
            return;
        }
        if (AppContainer.getInstance().isOldUserOne()) {
            //老用户强制展示
            AppContainer.getInstance().getKeyValueStore().setLong(LOCAL_H5_ENTRANCE_SHOW_FIRST_TIME, System.currentTimeMillis());
            forceShow = true;
            return;
        }
        // A default of -1 means no first-show time was stored, so the showTime > 0 test fails and
        // forceShow keeps its value.
        long showTime = AppContainer.getInstance().getKeyValueStore().getLong(LOCAL_H5_ENTRANCE_SHOW_FIRST_TIME, -1);
        if (showTime > 0 && (System.currentTimeMillis() - showTime) < INTERVAL) {
            //其他用户在首次展示后一天内强制展示
            forceShow = true;
            return;
        }
    }
}
