package com.draletro.beauty.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.config.ServerUrls;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.db.FilterResDb;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.filter.FilterGroupData;
import com.lemon.faceu.common.http.SecureHttpScene;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The filter groups from the filter server (beautyfilter), kept in filter_db_res, and the user's
 * filter picks and level ids in the PreferenceStore.
 * <p>
 * The server answers {version, url_prefix, groups: [{id, name, display_name, default_id, icon_url,
 * selected_icon_url, items: [{id, name, display_name, type, resource_id, icon_url,
 * selected_icon_url, extra, effect_flag, parent_id}]}]}. The groups are stored as received, and
 * every item as a record of EffectSetDb (download status 2, or 3 if already downloaded). Each
 * getData reads a new copy, with the items as their EffectSetDb records.
 */
public class FilterRepository {
    private static final String TAG = "FilterRepository";
    private static final String KEY_SELECTED_IDS = "filter_selected_ids";
    private static final String KEY_LEVEL_IDS = "filter_level_ids";

    /**
     * Static, so shared by every instance. volatile so a change on one thread is seen on the
     * others.
     */
    private static volatile boolean paused;
    private static volatile boolean inMultiCamera;

    private final List<FilterRepositoryLoader.LoadCallback> callbacks = new CopyOnWriteArrayList<>();
    // Bumped by each refresh and by cancel; a refresh whose number is no longer current is dropped.
    private final AtomicInteger requestId = new AtomicInteger();
    private List<Long> groupIds = new ArrayList<>();
    private FilterResDb filterResDb;

    public FilterRepository() {
    }

    public static boolean isEnabled() {
        return !paused;
    }

    public static void setPaused(boolean pause) {
        paused = pause;
    }

    /**
     * Set when a panel is hosted by the multi-camera page.
     */
    public static void setInMultiCamera(boolean multiCamera) {
        inMultiCamera = multiCamera;
    }

    public void addCallback(FilterRepositoryLoader.LoadCallback callback) {
        callbacks.add(callback);
    }

    /**
     * The stored groups, or null when none are stored. Also starts a refresh from the server.
     */
    public FilterGroupData getData() {
        FilterGroupData data = readStored();
        // Sends "" when nothing is stored. The returned data is the stored copy from before this
        // refresh answers.
        refresh(data == null ? "" : data.getVersion());
        return data;
    }

    /**
     * Forgets the stored version, so the next refresh takes the server's list whatever it is.
     */
    public void reset() {
        ContentValues values = new ContentValues();
        values.put("version", "");
        // Touches only an existing row 0. Afterwards the stored version is "", which matches only
        // a response whose version is missing or empty.
        getDatabase().update("filter_data", values, "id=?", new String[]{"0"});
    }

    /**
     * The running refresh, if any, reports nothing.
     */
    public void cancel() {
        // Makes the running refresh's id stale, so it reports neither onSuccess nor onFailure.
        requestId.incrementAndGet();
    }

    /**
     * Each group's default filter, the picks used while none are saved.
     */
    public void setGroupIds(List<Long> ids) {
        groupIds = ids;
    }

    public List<Long> getSavedIds() {
        List<Long> ids = readIds(KEY_SELECTED_IDS);
        // Returns a copy of groupIds, so a caller may change the list without touching groupIds.
        return ids.isEmpty() ? new ArrayList<>(groupIds) : ids;
    }

    public void saveSelectedIds(List<Long> ids) {
        saveIds(KEY_SELECTED_IDS, ids);
    }

    public List<Long> getLevelIds() {
        return readIds(KEY_LEVEL_IDS);
    }

    public void saveLevelIds(List<Long> ids) {
        saveIds(KEY_LEVEL_IDS, ids);
    }

