package com.lemon.faceu.common.version;

import android.text.TextUtils;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.PreferenceStore;

/**
 * Remembers the app version in which the user first took a photo and first recorded a video.
 */
public class VersionRecord {

    /**
     * Only the first non-empty version is kept: once a key holds a value, later calls leave it
     * alone, and an empty or null appVersion is never stored.
     */
    private static final String KEY_PHOTO_VERSION = "sys_first_photo_version";

    private static final String KEY_VIDEO_VERSION = "sys_first_video_version";

    public static void recordPhotoVersion(String appVersion) {
        record(KEY_PHOTO_VERSION, appVersion);
    }

    public static void recordVideoVersion(String appVersion) {
        record(KEY_VIDEO_VERSION, appVersion);
    }

    private static void record(String key, String appVersion) {
        PreferenceStore store = AppContainer.getInstance().getKeyValueStore();
        if (!TextUtils.isEmpty(appVersion) && TextUtils.isEmpty(store.getString(key, null))) {
            store.setString(key, appVersion);
        }
    }
}
