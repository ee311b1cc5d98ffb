package com.draletro.beauty.basic.filter.strength;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.filter.manager.FilterDataManager;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.db.FilterResDb;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.moru.cdfe.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stored filter data with a looks group (10: two downloaded looks with cached icons, 15-type
 * strength) beside group 3, a style panel hosted in an activity, and a host that records what
 * the panel asks of it.
 */
class StyleStripFixture {
    static final String PREFIX = "http://127.0.0.1/filters/";
    static final long LOOKS_A = 700001L;
    static final long LOOKS_B = 700002L;

    static void seed() throws Exception {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        // Clears the manager's static instance, so filter data read before this seed is not kept
        // into the tests that use it.
        Field instance = FilterDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "looks");
        SQLiteDatabase effects = AppContainer.getInstance().getCommonResDb().getWritableDatabase();
        insertRecord(effects, "effect_set", 301L, "Rose", 5, new File(dir, "301"), "rose.png");
        // Both looks go into effect_set and effect_res, with type 15. Rose (301, type 5) goes only
        // into effect_set.
        for (String table : new String[]{"effect_set", "effect_res"}) {
            insertRecord(effects, table, LOOKS_A, "Amber", 15, new File(dir, "a"), "amber.png");
            insertRecord(effects, table, LOOKS_B, "Berry", 15, new File(dir, "b"), "berry.png");
        }

        // Group 3 holds only Rose and defaults to it. Group 10 holds both looks in the order A, B
        // and defaults to A.
        JSONArray groups = new JSONArray()
                .put(group(3L, 301L, 301L))
                .put(group(10L, LOOKS_A, LOOKS_A, LOOKS_B));
        SQLiteDatabase filters = new FilterResDb(RuntimeEnvironment.getApplication(), "filter_db_res").getWritableDatabase();
        // A single row with id 0 holds every group as JSON text. Icon names are joined to
        // pathPrefix, which is why cacheIcon hashes PREFIX + icon.
        filters.execSQL("CREATE TABLE IF NOT EXISTS filter_data (id integer PRIMARY KEY, version text, pathPrefix text, groups text)");
        filters.execSQL("INSERT OR REPLACE INTO filter_data (id, version, pathPrefix, groups) VALUES (?, ?, ?, ?)",
                new Object[]{0, "1", PREFIX, groups.toString()});
    }

    private static void insertRecord(SQLiteDatabase db, String table, long id, String name, int type, File unzipDir,
                                     String icon) throws Exception {
        // The unpacked folder must exist for the row to point at. If it is already there, mkdirs
        // returns false and nothing changes.
        unzipDir.mkdirs();
        // INSERT OR REPLACE keys on id, so seeding twice overwrites rows instead of failing. The
        // name is the lowercased display name ("Amber" gives "amber"). resourceId is id + 1000
        // (700001 gives 701001). The selected icon is the icon with a "sel_" prefix.
        db.execSQL("INSERT OR REPLACE INTO " + table + " (id, name, displayName, type, downloadStatus, unzipPath, iconUrl, selectedIconUrl, resourceId, extra, effectFlag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, name.toLowerCase(), name, type, 3, unzipDir.getAbsolutePath(), icon, "sel_" + icon,
                        id + 1000, "{\"detail_type\":15}", 0});
        cacheIcon(PREFIX + icon);
        cacheIcon(PREFIX + "sel_" + icon);
    }

    private static void cacheIcon(String url) throws Exception {
        // An empty file named by the md5 of the full URL is what counts as a cached icon here. The
        // URL must equal PREFIX + icon exactly, since any other text hashes to another name.
        File file = new File(PathConfig.filterDir + "/icon/" + StringUtils.md5(url));
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private static JSONObject group(long id, long defaultId, long... itemIds) throws Exception {
        JSONArray items = new JSONArray();
        for (long itemId : itemIds) {
            items.put(new JSONObject().put("id", itemId));
        }
        // Items carry ids only. Group 10 becomes name "g10" and display name "Group 10".
        return new JSONObject().put("id", id).put("name", "g" + id).put("display_name", "Group " + id)
                .put("default_id", defaultId).put("items", items);
    }

    static StyleFilterFragment start(Host host) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StyleFilterFragment fragment = new StyleFilterFragment();
        // The listener is set before the fragment is attached, so calls made while it is created
        // already reach the host.
        fragment.setFilterListener(host);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView layOut(StyleFilterFragment fragment) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview_choose_filter);
        // An exact 4000 x 400 size lays the whole strip out at once. Without it, rows off-screen
        // have no view holder and row() returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        return list;
    }

    static View row(StyleFilterFragment fragment, int position, int viewId) {
        RecyclerView.ViewHolder holder = layOut(fragment).findViewHolderForAdapterPosition(position);
        // Null while the row at that position is not laid out or bound.
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    /**
     * Taps the looks row at position until the panel takes it: the row is ready once its state,
     * icon and loaded filter have come back from the background.
     */
    static void tapLooks(StyleFilterFragment fragment, Host host, int position, long looksId) throws Exception {
        // This polls for up to 5 s in 20 ms steps and stops once the host records the look applied
        // with original false. It does not fail on timeout, so callers must check host.calls
        // themselves.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !host.calls.contains("applyStyle " + looksId + " false")) {
            idle();
            View content = row(fragment, position, R.id.rl_filter_item_content);
            if (content != null) {
                // Taps before the row is ready are ignored by the panel, which is why the tap is
                // repeated.
                content.performClick();
            }
            Thread.sleep(20);
        }
        idle();
    }

    static FilterGroup storedGroup(long groupId) {
        for (FilterGroup group : FilterDataManager.getInstance().getFilterData().getGroups()) {
            if (group.groupId == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * A Pi filter that remembers the strengths it was given.
     */
    static class RecordingPiFilter extends PiFilter {
        /**
         * Every strength given, in call order.
         */
        final List<Integer> strengths = new ArrayList<>();

        RecordingPiFilter(int id, int type, String path) {
            super(id, type, path);
        }

        @Override
        public void setStrength(int strength) {
            super.setStrength(strength);
            strengths.add(strength);
        }

        int lastStrength() {
            // -1 when setStrength was never called.
            return strengths.isEmpty() ? -1 : strengths.get(strengths.size() - 1);
        }
    }

    /**
     * The camera side as the panel sees it: the filters it holds by type, and the calls it gets.
     */
    static class Host implements BaseFilter.FilterListener {
        /**
         * The listener calls below are not recorded: only the calls list is asserted on.
         */
        @Override
        public void onEffectSelected(EffectInfo effect, boolean automaticChange) {
        }

        @Override
        public void onBarAnimDownStart() {
        }

        @Override
        public void onFilterSwitched(long filterId, boolean fromScroll) {
        }

        @Override
        public void onHideChooseEffectBar() {
        }

        final List<String> calls = new ArrayList<>();
        /**
         * Filters keyed by type. An unset type gives null to the panel.
         */
        final Map<Integer, Filter> filters = new HashMap<>();

        @Override
        public Filter getFilterByType(int type) {
            return filters.get(type);
        }

        @Override
        public void applyStyle(long styleId, boolean original) {
            calls.add("applyStyle " + styleId + " " + original);
        }

        @Override
        public void selectItem(long groupId) {
            calls.add("selectItem " + groupId);
        }

        @Override
        public void setFilterGroup(FilterGroup group, boolean fromUser) {
            calls.add("setFilterGroup " + group.groupId);
        }
    }
}