    private void refresh(String version) {
        // Each refresh takes a new id, so of overlapping refreshes only the latest reports.
        final int id = requestId.incrementAndGet();
        JSONObject request = new JSONObject();
        try {
            request.put("version", version);
        } catch (JSONException e) {
            Logger.e(TAG, "build request failed", e);
        }
        SecureHttpScene scene = new SecureHttpScene(ServerUrls.beautyFilterUrl, request, null, false);
        scene.setListener(new SecureHttpScene.Callback() {
            @Override
            public void onSuccess2(SecureHttpScene scene, JSONObject responseJson) {
                if (id == requestId.get()) {
                    onResponse(responseJson.optJSONObject("data"));
                }
            }

            @Override
            public void onFailed(SecureHttpScene scene, JSONObject responseJson) {
                if (id == requestId.get()) {
                    // The server's ret, or -1 when there is no body or no ret.
                    notifyFailure(responseJson == null ? -1 : responseJson.optInt("ret", -1));
                }
            }

            @Override
            public void onCertError(SecureHttpScene scene) {
                if (id == requestId.get()) {
                    notifyFailure(-1);
                }
            }
        });
        TaskExecutor.execute(scene, "filter_refresh");
    }

    private void onResponse(JSONObject data) {
        FilterGroupData stored = readStored();
        JSONArray groups = data == null ? null : data.optJSONArray("groups");
        String version = data == null ? "" : data.optString("version");
        // Nothing newer: no list, or the version already stored.
        if (groups == null || groups.length() == 0
                || (stored != null && version.equals(stored.getVersion()))) {
            for (FilterRepositoryLoader.LoadCallback callback : callbacks) {
                // null means nothing new; listeners keep what they have.
                callback.onSuccess(null);
            }
            return;
        }
        try {
            // Items are written before the group row. A bad item stops here with the version
            // unchanged, so the next refresh tries again. Items already written stay.
            saveItems(groups);
        } catch (JSONException e) {
            Logger.e(TAG, "bad filter list", e);
            notifyFailure(-1);
            return;
        }
        ContentValues values = new ContentValues();
        // Row 0 is the only row and is replaced on each update.
        values.put("id", 0);
        values.put("version", version);
        values.put("pathPrefix", data.optString("url_prefix"));
        values.put("groups", groups.toString());
        getDatabase().insertWithOnConflict("filter_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        for (FilterRepositoryLoader.LoadCallback callback : callbacks) {
            // Each listener gets its own copy read from the database.
            callback.onSuccess(readStored());
        }
    }

    private void notifyFailure(int errorCode) {
        for (FilterRepositoryLoader.LoadCallback callback : callbacks) {
            callback.onFailure(errorCode);
        }
    }

