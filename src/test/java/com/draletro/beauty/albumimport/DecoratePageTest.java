package com.draletro.beauty.albumimport;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.group.GroupFilterFragmentTest;
import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.filter.manager.FilterDataManager;
import com.draletro.beauty.effect.FilterFragment;
import com.draletro.beauty.effect.FilterTextView;
import com.draletro.beauty.gallery.model.GalleryManager;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.EffectParams;
import com.effect.platform.local.storage.writer.EffectWriter;
import com.lemon.faceu.common.event.EffectChangeEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.group.KeyedFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.makeup.DynamicResMakeUpFilter;
import com.lemon.faceu.openglfilter.gpuimage.makeup.ResourceMakeupFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilterHolder;
import com.lemon.faceu.openglfilter.gpuimage.resource.ResourceFilter;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.view.StatusCircleView;
import com.draletro.beauty.view.EmojiStickerView;
import com.draletro.beauty.view.TextTouchView;
import com.moru.cdfe.R;

import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The decorate page as the album import opens it: a photo picked in the gallery's path mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecoratePageTest extends AppTestSupport {
    private ActivityController<GalleryEntryUI> gallery;
    private DecorateGalleryPictureFragment page;
    /**
     * gl and renderer are set by giveTheRendererItsSurface; drawFrames uses both, so it must come
     * after it.
     */
    private GL10 gl;
    private GLSurfaceView.Renderer renderer;

    /** The media store with one picture: the file the test wrote. */
    public static class OnePhotoStore extends ContentProvider {
        /**
         * The provider is created by Robolectric, so the test passes the file path in through this
         * static. Queries read it at call time.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // One row whatever is asked, with values in the order id, media type, path.
            // MatrixCursor rejects a row whose length differs from the projection's, so the
            // projection must have exactly these three columns. Id 7 is the id the test's item
            // click passes.
            cursor.addRow(new Object[]{7L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A 300x400 photo in the album; the gallery opened for the album import, and the photo tapped. */
    @Before
    public void pickAPhoto() throws Exception {
        // This host's native graphics must first reach Java's buffer classes from the main thread:
        // a first reach from one of the app's worker threads aborts the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // Storage permissions are granted before the gallery starts, so its permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        // A solid blue 300x400 portrait photo. Its 3:4 ratio sets the height checked in the layout
        // test.
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OnePhotoStore.path = photo.getPath();
        // Registered under the media store's authority, so the gallery's media queries reach this
        // provider.
        Robolectric.setupContentProvider(OnePhotoStore.class, MediaStore.AUTHORITY);
        // GalleryManager keeps a static instance. Clearing it makes this test's gallery query the
        // provider just registered, not one cached by an earlier test.
        ReflectionHelpers.setStaticField(GalleryManager.class, "instance", null);

        gallery = Robolectric.buildActivity(GalleryEntryUI.class, new Intent().putExtra("get_path_mode", true)).setup();
        GridView grid = gallery.get().findViewById(R.id.gv_gallery_media);
        // Up to 200 rounds of 10 ms for the media load to fill the grid.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 0 with id 7, the id in the provider's row.
        grid.performItemClick(grid, 0, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the tap, the decorate page sits in the activity's content view.
        page = (DecorateGalleryPictureFragment) gallery.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @After
    public void close() {
        // Turns the save switch back off even when a test failed with it on.
        AppContainer.getInstance().getKeyValueStore().setInt("album_save_picture", 0);
        // Pause, stop, destroy, in lifecycle order.
        gallery.pause().stop().destroy();
        // the filter data a test stored, which the next test's process has not read
        ReflectionHelpers.setStaticField(FilterDataManager.class, "instance", null);
    }

    /** The page's filter panel opened on the stored filter data (group 3: Rose, Mint). */
    private BaseFilter openFilterPanel() throws Exception {
        page.effectFragment.getFilterBtnView().getBtnSwitchFilter().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final BaseFilter panel = page.effectFragment.getFilterView();
        final RecyclerView list = (RecyclerView) panel.getView().findViewById(R.id.recyclerview_choose_filter);
        // The list binds off the main looper. Row 1 is ready once its icon carries the filter data
        // tag.
        GroupFilterFragmentTest.idleUntil(() -> {
            RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(1);
            return item != null && item.itemView.findViewById(R.id.iv_filter_item_icon).getTag(R.id.filter_data_key) != null;
        });
        return panel;
    }

    /** Back closes the open filter panel first, then the page, back to the gallery's grid. */
    @Test
    public void backClosesTheFilterPanelFirstThenThePage() throws Exception {
        GroupFilterFragmentTest.storeFilterData();
        openFilterPanel();
        // The first back closes the panel and the page stays. The second removes the page, and the
        // activity stays open.
        for (int i = 0; i < 2; i++) {
            gallery.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            gallery.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(page.effectFragment.isFilterShowing());
            assertEquals(i == 0, page.isAdded());
        }
        assertFalse(gallery.get().isFinishing());
    }

    /**
     * As on the camera page, a colour filter picked in the panel fills the chain's colour slot.
     * Legacy graphics: the list decodes icon files, and this host's native decodeFile can't close
     * its descriptor.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aFilterPickedInThePanelFillsTheChainsColourSlot() throws Exception {
        GroupFilterFragmentTest.storeFilterData();
        // Mint's icon, as an earlier session fetched it
        File icon = new File(PathConfig.filterDir + "/icon/" + StringUtils.md5("http://127.0.0.1/filters/mint.png"));
        icon.getParentFile().mkdirs();
        icon.createNewFile();
        RecyclerView list = (RecyclerView) openFilterPanel().getView().findViewById(R.id.recyclerview_choose_filter);
        // The colour slot, item 5, is empty before the click.
        assertNull(page.getFilterItem(5));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_filter_item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Filter colour = page.getFilterItem(5);
        // Item 5 is the very object at the chain's key 10, not an equal one.
        assertSame(colour, ((KeyedFilterGroup) page.currentFilter).get(10));
        assertTrue(colour instanceof ResourceFilter);
        // 302 is Mint's id in the stored filter data.
        assertEquals("302", colour.getId());
    }

    /**
     * A makeup part (its record's detail type 42000, lips) picked in the panel fills the chain's
     * lips slot, not the slot of its group.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aMakeupPartPickedInThePanelFillsItsMakeupSlot() throws Exception {
        GroupFilterFragmentTest.storeFilterData();
        // Detail type 42000 on record 302, together with a params file of type "pi2", gives a Pi
        // filter in the lips slot.
        AppContainer.getInstance().getCommonResDb().getWritableDatabase().execSQL(
                "UPDATE effect_set SET extra = ? WHERE id = ?", new Object[]{"{\"detail_type\":42000}", 302L});
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "filters/302/params.txt"))) {
            out.write("{\"type\":\"pi2\"}".getBytes("UTF-8"));
        }
        RecyclerView list = (RecyclerView) openFilterPanel().getView().findViewById(R.id.recyclerview_choose_filter);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_filter_item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        KeyedFilterGroup chain = (KeyedFilterGroup) page.currentFilter;
        // Key 13 holds it, and key 10, the colour slot, stays empty.
        assertEquals("302", ((PiFilterHolder) chain.get(13)).getPiFilter().getId());
        assertNull(chain.get(10));
    }

    /**
     * A fling left over the open panel goes to the previous filter (wrapping from Rose to Mint):
     * its name shows over the photo and it fills the colour slot.
     */
    @Test
    public void aSwipeSwitchesTheFilterAndNamesIt() throws Exception {
        GroupFilterFragmentTest.storeFilterData();
        openFilterPanel();
        FilterTextView name = page.getView().findViewById(R.id.tv_choose_filter_filter_name);
        long t = SystemClock.uptimeMillis();
        // Right to left at a fixed y, from x 600 to 100 within 40 ms, which makes a fling left.
        page.gestureLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        page.gestureLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 300, 0));
        page.gestureLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        GroupFilterFragmentTest.idleUntil(() -> page.getFilterItem(5) != null);

        assertEquals("Mint", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("302", page.getFilterItem(5).getId());
    }

    /**
     * An effect change told through the event bus becomes the page's effect; a touchable one
     * shows the touch layer half a second later.
     */
    @Test
    public void anEffectChangeEventSelectsItsEffect() {
        SQLiteDatabase db = AppContainer.getInstance().getCommonResDb().getWritableDatabase();
        // The row and the stored params share id 42. The params mark it touchable, which is what
        // shows the touch layer.
        db.execSQL("INSERT INTO effect_res (id, type, downloadStatus, unzipPath, effectFlag) VALUES (?, ?, ?, ?, ?)",
                new Object[]{42L, 2, 3, "/effects/42", 1});
        EffectParams params = new EffectParams();
        params.setId(42L);
        params.setTouchable(1);
        EffectWriter.write(params, AppContainer.getInstance().getEffectStorage());
        View touchLayer = page.getView().findViewById(R.id.rl_touch_effect_gesture_empty);

        EffectChangeEvent event = new EffectChangeEvent();
        event.effectId = 42L;
        EventBus.getDefault().post(event);
        // No looper idling happened between post and here, so the page already holds the id right
        // after post.
        assertEquals(42L, page.effectId);
        assertEquals("", page.effectName);
        // The touch layer shows only after 500 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, touchLayer.getVisibility());
    }

    /**
     * A group effect builds the makeup filter each item's type names, else the item's own shaders.
     */
    @Test
    public void aGroupEffectBuildsTheMakeupFiltersItsItemsName() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "effects/43");
        dir.mkdirs();
        JSONArray points = new JSONArray();
        // 212 values, an x and a y for each of 106 points, running from 0 to 211/212.
        for (int k = 0; k < 2 * 106; k++) {
            points.put(k / 212.0);
        }
        JSONObject items = new JSONObject()
                .put("0", new JSONObject().put("type", "ResourceMakeupFilter").put("resourceName", "lips.png")
                        .put("indices", new JSONArray("[0, 1, 2]")).put("basePoints", points))
                .put("1", new JSONObject().put("type", "DynamicResMakeUpFilter").put("name", "glow").put("rangeStart", 8)
                        .put("rangeEnd", 40).put("indices", new JSONArray("[0, 1, 106]")).put("basePoints", points))
                .put("2", new JSONObject().put("type", 3));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "params.txt"))) {
            out.write(new JSONObject().put("type", "group").put("groupKey", "g")
                    .put("groups", new JSONObject().put("g", items)).toString().getBytes("UTF-8"));
        }
        AppContainer.getInstance().getCommonResDb().getWritableDatabase().execSQL(
                "INSERT INTO effect_res (id, type, downloadStatus, unzipPath, effectFlag) VALUES (?, ?, ?, ?, ?)",
                new Object[]{43L, 2, 3, dir.getAbsolutePath(), 0});

        EffectChangeEvent event = new EffectChangeEvent();
        event.effectId = 43L;
        EventBus.getDefault().post(event);
        // The group's filter sits at the chain's key 3, and its filters follow the item keys 0, 1,
        // 2 in order.
        List<GpuImageFilter> filters = ((FilterGroup) ((KeyedFilterGroup) page.currentFilter).get(3)).getFilters();
        assertTrue(filters.get(0) instanceof ResourceMakeupFilter);
        assertTrue(filters.get(1) instanceof DynamicResMakeUpFilter);
        assertTrue(filters.get(2) instanceof ResourceFilter);
    }

    @Test
    public void thePickedPhotoFillsTheScreenWidthUnderTheFilterPanel() {
        assertEquals(OnePhotoStore.path, page.filePath);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                page.getView().findViewById(R.id.gl_decorate_picture).getLayoutParams();
        int width = ScreenUtils.getScreenWidth();
        assertEquals(width, lp.width);
        // The height keeps the photo's 3:4 ratio: a width of 1080 gives 400 * 1080 / 300 = 1440.
        assertEquals(400 * width / 300, lp.height);
        // a portrait photo sits at the top
        assertEquals(0, lp.topMargin);
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.filter_container) instanceof FilterFragment);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.btn_bottom_center).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.btn_bottom_share).getVisibility());
    }

    /**
     * The doodle: a stroke in the colour picked and one undone; the save (GL is the host: the test
     * gives the renderer its surface and draws its frames, as the GL thread would) writes a JPEG of
     * the view's size with the stroke over the photo, then the page leaves.
     */
    @Test
    public void aDoodleWithUndoAndAColourIsSavedOverThePhotoThenThePageLeaves() throws Exception {
        View root = page.getView();
        StatusCircleView save = root.findViewById(R.id.btn_bottom_center);
        GLSurfaceView surface = root.findViewById(R.id.gl_decorate_picture);
        int width = surface.getLayoutParams().width;
        int height = surface.getLayoutParams().height;
        root.findViewById(R.id.btn_decorate_doodle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the page's own controls give way to the editor's panel
        assertEquals(View.GONE, save.getVisibility());
        View colours = root.findViewById(R.id.cp_decorate_color);
        // A tap at 90% of the colour picker's height picks the colour; the kept stroke must come
        // out red.
        drag(colours, 8, colours.getHeight() * 0.9f, 8, colours.getHeight() * 0.9f);
        // Two strokes, at y 100 and y 300. Undo removes the later one, so y 300 stays dark in the
        // save.
        drag(root, 20, 100, 200, 100);
        drag(root, 20, 300, 200, 300);
        root.findViewById(R.id.btn_decorate_undo).performClick();
        root.findViewById(R.id.btn_decorate_done).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        giveTheRendererItsSurface();
        File dir = emptySaveFolder();

        // taps do nothing while the save switch is on
        AppContainer.getInstance().getKeyValueStore().setInt("album_save_picture", 1);
        save.performClick();
        // Five rounds with the switch on. The folder was deleted, so list() returning null shows
        // nothing created it again.
        drawFrames(save::isRunning, 5);
        assertNull(dir.list());

        // With the switch off, the next tap saves.
        AppContainer.getInstance().getKeyValueStore().setInt("album_save_picture", 0);
        Bitmap jpeg = savedPicture(dir);
        // a saved picture counts toward the score guide
        assertEquals(1, AppContainer.getInstance().getSystemConfig().getInt("sys_picture_save_times", 0));
        assertEquals(width, jpeg.getWidth());
        assertEquals(height, jpeg.getHeight());
        // x 110 lies inside the kept stroke's span from 20 to 200.
        assertTrue(isRed(jpeg.getPixel(110, 100)));
        assertTrue(isDark(jpeg.getPixel(110, 300)));

        // the button shows the result, then the page's activity ends
        assertTrue(save.isRunning());
        assertFalse(gallery.get().isFinishing());
        // The activity ends within 800 ms of looper time after the save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(gallery.get().isFinishing());
    }

    /** An emoji sticker (its placeholder is a yellow disc) moved by a finger is saved where it was put. */
    @Test
    public void anEmojiStickerMovedIsSavedWhereItWasPut() throws Exception {
        View root = page.getView();
        root.findViewById(R.id.btn_decorate_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layer = root.findViewById(R.id.fl_decorate_edit_layer);
        // The sticker just added is the layer's last child.
        EmojiStickerView sticker = (EmojiStickerView) layer.getChildAt(layer.getChildCount() - 1);
        int x = (int) sticker.getCentrePointX();
        int y = (int) sticker.getCentrePointY();
        // Dragging from the sticker's centre to (100, 300) moves it. Its old centre must then come
        // out dark.
        drag(root, x, y, 100, 300);
        root.findViewById(R.id.btn_decorate_done).performClick();
        giveTheRendererItsSurface();

        Bitmap jpeg = savedPicture(emptySaveFolder());
        int moved = jpeg.getPixel(100, 300);
        // Yellow: high red and green, low blue.
        assertTrue(Color.red(moved) > 200 && Color.green(moved) > 160 && Color.blue(moved) < 80);
        assertTrue(isDark(jpeg.getPixel(x, y)));
    }

    /** A text typed is placed as a sticker, which a finger moves; it is saved where it was put. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTextTypedIsPlacedAndSavedWhereItWasPut() throws Exception {
        View root = page.getView();
        root.findViewById(R.id.btn_decorate_text).performClick();
        TextView input = root.findViewById(R.id.et_decorate_text);
        assertTrue(input.isShown());
        input.setText("HH");
        root.findViewById(R.id.btn_decorate_done).performClick();
        assertFalse(input.isShown());
        TextTouchView text = root.findViewById(R.id.tt_decorate_text);
        int x = (int) text.getCentrePointX();
        int y = (int) text.getCentrePointY();
        // placed whole within the picture
        assertTrue(y + text.getBitmapHeight() / 2 <= root.findViewById(R.id.gl_decorate_picture).getHeight());
        drag(root, x, y, 160, 100);
        giveTheRendererItsSurface();

        Bitmap jpeg = savedPicture(emptySaveFolder());
        // White text near the drop point, and none left around its first centre.
        assertTrue(whiteAround(jpeg, 160, 100));
        assertFalse(whiteAround(jpeg, x, y));
    }

    /** A finger down at the first point, moved to the second over half a second, and up. */
    private static void drag(View target, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four moves 100 ms apart, then up at 500 ms. A drag from x 20 to 200 moves through 65,
        // 110, 155 and 200.
        for (int i = 1; i <= 4; i++) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static boolean isRed(int c) {
        return Color.red(c) > 180 && Color.blue(c) < 100;
    }

    /** The save's frame here: GL draws nothing, so what is not edited is black. */
    private static boolean isDark(int c) {
        return Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    private static boolean whiteAround(Bitmap picture, int x, int y) {
        // Looks in a 61x31 box centred on the point. The point must sit at least 30 px from the
        // sides and 15 px from the top and bottom, or getPixel throws.
        for (int dx = -30; dx <= 30; dx++) {
            for (int dy = -15; dy <= 15; dy++) {
                int c = picture.getPixel(x + dx, y + dy);
                if (Color.red(c) > 200 && Color.blue(c) > 200 && Color.green(c) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page's save tapped: the JPEG it writes into the (empty) save folder. */
    private Bitmap savedPicture(File dir) throws Exception {
        StatusCircleView save = page.getView().findViewById(R.id.btn_bottom_center);
        save.performClick();
        // Up to 200 frame rounds while the button runs. The folder must then hold exactly one
        // JPEG.
        drawFrames(save::isRunning, 200);
        String[] saved = dir.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(new File(dir, saved[0]))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Shared after a capture: the picture goes to QQ (its stand-in hands it to QQ's app as a share
     * intent) and is saved, and the share button remembers QQ. WeChat's SDK finds no WeChat here.
     */
    @Test
    public void shareHandsThePictureToTheTargetPicked() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        // With QQ installed, the share can go to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        File dir = emptySaveFolder();
        giveTheRendererItsSurface();
        page.getView().findViewById(R.id.btn_bottom_share).performClick();
        drawFrames(() -> page.shareView != null, 200);
        assertEquals(View.VISIBLE, page.shareView.getVisibility());

        ViewGroup targets = (ViewGroup) page.shareView.getChildAt(0);
        // Target 2 sends to QQ. Target 0, used at the end, has no app here and shows a toast.
        targets.getChildAt(2).performClick();
        Intent sent = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(Tencent.QQ_PACKAGE, sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("#轻颜相机#"));
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        assertEquals(View.GONE, page.shareView.getVisibility());
        // 3 is the value the share button stores once QQ was used.
        assertEquals(3, AppContainer.getInstance().getPreferences().getInt("decorate_share_icon_type", 0));
        // the save the share started
        drawFrames(() -> dir.list() != null && dir.list().length > 0, 200);
        assertTrue(dir.list()[0].endsWith(".jpg"));

        page.getView().findViewById(R.id.btn_bottom_share).performClick();
        targets.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(gallery.get().getString(R.string.str_wx_not_found_tips), tip.getText().toString());
        assertNull(shadowOf(gallery.get()).getNextStartedActivity());
    }

    /** The app's save folder, gone with what earlier tests saved in it. */
    private static File emptySaveFolder() {
        File dir = new File(PathConfig.cameraDir);
        File[] old = dir.listFiles();
        // Files first, then the folder, since File.delete fails on a folder that isn't empty.
        // Removing the folder lets a test expect null from list().
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        dir.delete();
        return dir;
    }

    /** GL is the host: the test gives the renderer its surface, as the GL thread would. */
    private void giveTheRendererItsSurface() {
        GLSurfaceView surface = page.getView().findViewById(R.id.gl_decorate_picture);
        // Every GL call returns null and draws nothing, so whatever the save leaves unedited is
        // black.
        gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> null);
        // The page's capturable is its renderer, driven here by hand.
        renderer = (GLSurfaceView.Renderer) page.capturable;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, surface.getLayoutParams().width, surface.getLayoutParams().height);
    }

    /**
     * Frames go on every 50 ms; each is converted on the GL thread, then drawn, until done.
     */
    private void drawFrames(BooleanSupplier done, int most) throws Exception {
        GLSurfaceView surface = page.getView().findViewById(R.id.gl_decorate_picture);
        for (int i = 0; i < most && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // queueEvent runs events in order, so waiting on this latch means everything queued
            // before it has run before the frame is drawn.
            CountDownLatch converted = new CountDownLatch(1);
            surface.queueEvent(converted::countDown);
            converted.await();
            renderer.onDrawFrame(gl);
            Thread.sleep(5);
        }
    }
}
