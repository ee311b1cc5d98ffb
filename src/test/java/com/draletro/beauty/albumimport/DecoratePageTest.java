package com.draletro.beauty.albumimport;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.effect.FilterFragment;
import com.draletro.beauty.gallery.model.GalleryManager;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.plugin.camera.bitmap.BitmapCache;
import com.draletro.beauty.uimodule.view.StatusCircleView;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

    /** The media store with one picture: the file the test wrote. */
    public static class OnePhotoStore extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OnePhotoStore.path = photo.getPath();
        Robolectric.setupContentProvider(OnePhotoStore.class, MediaStore.AUTHORITY);
        ReflectionHelpers.setStaticField(GalleryManager.class, "instance", null);

        gallery = Robolectric.buildActivity(GalleryEntryUI.class, new Intent().putExtra("get_path_mode", true)).setup();
        GridView grid = gallery.get().findViewById(R.id.gv_gallery_media);
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.performItemClick(grid, 0, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        page = (DecorateGalleryPictureFragment) gallery.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @After
    public void close() {
        BitmapCache.getInstance().setBitmap(null);
        AppContainer.getInstance().getKeyValueStore().setInt("album_save_picture", 0);
        gallery.pause().stop().destroy();
    }

    @Test
    public void thePickedPhotoFillsTheScreenWidthUnderTheFilterPanel() {
        assertEquals(OnePhotoStore.path, page.filePath);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                page.getView().findViewById(R.id.gl_decorate_picture).getLayoutParams();
        int width = ScreenUtils.getScreenWidth();
        assertEquals(width, lp.width);
        assertEquals(400 * width / 300, lp.height);
        // a portrait photo sits at the top
        assertEquals(0, lp.topMargin);
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.filter_container) instanceof FilterFragment);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.btn_bottom_center).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.btn_bottom_share).getVisibility());
    }

    /**
     * GL is the host: the test gives the renderer its surface and draws its frames, as the GL
     * thread would, so the save reads back a frame of the view's size.
     */
    @Test
    public void saveWritesAJpegWithTheDecorationOverItThenLeaves() throws Exception {
        StatusCircleView save = page.getView().findViewById(R.id.btn_bottom_center);
        GLSurfaceView surface = page.getView().findViewById(R.id.gl_decorate_picture);
        int width = surface.getLayoutParams().width;
        int height = surface.getLayoutParams().height;
        GL10 gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> null);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) page.capturable;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
        // the decoration drawn over the photo: red
        Bitmap decoration = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decoration.eraseColor(Color.RED);
        BitmapCache.getInstance().setBitmap(decoration);
        File dir = new File(PathConfig.cameraDir);
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }

        // taps do nothing while the save switch is on
        AppContainer.getInstance().getKeyValueStore().setInt("album_save_picture", 1);
        save.performClick();
        drawFrames(surface, renderer, gl, save, 5);
        assertNull(dir.list());

        AppContainer.getInstance().getKeyValueStore().setInt("album_save_picture", 0);
        save.performClick();
        drawFrames(surface, renderer, gl, save, 200);
        String[] saved = dir.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".jpg"));
        Bitmap jpeg;
        try (FileInputStream in = new FileInputStream(new File(dir, saved[0]))) {
            jpeg = BitmapFactory.decodeStream(in);
        }
        assertEquals(width, jpeg.getWidth());
        assertEquals(height, jpeg.getHeight());
        int centre = jpeg.getPixel(width / 2, height / 2);
        assertTrue(Color.red(centre) > 240 && Color.green(centre) < 16 && Color.blue(centre) < 16);

        // the button shows the result, then the page's activity ends
        assertTrue(save.isRunning());
        assertFalse(gallery.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(gallery.get().isFinishing());
    }

    /**
     * Frames go on every 50 ms; each is converted on the GL thread, then drawn, until the save
     * button shows a result.
     */
    private static void drawFrames(GLSurfaceView surface, GLSurfaceView.Renderer renderer, GL10 gl,
                                   StatusCircleView save, int most) throws Exception {
        for (int i = 0; i < most && !save.isRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            CountDownLatch converted = new CountDownLatch(1);
            surface.queueEvent(converted::countDown);
            converted.await();
            renderer.onDrawFrame(gl);
            Thread.sleep(5);
        }
    }
}
