package com.draletro.beauty.basic.filter.beauty;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.beauty.data.FilterCatalog;
import com.draletro.beauty.basic.filter.beauty.data.GroupFilterItem;
import com.draletro.beauty.basic.filter.holder.LockableFilterHolder;
import com.draletro.beauty.basic.filter.ui.model.FilterSelectionState;
import com.draletro.beauty.data.FilterRepository;
import com.draletro.beauty.filter.manager.FilterDataManager;
import com.draletro.beauty.state.FilterState;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.db.FilterResDb;
import com.lemon.faceu.common.facemodel.FaceModelManager;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.strength.StrengthManager;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.plugin.camera.preview.CuteCameraFragment;
import com.lm.camerabase.base.CameraBase;
import com.moru.cdfe.R;

import org.json.JSONArray;
import org.json.JSONObject;
import com.lemon.faceu.common.effect.EffectInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beauty panel over stored filter data (group 1: a downloaded smoothing filter and the face
 * model 7001 under the 90001 row; group 2: makeup row 201 with two lipsticks): a tapped row's
 * strength goes through the bar to the host's filter and the store, a face-feature level lands in
 * the face model's config, and holding the compare button shows the raw camera frame.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyFilterFragmentTest {

    /**
     * The host's filter for a type, recording the strength it is given.
     */
    static class RecordingFilter implements Filter {
        final String id;
        final int type;
        int strength = -1;

        RecordingFilter(String id, int type) {
            this.id = id;
            this.type = type;
        }

        @Override
        public void setStrength(int strength) {
            this.strength = strength;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    static class RecordingHost implements BaseFilter.FilterListener {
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

        final RecordingFilter smoothing = new RecordingFilter("101", 3);
        final List<Integer> requestedTypes = new ArrayList<>();
        final List<Long> selectedGroups = new ArrayList<>();

        @Override
        public Filter getFilterByType(int type) {
            requestedTypes.add(type);
            return type == 3 ? smoothing : null;
        }

        @Override
        public void applyStyle(long styleId, boolean original) {
        }

        @Override
        public void selectItem(long groupId) {
            selectedGroups.add(groupId);
        }

        @Override
        public void setFilterGroup(FilterGroup group, boolean fromUser) {
        }
    }

    /**
     * The camera page, with its chain open to the test.
     */
    public static class CameraHost extends CuteCameraFragment {
        List<GpuImageFilter> chain() {
            return mFilterGroup.getFilters();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        storeData();
    }

    /** Groups 1 and 2 as an earlier refresh stored them, the next load's data. */
    public static void storeData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        resetSingleton(FilterDataManager.class);
        resetSingleton(StrengthManager.class);
        FilterSelectionState.needsDefaultSelection = true;
        FilterRepository.setPaused(false);

        File dir = new File(app.getFilesDir(), "filters");
        SQLiteDatabase effects = AppContainer.getInstance().getCommonResDb().getWritableDatabase();
        insertRecord(effects, 101L, "Smooth", 3, 3, new File(dir, "101"), 1101L, "{\"detail_type\":3}");
        insertRecord(effects, 7001L, "Natural", 4, 3, new File(dir, "7001"), 8001L, "{}");
        insertRecord(effects, 201L, "Lips", 0, 3, new File(dir, "201"), 0L, "{}");
        insertRecord(effects, 2011L, "No lipstick", 7, 3, new File(dir, "2011"), 3011L, "{}");
        insertRecord(effects, 2012L, "Red", 7, 3, new File(dir, "2012"), 3012L, "{}");

        // The filter list as an earlier refresh stored it: groups 1 and 2.
        JSONArray groups = new JSONArray()
                .put(group(1L, 101L, item(101L, 0L), item(7001L, 90001L)))
                .put(group(2L, 2011L, item(201L, 0L), item(2011L, 201L), item(2012L, 201L)));
        SQLiteDatabase filters = new FilterResDb(app, "filter_db_res").getWritableDatabase();
        filters.execSQL("CREATE TABLE IF NOT EXISTS filter_data (id integer PRIMARY KEY, version text, pathPrefix text, groups text)");
        filters.execSQL("INSERT OR REPLACE INTO filter_data (id, version, pathPrefix, groups) VALUES (?, ?, ?, ?)",
                new Object[]{0, "1", "http://127.0.0.1/filters/", groups.toString()});

        // The saved picks of the fold rows (201, 203, 202, 204, 90001): face model 7001.
        new FilterRepository().saveLevelIds(Arrays.asList(2011L, 0L, 0L, 0L, 7001L));
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void insertRecord(SQLiteDatabase db, long id, String name, int type, int status, File unzipDir,
                                     long resourceId, String extra) {
        unzipDir.mkdirs();
        db.execSQL("INSERT OR REPLACE INTO effect_set (id, name, displayName, type, downloadStatus, unzipPath, resourceId, extra, effectFlag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, name.toLowerCase(), name, type, status, unzipDir.getAbsolutePath(), resourceId, extra, 0});
    }

    private static JSONObject item(long id, long parentId) throws Exception {
        return new JSONObject().put("id", id).put("parent_id", parentId);
    }

    private static JSONObject group(long id, long defaultId, JSONObject... items) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return new JSONObject().put("id", id).put("name", "g" + id).put("display_name", "Group " + id)
                .put("default_id", defaultId).put("items", array);
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void idleUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * The bound group row showing the record id, after laying the list out wide enough for all.
     */
    private static LockableFilterHolder findRow(RecyclerView list, long id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 8000, 400);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof LockableFilterHolder) {
                Object tag = ((LockableFilterHolder) holder).iconView.getTag(R.id.filter_id_key);
                if (tag != null && (Long) tag == id) {
                    return (LockableFilterHolder) holder;
                }
            }
        }
        return null;
    }

    public static FaceModeLevelAdjustBar.LevelChangeListener barListener(FaceModeLevelAdjustBar bar) throws Exception {
        Field listener = FaceModeLevelAdjustBar.class.getDeclaredField("levelChangeListener");
        listener.setAccessible(true);
        return (FaceModeLevelAdjustBar.LevelChangeListener) listener.get(bar);
    }

    private BeautyFilterFragment showPanel(RecordingHost host) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BeautyFilterFragment fragment = new BeautyFilterFragment();
        fragment.setFilterListener(host);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void catalogFoldsGroupTwoAndKnowsItsDefaults() throws Exception {
        FilterDataManager.getInstance().loadFilters(false);
        List<FilterGroup> groups = FilterDataManager.getInstance().getFilterData().getGroups();

        List<GroupFilterItem> rows = FilterCatalog.getItems(RuntimeEnvironment.getApplication(), groups, 2L);
        assertEquals(1, rows.size());
        assertEquals(Long.valueOf(201L), rows.get(0).getId());
        assertEquals(2, rows.get(0).getItemCount());
        assertEquals(Long.valueOf(2011L), rows.get(0).getChildren().get(0).getId());

        // The first lipstick is the row's fallback pick, so its resource is type 7's default.
        Map<Integer, Integer> defaults = FilterCatalog.getDefaultLevels();
        assertEquals(Integer.valueOf(3011), defaults.get(7));
    }

    @Test
    public void tappedRowTakesItsStrengthFromTheBar() throws Exception {
        RecordingHost host = new RecordingHost();
        final BeautyFilterFragment fragment = showPanel(host);

        // The face-model row 90001 is picked and unfolded on the first showing: 11 features and
        // the downloaded filter, plus its child 7001.
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return fragment.filterAdapter.getItemCount() == 13;
            }
        });
        assertEquals(13, fragment.filterAdapter.getItemCount());

        final LockableFilterHolder row = findRow(fragment.filterRecycler, 101L);
        assertNotNull(row);
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return row.getTag(R.id.filter_data_key) != null;
            }
        });
        row.contentLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.requestedTypes.contains(3));
        assertTrue(host.selectedGroups.contains(1L));

        FaceModeLevelAdjustBar.LevelChangeListener listener = barListener(fragment.faceModeBar);
        listener.onLevelChanged(55);
        assertEquals(55, host.smoothing.strength);
        listener.onTouchEnd(55);

        // Re-read from the PreferenceStore by a fresh StrengthManager.
        resetSingleton(StrengthManager.class);
        assertEquals(55, StrengthManager.getInstance().get("101", 3));
        assertEquals(55, FilterState.currentLevel);
    }

    @Test
    public void faceFeatureLevelLandsInTheFaceModelAndResets() throws Exception {
        RecordingHost host = new RecordingHost();
        final BeautyFilterFragment fragment = showPanel(host);
        idleUntil(new Condition() {
            @Override
            public boolean holds() {
                return findRow(fragment.filterRecycler, 90002L) != null;
            }
        });
        LockableFilterHolder row = findRow(fragment.filterRecycler, 90002L);
        assertNotNull(row);
        row.contentLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        FaceModeLevelAdjustBar.LevelChangeListener listener = barListener(fragment.faceModeBar);
        listener.onLevelChanged(40);
        listener.onTouchEnd(40);
        assertEquals(40, FaceModelManager.get(7001L).getLevel(90002));

        // Reset, confirmed in the dialog, puts the model's features back to their defaults.
        fragment.resetText.performClick();
        fragment.resetDialog.findViewById(R.id.btn_reset_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FaceModelManager.getFaceValue(7001, 90002), FaceModelManager.get(7001L).getLevel(90002));
        assertFalse(fragment.resetDialog.isShowing());
    }

    @Test
    public void holdingTheCompareButtonShowsTheRawFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraBase.init(app);
        AppContainer.getInstance().loadLastLoginInfo();
        AppContainer.getInstance().setForeground(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraHost camera = new CameraHost();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, camera).commitNow();
        // The panel sits in a tab fragment of the camera page, as in the app.
        Fragment tab = new Fragment();
        camera.getChildFragmentManager().beginTransaction().add(tab, "tab").commitNow();
        BeautyFilterFragment panel = new BeautyFilterFragment();
        panel.setFilterListener(new RecordingHost());
        tab.getChildFragmentManager().beginTransaction().add(panel, "beauty").commitNow();

        List<GpuImageFilter> active = new ArrayList<>();
        for (GpuImageFilter filter : camera.chain()) {
            if (filter.isActive()) {
                active.add(filter);
            }
        }
        assertFalse(active.isEmpty());

        View original = panel.getView().findViewById(R.id.ib_original);
        long now = SystemClock.uptimeMillis();
        original.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (GpuImageFilter filter : camera.chain()) {
            assertFalse(filter.isActive());
        }
        original.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        for (GpuImageFilter filter : active) {
            assertTrue(filter.isActive());
        }
    }
}
