package com.draletro.beauty.basic.filter.group;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.data.FilterRepository;
import com.draletro.beauty.data.FilterRepositoryLoader;
import com.draletro.beauty.filter.manager.FilterCallbacks;
import com.draletro.beauty.filter.manager.FilterDataManager;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.db.FilterResDb;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.FilterGroupData;
import com.lemon.faceu.common.strength.StrengthManager;
import com.moru.cdfe.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group-3 filter panel over stored filter data: sliding applies the next filter, whose saved
 * strength reaches the bar and whose name the indicator shows; the data manager's update
 * listeners hear a finished load.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFilterFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        storeFilterData();
    }

    /** Later tests read the filter data afresh, not this partial list. */
    @After
    public void forgetFilterData() {
        ReflectionHelpers.setStaticField(FilterDataManager.class, "instance", null);
    }

    /**
     * Filter records 101, 301 and 302 and the stored list (groups 1 and 3), read afresh.
     */
    public static void storeFilterData() throws Exception {
        Field instance = FilterDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FilterRepository.setPaused(false);

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "filters");
        SQLiteDatabase effects = AppContainer.getInstance().getCommonResDb().getWritableDatabase();
        insertRecord(effects, 101L, "Smooth", 3, new File(dir, "101"));
        insertRecord(effects, 301L, "Rose", 5, new File(dir, "301"));
        insertRecord(effects, 302L, "Mint", 5, new File(dir, "302"));

        // The filter list as an earlier refresh stored it: groups 1 and 3.
        JSONArray groups = new JSONArray()
                .put(group(1L, 101L, 101L))
                .put(group(3L, 301L, 301L, 302L));
        SQLiteDatabase filters = new FilterResDb(RuntimeEnvironment.getApplication(), "filter_db_res").getWritableDatabase();
        filters.execSQL("CREATE TABLE IF NOT EXISTS filter_data (id integer PRIMARY KEY, version text, pathPrefix text, groups text)");
        filters.execSQL("INSERT OR REPLACE INTO filter_data (id, version, pathPrefix, groups) VALUES (?, ?, ?, ?)",
                new Object[]{0, "1", "http://127.0.0.1/filters/", groups.toString()});

        StrengthManager.getInstance().setLevel("302", 5, 33);
    }

    private static void insertRecord(SQLiteDatabase db, long id, String name, int type, File unzipDir) {
        unzipDir.mkdirs();
        db.execSQL("INSERT OR REPLACE INTO effect_set (id, name, displayName, type, downloadStatus, unzipPath, resourceId, extra, effectFlag, iconUrl, selectedIconUrl) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, name.toLowerCase(), name, type, 3, unzipDir.getAbsolutePath(), id + 1000, "{\"detail_type\":5}", 0, name.toLowerCase() + ".png", name.toLowerCase() + ".png"});
    }

    private static JSONObject group(long id, long defaultId, long... itemIds) throws Exception {
        JSONArray items = new JSONArray();
        for (long itemId : itemIds) {
            items.put(new JSONObject().put("id", itemId));
        }
        return new JSONObject().put("id", id).put("name", "g" + id).put("display_name", "Group " + id)
                .put("default_id", defaultId).put("items", items);
    }

    public static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    private static int barLevel(FaceModeLevelAdjustBar bar) throws Exception {
        Field level = FaceModeLevelAdjustBar.class.getDeclaredField("level");
        level.setAccessible(true);
        return level.getInt(bar);
    }

    @Test
    public void slidingAppliesTheNextFilterWithItsSavedStrengthAndName() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final FilterFragment fragment = new FilterFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(301L, fragment.getSelectedFilterId(3));

        final TextView indicator = (TextView) fragment.getView().findViewById(R.id.tv_filter_indicator);
        final FaceModeLevelAdjustBar bar = (FaceModeLevelAdjustBar) fragment.getView().findViewById(R.id.lv_face_model_adjustor_bar);

        fragment.switchToNextFilterBySlide();
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return fragment.getSelectedFilterId(3) == 302L;
            }
        });
        assertEquals(302L, fragment.getSelectedFilterId(3));
        assertEquals(33, barLevel(bar));
        assertEquals("Mint", indicator.getText().toString());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.rl_filter_indicator).getVisibility());
        assertEquals(Long.valueOf(302L), fragment.getFilterSwitcher().getCurrentFilter().getId());

        // The next slide wraps to index 0, which turns the face-model bar off.
        fragment.switchToNextFilterBySlide();
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return fragment.getSelectedFilterId(3) == 301L;
            }
        });
        assertEquals(Long.valueOf(301L), fragment.getFilterSwitcher().getCurrentFilter().getId());
        assertEquals("Rose", indicator.getText().toString());
        assertNotEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void updateListenersHearAFinishedLoad() throws Exception {
        final List<String> heard = new ArrayList<>();
        FilterDataManager manager = FilterDataManager.getInstance();
        manager.addUpdateListener(new FilterCallbacks.FilterUpdateListener() {
            @Override
            public void onLoadFinished(boolean success) {
                heard.add("finished " + success);
            }

            @Override
            public void onItemChanged(long groupId, long id) {
                heard.add("item " + groupId + " " + id);
            }
        });
        manager.loadFilters(false);
        assertEquals(3, manager.getFilterData().getGroups().size());

        // What the repository hands over after a refresh: a fresh copy of the stored list.
        FilterGroupData data = new FilterRepository().getData();
        Field callbackField = FilterDataManager.class.getDeclaredField("updateCallback");
        callbackField.setAccessible(true);
        ((FilterRepositoryLoader.LoadCallback) callbackField.get(manager)).onSuccess(data);
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return heard.contains("finished true");
            }
        });

        assertTrue(heard.toString(), heard.contains("finished true"));
        assertTrue(heard.toString(), heard.contains("item 3 301"));
        // Group 4 (built from group 1) sits at index 2, once.
        assertEquals(3, manager.getFilterData().getGroups().size());
        assertEquals(Long.valueOf(4L), manager.getFilterData().getGroups().get(2).getId());
    }

    /**
     * A default filter not yet on the phone is fetched from the list's address and unpacked, and
     * its params file's values are stored with it.
     */
    @Test
    public void aDefaultFilterNotYetHereIsFetchedUnpackedAndItsParamsStored() throws Exception {
        // another load of the same filter, its package still downloading
        File other = new File(com.lemon.faceu.common.config.PathConfig.filterDir, "101.zip");
        other.getParentFile().mkdirs();
        java.nio.file.Files.write(other.toPath(), new byte[3]);
        EffectInfo smooth = loadDefault("{\"touchable\":1}", 3);
        assertEquals(3, other.length());
        assertTrue(new File(smooth.getUnzipPath(), "params.txt").exists());
        assertEquals(1, smooth.getTouchMode());
    }

    /**
     * A package whose params file isn't JSON ends as a failed load (status 2), not loading for
     * ever, and the run of the defaults still ends.
     */
    @Test
    public void aDefaultFilterWhoseParamsArentJsonEndsAsAFailedLoad() throws Exception {
        final List<Long> applied = new ArrayList<>();
        FilterDataManager.getInstance().addApplyListener(applied::add);
        assertEquals(2, loadDefault("not json", 2).getDownloadStatus());
        idleUntil(() -> !applied.isEmpty());
        assertEquals(java.util.Collections.singletonList(-1L), applied);
    }

    /** Two runs of the defaults back to back each end once their own loads are in. */
    @Test
    public void eachRunOfTheDefaultsEndsOnItsOwnLoads() throws Exception {
        final List<Long> applied = new ArrayList<>();
        FilterDataManager.getInstance().addApplyListener(applied::add);
        FilterDataManager.getInstance().applyDefaults();
        FilterDataManager.getInstance().applyDefaults();
        idleUntil(() -> applied.size() == 2);
        assertEquals(java.util.Arrays.asList(-1L, -1L), applied);
    }

    /** A stored list of one group still gets the looks group (4), after it. */
    @Test
    public void aListOfOneGroupGetsTheLooksGroupAfterIt() throws Exception {
        new FilterResDb(RuntimeEnvironment.getApplication(), "filter_db_res").getWritableDatabase().execSQL(
                "UPDATE filter_data SET groups = ? WHERE id = 0", new Object[]{new JSONArray().put(group(1L, 101L, 101L)).toString()});
        FilterDataManager.getInstance().loadFilters(false);
        assertEquals(Long.valueOf(4L), FilterDataManager.getInstance().getFilterData().getGroups().get(1).getId());
    }

    /** The default look (group 10's 1001), a record of the effect resource store, is fetched and applied. */
    @Test
    public void theDefaultLookIsFetchedFromItsStoreAndApplied() throws Exception {
        AppContainer.getInstance().getCommonResDb().getWritableDatabase().execSQL("INSERT OR REPLACE INTO effect_res (id, name, displayName, type, downloadStatus, resourceId, extra, effectFlag, iconUrl, selectedIconUrl) VALUES (1001, 'city', 'City', 15, 0, 2001, '{\"detail_type\":15}', 0, 'city.png', 'city.png')");
        new FilterResDb(RuntimeEnvironment.getApplication(), "filter_db_res").getWritableDatabase().execSQL(
                "UPDATE filter_data SET groups = substr(groups, 1, length(groups) - 1) || ? WHERE id = 0",
                new Object[]{"," + group(10L, 1001L, 1001L) + "]"});
        String path = loadDefault("effect_res", 1001L, "city", "{\"type\":\"style\"}", 3).getUnzipPath();
        final List<String> paths = new ArrayList<>();
        idleUntil(() -> {
            for (com.lemon.faceu.plugin.camera.misc.FilterParam result : FilterDataManager.getInstance().getCurrentResults()) {
                if (result != null && result.id == 1001L) {
                    paths.add(result.filePath);
                }
            }
            return !paths.isEmpty();
        });
        assertEquals(java.util.Collections.singletonList(path), paths);
    }

    private static EffectInfo loadDefault(String params, final int status) throws Exception {
        return loadDefault("effect_set", 101L, "smooth", params, status);
    }

    /** The default filter id (a record of table), its package /filters/NAME holding these params, loaded until its status is this. */
    private static EffectInfo loadDefault(String table, final long id, String name, String params, final int status) throws Exception {
        final ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("params.txt"));
            out.write(params.getBytes("UTF-8"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/filters/" + name, exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            AppContainer.getInstance().getCommonResDb().getWritableDatabase()
                    .execSQL("UPDATE " + table + " SET downloadStatus = 0 WHERE id = ?", new Object[]{id});
            new FilterResDb(RuntimeEnvironment.getApplication(), "filter_db_res").getWritableDatabase().execSQL(
                    "UPDATE filter_data SET pathPrefix = ?", new Object[]{"http://127.0.0.1:" + server.getAddress().getPort() + "/filters/"});
            FilterDataManager.getInstance().applyDefaults();
            idleUntil(() -> FilterRepository.storeOf(id == 1001L ? 10 : 1).findById(id).getDownloadStatus() == status);
        } finally {
            server.stop(0);
        }
        return FilterRepository.storeOf(id == 1001L ? 10 : 1).findById(id);
    }
}