    /**
     * Writes every item of the list into the effect set table, keeping the download of an item
     * already downloaded.
     */
    private void saveItems(JSONArray groups) throws JSONException {
        SQLiteDatabase db = AppContainer.getInstance().getCommonResDb().getWritableDatabase();
        for (int i = 0; i < groups.length(); i++) {
            JSONArray items = groups.getJSONObject(i).optJSONArray("items");
            // getLong throws for a group without an id, which fails the whole list.
            long groupId = groups.getJSONObject(i).getLong("id");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                long id = item.getLong("id");
                EffectInfo existing = storeOf(groupId).findById(id);
                // Only status 3 is kept, with its unzip path. Every other item is reset to 2 with
                // an empty path.
                boolean downloaded = existing != null && existing.getDownloadStatus() == 3;
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("name", item.optString("name"));
                values.put("displayName", item.optString("display_name"));
                values.put("type", item.optInt("type"));
                values.put("resourceId", item.optLong("resource_id"));
                values.put("iconUrl", item.optString("icon_url"));
                values.put("selectedIconUrl", item.optString("selected_icon_url"));
                values.put("extra", item.optString("extra"));
                values.put("effectFlag", item.optInt("effect_flag"));
                // The server's items have no such field, so the stored flag is kept, or 0 for a
                // new item.
                values.put("lowPhoneTipFlag", existing != null ? existing.lowPhoneTipFlag : 0);
                values.put("downloadStatus", downloaded ? 3 : 2);
                values.put("unzipPath", downloaded ? existing.getUnzipPath() : "");
                // Must pick the same table as storeOf does for the group, or findById will not see
                // the record.
                db.insertWithOnConflict(groupId == 10 ? "effect_res" : "effect_set", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    private FilterGroupData readStored() {
        Cursor cursor = getDatabase().rawQuery("SELECT version, pathPrefix, groups FROM filter_data WHERE id = ?",
                new String[]{"0"});
        try {
            if (!cursor.moveToFirst()) {
                // null both when no row exists and on bad JSON, so callers cannot tell the two
                // apart.
                return null;
            }
            FilterGroupData data = new FilterGroupData();
            data.setVersion(cursor.getString(0));
            data.setPathPrefix(cursor.getString(1));
            JSONArray groups = new JSONArray(cursor.getString(2));
            for (int i = 0; i < groups.length(); i++) {
                data.getGroups().add(readGroup(groups.getJSONObject(i)));
            }
            return data;
        } catch (JSONException e) {
            Logger.e(TAG, "bad stored filter list", e);
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The records of group 10 (the looks) are the effect resource store's, where the looks panel
     * and the camera read them; the other groups' are the filter set's.
     */
    public static EffectStorage storeOf(long groupId) {
        return groupId == 10 ? AppContainer.getInstance().getEffectResDb() : AppContainer.getInstance().getEffectSetDb();
    }

    private FilterGroup readGroup(JSONObject json) throws JSONException {
        FilterGroup group = new FilterGroup();
        group.setId(json.getLong("id"));
        group.setName(json.optString("name"));
        group.setDisplayName(json.optString("display_name"));
        // null when default_id is absent. getLong throws if it is present but not a number.
        group.setDefaultFilterId(json.has("default_id") ? json.getLong("default_id") : null);
        group.setIconUrl(json.optString("icon_url"));
        group.setSelectedIconUrl(json.optString("selected_icon_url"));
        List<EffectInfo> items = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Items without a stored record are skipped, so items and ids can be shorter than the
            // server's list.
            EffectInfo record = storeOf(group.getId()).findById(item.getLong("id"));
            if (record != null) {
                // Set only on this read copy; optLong gives 0 when parent_id is absent.
                record.parentId = item.optLong("parent_id");
                items.add(record);
                ids.add(record.getId());
            }
        }
        group.setItems(items);
        group.setItemIds(ids);
        return group;
    }

    /**
     * Ids are kept comma-separated in their order; an empty place stands for a null id.
     */
    private List<Long> readIds(String key) {
        List<Long> ids = new ArrayList<>();
        String value = AppContainer.getInstance().getKeyValueStore().getString(key, "");
        // An empty value gives an empty list. So a list of one null saves as "" and reads back as
        // [].
        if (value.isEmpty()) {
            return ids;
        }
        // The -1 limit keeps trailing empty places: "5,,7," gives [5, null, 7, null]. A place that
        // is not a number throws.
        for (String id : value.split(",", -1)) {
            ids.add(id.isEmpty() ? null : Long.parseLong(id));
        }
        return ids;
    }

    private void saveIds(String key, List<Long> ids) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                value.append(',');
            }
            if (ids.get(i) != null) {
                value.append(ids.get(i));
            }
        }
        AppContainer.getInstance().getKeyValueStore().setString(key, value.toString());
    }

    /**
     * synchronized so only one FilterResDb is made.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (filterResDb == null) {
            filterResDb = new FilterResDb(AppContainer.getInstance().getContext(), "filter_db_res");
            // Runs once per instance, on first use. IF NOT EXISTS leaves an existing table and its
            // row as they are.
            filterResDb.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS filter_data (id integer PRIMARY KEY, version text, pathPrefix text, groups text)");
        }
        return filterResDb.getWritableDatabase();
    }
}
