package com.draletro.beauty.advertisement.recommend;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recommendation config ("shootingrec" of the global config): {"cv": version, "cd": [{"id":
 * ...}, ...]}, stored with its version in the key-value store, and the ids of the items already
 * shown. getLocalItems reads the items kept in memory, which refresh reloads from the store.
 */
public class RecommendConfigManager {
    private static final String TAG = "RecommendConfigManager";
    static final String KEY_VERSION = "sys_recommend_config_version";
    static final String KEY_CONFIG = "sys_recommend_config_json";
    static final String KEY_SHOWN_IDS = "sys_recommend_shown_ids";

    /**
     * Null until the first getLocalItems; refresh replaces it.
     */
    private static List<RecommendItem> localItems;

    public static int getConfigVersion() {
        return store().getInt(KEY_VERSION, 0);
    }

    public static synchronized List<RecommendItem> getLocalItems() {
        if (localItems == null) {
            localItems = loadItems();
        }
        // A copy, so callers cannot change the cached items.
        return new ArrayList<>(localItems);
    }

    public static void saveConfig(int version, String config) {
        // The cache is left unchanged; refresh must run before getLocalItems shows the new items.
        store().setInt(KEY_VERSION, version);
        store().setString(KEY_CONFIG, config);
    }

    /**
     * Items of "cd" without an id are skipped.
     */
    public static List<RecommendItem> parseItems(JSONObject config) {
        List<RecommendItem> items = new ArrayList<>();
        JSONArray array = config.optJSONArray("cd");
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Non-object entries and entries with a missing or empty id are skipped.
            String id = item == null ? "" : item.optString("id");
            if (!id.isEmpty()) {
                items.add(new RecommendItem(id));
            }
        }
        return items;
    }

    public static boolean isShown(RecommendItem item) {
        String ids = store().getString(KEY_SHOWN_IDS, "");
        // Ids are stored comma-joined and must match exactly; an empty value means nothing has
        // been shown.
        return !ids.isEmpty() && Arrays.asList(ids.split(",")).contains(item.getId());
    }

    public static void clearShownRecords() {
        store().setString(KEY_SHOWN_IDS, "");
    }

    public static synchronized void refresh() {
        localItems = loadItems();
    }

    static List<RecommendItem> loadItems() {
        String config = store().getString(KEY_CONFIG, "");
        // No stored config gives an empty list.
        if (config == null || config.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            return parseItems(new JSONObject(config));
        } catch (JSONException e) {
            Logger.e(TAG, "stored config is not json, " + e.getMessage());
            return new ArrayList<>();
        }
    }

    static PreferenceStore store() {
        return AppContainer.getInstance().getKeyValueStore();
    }
}
