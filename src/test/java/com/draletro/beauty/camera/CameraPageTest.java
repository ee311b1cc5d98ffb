package com.draletro.beauty.camera;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

import com.draletro.beauty.activity.ShareActivity;
import com.draletro.beauty.basic.filter.beauty.BeautyFilterFragmentTest;
import com.draletro.beauty.basic.filter.group.GroupFilterFragmentTest;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.decorate.DecorateInfo;
import com.draletro.beauty.decorate.VideoDecorateInfo;
import com.draletro.beauty.effect.EffectBaseFragment;
import com.draletro.beauty.filter.manager.FilterDataManager;
import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.watermark.WaterMarkAdapter;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.group.KeyedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.style.StyleFilter;
import com.lemon.faceu.common.db.FilterResDb;
import com.lemon.faceu.plugin.camera.render.GlSurfaceCallback;
import com.lm.fucamera.CameraTestSupport;
import com.lm.fucamera.display.FuCameraCore;
import com.lm.fucamera.display.FuCameraViewApi;
import com.moru.cdfe.R;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.common.cache.ClickUtils;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.ForegroundTracker;
import com.lemon.faceu.common.event.CameraRatioChangeEvent;
import com.lemon.faceu.common.strength.StrengthManager;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lm.fucamera.camera.Camera1Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera page as MainActivity shows it, on Robolectric's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPageTest extends AppTestSupport {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    MultiCameraFragment page;
    ShutterButton shutter;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraTestSupport.addCameras();
        freshProcess();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        page = (MultiCameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container);
        shutter = (ShutterButton) page.rootView.findViewById(R.id.btn_camera_shutter);
    }

    @After
    public void closePage() {
        controller.pause().stop().destroy();
        CameraTestSupport.releaseAll();
        // the last accepted tap of the previous test's clock
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        // the filter data a test stored, which the next test's process has not read
        ReflectionHelpers.setStaticField(FilterDataManager.class, "instance", null);
    }

    /**
     * A fresh process has no started activity yet (earlier tests' activities stay counted).
     */
    static void freshProcess() {
        ReflectionHelpers.setField(ForegroundTracker.getInstance(), "startedActivityCount", 0);
        ReflectionHelpers.setField(ForegroundTracker.getInstance(), "foreground", false);
    }

    private void firstFrame() {
        Camera camera = CameraTestSupport.openedCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        ShadowLooper.idleMainLooper();
    }

    private FuCameraCore core() {
        return ((FuCameraViewApi) ReflectionHelpers.getField(page, "mFuCameraView")).getFuCameraCore();
    }

    /**
     * A drawn frame hands the detector's faces to the camera's filter chain first (GL is the host:
     * the test draws the frame, as the GL thread would).
     */
    @Test
    public void aDrawnFrameHandsTheFacesToTheFilterChain() {
        firstFrame();
        GpuImageFilter chain = ReflectionHelpers.getField(page, "mFilterGroup");
        core().onDrawFrame(null);
        assertSame(ReflectionHelpers.getField(core(), "faceResult"), ReflectionHelpers.getField(chain, "faceResult"));
    }

    private Fragment topPage() {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    @Test
    public void shutterTapOpensTheDecoratePageWithTheShot() throws Exception {
        firstFrame();
        shutter.press();
        shutter.release();
        ShadowLooper.idleMainLooper();
        Fragment top = topPage();
        assertTrue(String.valueOf(top), top instanceof DecorateInfo);
        Bundle args = top.getArguments();
        assertEquals(1, args.getInt("camera_ratio"));
        assertTrue(args.getBoolean("come_from_multi_camera"));
        assertEquals(1, AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20117, 0));
        // no frame is collected while the remote collection settings are off
        Thread.sleep(300);
        assertNull(new File(PathConfig.collTempDir).list());
    }

    private void leaveTheShotsPage(boolean back) {
        firstFrame();
        shutter.press();
        shutter.release();
        ShadowLooper.idleMainLooper();
        assertTrue(topPage() instanceof DecorateInfo);
        assertFalse(page.isFragmentActive());
        if (back) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            topPage().getView().findViewById(R.id.btn_decorate_close).performClick();
        }
        ShadowLooper.idleMainLooper();
        // the live camera page again, in the foreground
        assertFalse(topPage() instanceof DecorateInfo);
        assertTrue(page.isFragmentActive());
        assertFalse(activity.isFinishing() || shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backLeavesTheShotsPageForTheLiveCamera() {
        leaveTheShotsPage(true);
    }

    @Test
    public void closeLeavesTheShotsPageForTheLiveCamera() {
        leaveTheShotsPage(false);
    }

    /**
     * An activity over the camera page stops its preview; back, the restarted preview's first
     * frame lets the shutter shoot again.
     */
    @Test
    public void theShutterShootsAgainAfterAnActivityOverThePage() throws Exception {
        firstFrame();
        controller.pause().stop().restart().resume();
        // past the camera's 30 fps budget
        Thread.sleep(100);
        firstFrame();
        shutter.press();
        shutter.release();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(topPage()), topPage() instanceof DecorateInfo);
    }

    /**
     * With auto-save on, the shot saves once as its page opens, the black watermark picked in its
     * lower right corner; with the watermark switched off, Save saves it again without one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShotIsSavedWithTheWatermarkPickedOnceOnOpenAndBySave() throws Exception {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        AppContainer.getInstance().getLoginInfo().getUserConfig().setInt(20098, 1);
        AppContainer.getInstance().getKeyValueStore().setInt(WaterMarkAdapter.KEY_WATERMARK_ID, 2);
        FileUtils.deleteDir(PathConfig.cameraDir);
        firstFrame();
        shutter.press();
        shutter.release();
        Bitmap marked = savedShot(1);
        assertEquals(PathConfig.cameraDir, ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals(1, new File(PathConfig.cameraDir).list().length);
        AppContainer.getInstance().getKeyValueStore().setString("sys_setting_watermark_click", "false");
        topPage().getView().findViewById(R.id.btn_decorate_save).performClick();
        Bitmap plain = savedShot(2);
        int x = marked.getWidth() - 170;
        int y = marked.getHeight() - 60;
        assertTrue(Color.green(marked.getPixel(x, y)) < 40);
        assertEquals(plain.getPixel(10, 10), plain.getPixel(x, y));
        assertEquals(2, AppContainer.getInstance().getSystemConfig().getInt("sys_picture_save_times", 0));
    }

    /** The newest of the pictures in the save folder, once the page has told this many saves. */
    private static Bitmap savedShot(int count) throws Exception {
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String[] saved = new File(PathConfig.cameraDir).list();
        Arrays.sort(saved);
        assertEquals(count, saved.length);
        return BitmapFactory.decodeFile(new File(PathConfig.cameraDir, saved[count - 1]).getPath());
    }

    private static void tap(View view, long t) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTapOnThePreviewKeepsTheCameraADoubleTapSwitchesIt() {
        firstFrame();
        View preview = page.rootView.findViewById(R.id.rl_empty_background);
        long t = SystemClock.uptimeMillis();
        tap(preview, t);
        assertTrue(Camera1Device.getInstance().isFacingFront());
        tap(preview, t + 100);
        assertFalse(Camera1Device.getInstance().isFacingFront());
    }

    @Test
    public void threeSecondCountdownShowsEachSecondThenShoots() {
        firstFrame();
        page.rootView.findViewById(R.id.btn_camera_setting).performClick();
        page.rootView.findViewById(R.id.tv_setting_countdown).performClick();
        TextView number = (TextView) page.rootView.findViewById(R.id.tv_frag_camera_time_lapse_number);
        shutter.press();
        shutter.release();
        ShadowLooper.idleMainLooper();
        assertEquals("3", number.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1", number.getText().toString());
        assertTrue(page.isTaskDone());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(topPage() instanceof DecorateInfo);
    }

    @Test
    public void fullScreenGridChangesTheRatioAndWaitsForANewFrame() {
        final List<Boolean> told = new ArrayList<>();
        EventBus.getInstance().register("CameraRatioChangeEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                told.add(((CameraRatioChangeEvent) event).fullScreen);
                return false;
            }
        });
        firstFrame();
        page.rootView.findViewById(R.id.btn_camera_setting).performClick();
        ViewGroup grids = (ViewGroup) page.rootView.findViewById(R.id.ll_setting_grid);
        grids.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, page.cameraRatio);
        assertEquals(Arrays.asList(true), told);
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.view_bottom_mask).getVisibility());
        assertFalse(page.bottomBarController.isClickable());
        firstFrame();
        assertTrue(page.bottomBarController.isClickable());
    }

    @Test
    public void theSquareGridPutsThePreviewJustBelowTheTopBar() {
        firstFrame();
        page.rootView.findViewById(R.id.btn_camera_setting).performClick();
        ViewGroup grids = (ViewGroup) page.rootView.findViewById(R.id.ll_setting_grid);
        grids.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View preview = page.rootView.findViewById(R.id.rl_activity_gpuimage_container);
        assertEquals(CameraFilterBase.previewTopOffset, ((ViewGroup.MarginLayoutParams) preview.getLayoutParams()).topMargin);
    }

    @Test
    public void switchButtonOpensTheBackCameraAndStoresIt() {
        assertTrue(Camera1Device.getInstance().isFacingFront());
        page.rootView.findViewById(R.id.btn_switch_camera).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, AppContainer.getInstance().getLoginInfo().getConfig().getInt(20001, 1));
        assertFalse(Camera1Device.getInstance().isFacingFront());
    }

    /**
     * Robolectric's recorder with the file it was told to write, as a device leaves it.
     */
    @Implements(MediaRecorder.class)
    public static class FileMediaRecorder extends ShadowMediaRecorder {
        private String path;

        @Implementation
        protected void setOutputFile(String path) {
            this.path = path;
            super.setOutputFile(path);
        }

        @Implementation
        protected void stop() {
            super.stop();
            try {
                new FileOutputStream(path).close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = FileMediaRecorder.class)
    public void holdingTheShutterRecordsAVideoForItsPage() throws Exception {
        firstFrame();
        // the effect is told when the recorder starts and stops
        final List<String> told = new ArrayList<>();
        core().setEffect(new GlSurfaceCallback() {
            @Override
            public void onRecordingStart() {
                told.add("start");
            }

            @Override
            public void onRecordingStop() {
                told.add("stop");
            }
        });
        shutter.press();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(page.isRecordingNow());
        assertEquals(Arrays.asList("start"), told);
        assertEquals(1, AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20118, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shutter.release();
        // the one-cell grid is composed in the background
        for (int i = 0; i < 100 && !(topPage() instanceof VideoDecorateInfo); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(page.isRecordingNow());
        assertEquals(Arrays.asList("start", "stop"), told);
        Fragment top = topPage();
        assertTrue(String.valueOf(top), top instanceof VideoDecorateInfo);
        assertTrue(new File(top.getArguments().getString("video_path")).exists());
        // the video goes on to the share page; close goes back to the live camera
        top.getView().findViewById(R.id.btn_video_decorate_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(top.getArguments().getString("video_path"), share.getStringExtra("video_path"));
        top.getView().findViewById(R.id.btn_video_decorate_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFragmentActive());
    }

    @Test
    public void eachPanelOpensOpaqueFromItsButtonAndBackClosesIt() {
        firstFrame();
        for (Fragment tab : page.getChildFragmentManager().getFragments()) {
            if (!(tab instanceof com.draletro.beauty.effect.EffectBaseFragment)) {
                continue; // Glide's request holder for the H5 entrance image
            }
            tab.getView().findViewById(R.id.btn_switch_face).performClick();
            ShadowLooper.idleMainLooper();
            Fragment panel = tab.getChildFragmentManager().findFragmentById(R.id.fl_filter_fragment);
            assertTrue(tab + " " + panel, panel != null && panel.isVisible());
            // its list stands on a solid background, which hides the page's controls under it
            View list = panel.getView().findViewById(R.id.recyclerview_choose_filter);
            while (list.getBackground() == null && list != panel.getView()) {
                list = (View) list.getParent();
            }
            assertEquals(tab + " background", 255, ((ColorDrawable) list.getBackground()).getAlpha());
            assertEquals(View.GONE, page.cameraTypeView.getVisibility());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            assertFalse(tab + " stays open", panel.isVisible());
            assertFalse(shadowOf(activity).isTaskMovedToBack());
        }
    }

    @Test
    public void aFilterPickedInThePanelReachesTheCameraChain() throws Exception {
        GroupFilterFragmentTest.storeFilterData();
        // Mint (302) is group 3's second item
        EffectBaseFragment tab = pick(R.id.filter_container, "mint.png", 1);
        // the chain's filter slot holds Mint
        assertEquals("302", page.findFilterByType(5).getId());

        // a tap at the strip's bar's left end sets that filter's strength to 0 and saves it where
        // the strip reads it back (its filter id; 33 before)
        View bar = tab.getFilterView().getView().findViewById(R.id.lv_face_model_adjustor_bar);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f, 0));
        assertEquals(0f, (float) ReflectionHelpers.getField(page.findFilterByType(5), "strength"), 0f);
        assertEquals(0, StrengthManager.getInstance().get("302", 5));
    }

    /**
     * Opens the camera page's tab and taps its panel's item at the position once the item's data
     * is loaded (its icon fetched by an earlier session).
     */
    private EffectBaseFragment pick(int tabId, String icon, final int position) throws Exception {
        File file = new File(PathConfig.filterDir + "/icon/" + StringUtils.md5("http://127.0.0.1/filters/" + icon));
        file.getParentFile().mkdirs();
        file.createNewFile();
        firstFrame();
        EffectBaseFragment tab = (EffectBaseFragment) page.getChildFragmentManager().findFragmentById(tabId);
        tab.getView().findViewById(R.id.btn_switch_face).performClick();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = (RecyclerView) tab.getFilterView().getView().findViewById(R.id.recyclerview_choose_filter);
        GroupFilterFragmentTest.idleUntil(new GroupFilterFragmentTest.Condition() {
            @Override
            public boolean holds() {
                RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(position);
                return item != null && item.itemView.findViewById(R.id.iv_filter_item_icon).getTag(R.id.filter_data_key) != null;
            }
        });
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_filter_item_content).performClick();
        ShadowLooper.idleMainLooper();
        return tab;
    }

    /**
     * The shown item of the beauty list for the record id, after laying the list out wide enough
     * for all.
     */
    private static View beautyItem(RecyclerView list, long id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 8000, 400);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).findViewById(R.id.iv_filter_item_icon).getTag(R.id.filter_id_key);
            if (tag != null && (Long) tag == id) {
                return list.getChildAt(i).findViewById(R.id.rl_filter_item_content);
            }
        }
        return null;
    }

    /**
     * The beauty panel opened on the camera page, once the item's data is loaded; the stored
     * beauty data's item id is unpacked as a Pi package.
     */
    private EffectBaseFragment openBeautyPanel(final long id) throws Exception {
        BeautyFilterFragmentTest.storeData();
        File params = new File(RuntimeEnvironment.getApplication().getFilesDir(), "filters/" + id + "/params");
        FileOutputStream out = new FileOutputStream(params);
        out.write("{\"type\":\"pi2\"}".getBytes());
        out.close();
        firstFrame();
        EffectBaseFragment tab = (EffectBaseFragment) page.getChildFragmentManager().findFragmentById(R.id.beauty_container);
        tab.getView().findViewById(R.id.btn_switch_face).performClick();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = ReflectionHelpers.getField(tab.getFilterView(), "filterRecycler");
        GroupFilterFragmentTest.idleUntil(new GroupFilterFragmentTest.Condition() {
            @Override
            public boolean holds() {
                View item = beautyItem(list, id);
                return item != null && item.getTag(R.id.filter_data_key) != null;
            }
        });
        return tab;
    }

    @Test
    public void aFaceShapeLevelReachesTheCamerasDeformValue() throws Exception {
        // the face model Natural (7001)
        EffectBaseFragment tab = openBeautyPanel(7001L);
        RecyclerView list = ReflectionHelpers.getField(tab.getFilterView(), "filterRecycler");
        // the model's pick builds the camera's deform filter; a feature's level goes to its value
        beautyItem(list, 7001L).performClick();
        ShadowLooper.idleMainLooper();
        beautyItem(list, 90002L).performClick();
        BeautyFilterFragmentTest.barListener((FaceModeLevelAdjustBar) ReflectionHelpers.getField(tab.getFilterView(), "faceModeBar"))
                .onLevelChanged(40);
        SparseIntArray deform = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mDeformFilter"), "params");
        assertEquals(40, deform.get(90002));
    }

    @Test
    public void theSmoothBarSetsAndSavesTheCamerasSmoothing() throws Exception {
        EffectBaseFragment tab = openBeautyPanel(101L);
        RecyclerView list = ReflectionHelpers.getField(tab.getFilterView(), "filterRecycler");
        beautyItem(list, 101L).performClick();
        ShadowLooper.idleMainLooper();
        FaceModeLevelAdjustBar.LevelChangeListener bar = BeautyFilterFragmentTest.barListener(
                (FaceModeLevelAdjustBar) ReflectionHelpers.getField(tab.getFilterView(), "faceModeBar"));
        bar.onLevelChanged(55);
        bar.onTouchEnd(55);
        // the chain's smoothing filter, which the camera made the bar's target
        Filter smoothing = StrengthManager.getInstance().getTarget();
        assertEquals(3, smoothing.getType());
        assertEquals(55, (int) ReflectionHelpers.getField(smoothing, "strength"));
        assertEquals(55, StrengthManager.getInstance().get("101", 3));
    }

    @Test
    public void aLooksPickReachesTheCamera() throws Exception {
        GroupFilterFragmentTest.storeFilterData();
        // the look City (1001), unpacked as a style package, of group 10 in the stored list
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "filters/1001");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "params"));
        out.write("{\"type\":\"style\"}".getBytes());
        out.close();
        AppContainer.getInstance().getCommonResDb().getWritableDatabase().execSQL("INSERT OR REPLACE INTO effect_res (id, name, displayName, type, downloadStatus, unzipPath, resourceId, extra, effectFlag, iconUrl, selectedIconUrl) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1001L, "city", "City", 15, 3, dir.getAbsolutePath(), 2001L, "{\"detail_type\":15}", 0, "city.png", "city.png"});
        new FilterResDb(RuntimeEnvironment.getApplication(), "filter_db_res").getWritableDatabase().execSQL(
                "UPDATE filter_data SET groups = substr(groups, 1, length(groups) - 1) || ? WHERE id = 0",
                new Object[]{",{\"id\":10,\"name\":\"looks\",\"default_id\":1001,\"items\":[{\"id\":1001}]}]"});
        // the group's item follows the three built-in styles
        pick(R.id.style_container, "city.png", 3);
        KeyedFilterGroup chain = ReflectionHelpers.getField(page, "mFilterGroup");
        assertTrue(String.valueOf(chain.get(3)), chain.get(3) instanceof StyleFilter);
    }
}
