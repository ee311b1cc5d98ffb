package com.draletro.beauty;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.data.AppTestSupport;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.stub.LocalApiServer;
import com.lemon.faceu.stub.LocalMediaStore;

import com.lm.fucamera.CameraTestSupport;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"): boots the app from the manifest in Robolectric as a phone
 * would, starts the launcher activity (with -Dstart.intent if given), follows every activity the
 * app starts, and runs the user actions of -Dstart.actions (a file, or "-" for standard input),
 * printing the screen after each. Only the host's part is here; the app's classes do the work.
 * Not a test: surefire's default includes don't pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppStart.VideoFrames.class, AppStart.CameraRecorder.class})
public class AppStart extends AppTestSupport {

    private final PrintStream out = System.out;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private boolean inBackground;

    @Test
    public void start() throws Exception {
        startServer(System.getProperty("start.server", "").trim());
        startMediaStore();
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's back and front cameras
        CameraTestSupport.addCameras();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String extra = System.getProperty("start.intent", "").trim();
        if (!extra.isEmpty()) {
            launch = parseIntent(launch, extra.split("\\s+"));
        }
        out.println("> launch " + launch);
        send(launch);
        print();

        String file = System.getProperty("start.actions", "");
        if (file.isEmpty()) {
            return;
        }
        BufferedReader in = new BufferedReader("-".equals(file)
                ? new InputStreamReader(System.in) : new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                act(line.split("\\s+", 3));
            } catch (Throwable t) {
                out.println("! " + t);
                t.printStackTrace(out);
            }
            print();
        }
    }

    private void act(String[] a) throws Exception {
        if (inBackground && (a[0].equals("tap") || a[0].equals("type") || a[0].equals("back"))) {
            out.println("! the app is in the background: launch it or send an intent");
            return;
        }
        switch (a[0]) {
            case "launch":
                Application app = RuntimeEnvironment.getApplication();
                send(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "tap":
                tap(find(a[1]));
                break;
            case "type":
                ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : "");
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "intent":
                String[] args = (a[1] + (a.length > 2 ? " " + a[2] : "")).split("\\s+");
                send(parseIntent(null, args));
                break;
            case "wait":
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(a[1])));
                break;
            case "shot":
                shot(a[1]);
                break;
            case "gallery":
                addToGallery((a[1] + (a.length > 2 ? " " + a[2] : "")).split("\\s+"));
                break;
            default:
                out.println("! actions: launch | tap ID | type ID TEXT | back | intent [CLASS] [URI] [KEY=VALUE...] | wait MS | shot FILE.png | gallery FILE...");
        }
        follow();
    }

    /** An intent from "[class] [uri] [key=value ...]": a uri makes it a VIEW intent. */
    private Intent parseIntent(Intent base, String[] args) {
        Intent intent = base != null ? base : new Intent();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (arg.contains("://") && (eq < 0 || arg.indexOf("://") < eq)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(arg));
            } else if (eq > 0) {
                String key = arg.substring(0, eq);
                String value = arg.substring(eq + 1);
                if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            } else if (!arg.isEmpty()) {
                String cls = arg.contains(".") ? arg : findActivityClass(arg);
                intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls));
            }
        }
        return intent;
    }

    private String findActivityClass(String simpleName) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.endsWith("." + simpleName)) {
                    return info.name;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
    }

    /** Starts or delivers an intent as the system would, then follows what it sets going. */
    private void send(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                out.println("  (outside the app) " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        boolean toFront = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !stack.isEmpty();
        if (inBackground) {
            inBackground = false;
            for (ActivityController<? extends Activity> c : stack) {
                ReflectionHelpers.setField(shadowOf(c.get()), "isTaskMovedToBack", false);
            }
            if (!stack.isEmpty()) {
                top().restart().resume();
            }
        }
        if (toFront) {
            follow();
            return;
        }
        int existing = indexOf(component.getClassName());
        boolean reuse = existing >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (existing == stack.size() - 1 && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP));
        if (reuse) {
            while (stack.size() - 1 > existing) {
                top().get().finish();
                closeTop();
            }
            top().pause().newIntent(intent).resume();
        } else {
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : top();
            if (below != null) {
                below.pause();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
            if (c.get().isFinishing()) {
                c.destroy();
            } else {
                stack.add(c.start().postCreate(null).resume().visible());
            }
            if (below != null) {
                below.stop();
            }
        }
        follow();
    }

    /**
     * Starts what the app started, closes what it finished, until the screen settles. An open
     * camera delivers a (grey) preview frame, as a running preview does.
     */
    private void follow() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.hardware.Camera camera = CameraTestSupport.openedCamera();
        if (camera != null) {
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            send(next);
        }
        while (!stack.isEmpty() && top().get().isFinishing()) {
            closeTop();
            if (!stack.isEmpty()) {
                top().restart().resume();
            }
        }
        if (!stack.isEmpty() && !inBackground && shadowOf(top().get()).isTaskMovedToBack()) {
            inBackground = true;
            top().pause().stop();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void closeTop() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        c.pause().stop().destroy();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private int indexOf(String className) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(className)) {
                return i;
            }
        }
        return -1;
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return top().get().getWindow().getDecorView();
    }

    /** The view of "id" or "parent_id/id" (the first one in the screen's tree). */
    private View find(String path) {
        View v = root();
        for (String idName : path.split("/")) {
            Application app = RuntimeEnvironment.getApplication();
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            if (id == 0) {
                id = app.getResources().getIdentifier(idName, "id", "android");
            }
            v = id == 0 ? null : v.findViewById(id);
            if (v == null) {
                throw new IllegalArgumentException("no view " + path + " on the screen");
            }
        }
        return v;
    }

    /** A finger down and up at the view's centre. */
    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private void key(int code) {
        Dialog d = dialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else {
            top().get().dispatchKeyEvent(down);
            top().get().dispatchKeyEvent(up);
        }
    }

    private void shot(String file) throws Exception {
        View v = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("  saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private void print() {
        if (stack.isEmpty()) {
            out.println("= no activity");
            return;
        }
        out.println("= " + top().get().getClass().getName() + (inBackground ? " (in the background)" : "")
                + (dialog() != null ? " + dialog " + dialog().getClass().getName() : ""));
        printViews(root(), 1);
    }

    private void printViews(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = "#" + v.getId();
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                line.append(" \"").append(text).append('"');
            }
            out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printViews(g.getChildAt(i), depth + 1);
            }
        }
    }

    /**
     * -Dstart.server=DIR: the app's servers (LocalApiServer) on this machine, answering from DIR,
     * set as the app's server address before ServerUrls first reads it. ServerUrls moves the filter
     * list's host only for an address holding "dev": the address's user name holds it.
     */
    private void startServer(String dir) throws Exception {
        if (dir.isEmpty()) {
            return;
        }
        LocalApiServer server = LocalApiServer.start(Integer.getInteger("start.server.port", 0), new java.io.File(dir));
        server.setLog(out);
        String address = server.getAddress().replace("://", "://dev@");
        AppContainer.getInstance().getKeyValueStore().setString("beauty_pref_key_ip_list", address);
        // the phone reaches it on Wi-Fi, where the app downloads an upgrade by itself
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        out.println("  server " + address + " answers from " + dir);
    }

    /**
     * The phone's media store (LocalMediaStore) and its media scanner: a file the app announces
     * (ACTION_MEDIA_SCANNER_SCAN_FILE) goes into the store.
     */
    private void startMediaStore() {
        Robolectric.setupContentProvider(LocalMediaStore.class, MediaStore.AUTHORITY);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                scan(intent.getData().getPath());
            }
        }, filter);
    }

    /** Puts a picture or video (.mp4) into the media store, unless it is there already. */
    private void scan(String path) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (android.database.Cursor c = resolver.query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (c.getCount() > 0 || !new java.io.File(path).isFile()) {
                return;
            }
        }
        boolean video = path.toLowerCase().endsWith(".mp4");
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : java.net.URLConnection.guessContentTypeFromName(path));
        out.println("  media store: " + resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) + " " + path);
    }

    /**
     * The pictures and videos (.mp4) the user names are copied into the phone's camera folder
     * (DCIM/Camera) and scanned into its media store, as the camera app does.
     */
    private void addToGallery(String[] files) throws Exception {
        java.io.File camera = new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (String name : files) {
            java.io.File copy = new java.io.File(camera, new java.io.File(name).getName());
            java.nio.file.Files.copy(java.nio.file.Paths.get(name), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            scan(copy.getPath());
        }
    }

    /**
     * The phone's media reader with frames: a video file (H.264 MP4) that has none added is decoded
     * by JCodec, for its size, its duration and its frame at the time asked.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class VideoFrames extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            String value = super.extractMetadata(key);
            if (value != null || path == null) {
                return value;
            } else if (key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                    || key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) {
                Bitmap frame = getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                return frame == null ? null : String.valueOf(
                        key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? frame.getWidth() : frame.getHeight());
            } else if (key != MediaMetadataRetriever.METADATA_KEY_DURATION) {
                return null;
            }
            try (org.jcodec.common.io.SeekableByteChannel in = org.jcodec.common.io.NIOUtils.readableChannel(
                    new java.io.File(path))) {
                return String.valueOf(Math.round(1000 * org.jcodec.api.FrameGrab.createFrameGrab(in)
                        .getVideoTrack().getMeta().getTotalDuration()));
            } catch (Exception e) {
                return null;
            }
        }

        /** The frame at timeUs, or for the sync options the key frame before it; decoded once. */
        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap added = super.getFrameAtTime(timeUs, option);
            if (added != null || path == null) {
                return added;
            }
            try (org.jcodec.common.io.SeekableByteChannel in = org.jcodec.common.io.NIOUtils.readableChannel(
                    new java.io.File(path))) {
                org.jcodec.api.FrameGrab grab = org.jcodec.api.FrameGrab.createFrameGrab(in);
                double seconds = Math.max(0, timeUs) / 1e6;
                org.jcodec.common.model.Picture frame = (option == MediaMetadataRetriever.OPTION_CLOSEST
                        ? grab.seekToSecondPrecise(seconds) : grab.seekToSecondSloppy(seconds)).getNativeFrame();
                org.jcodec.common.model.Picture rgb = org.jcodec.common.model.Picture.create(frame.getWidth(),
                        frame.getHeight(), org.jcodec.common.model.ColorSpace.RGB);
                org.jcodec.scale.ColorUtil.getTransform(frame.getColor(), rgb.getColor()).transform(frame, rgb);
                int w = frame.getCroppedWidth();
                int h = frame.getCroppedHeight();
                byte[] d = rgb.getPlaneData(0);
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int i = 3 * (y * frame.getWidth() + x);
                        pixels[y * w + x] = 0xff000000 | (d[i] + 128) << 16 | (d[i + 1] + 128) << 8 | (d[i + 2] + 128);
                    }
                }
                addFrame(path, timeUs, Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
                return super.getFrameAtTime(timeUs, option);
            } catch (Exception e) {
                System.out.println("  (no frames in " + path + ": " + e + ")");
                return null;
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            return getFrameAtTime(timeUs, option);
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
                MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = getFrameAtTime(timeUs, option);
            if (frame == null) {
                return null;
            }
            float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        }
    }

    /**
     * The phone's recorder writes what its camera shows, the host's grey frames: an H.264 MP4 (by
     * JCodec) at the recorder's size and frame rate, as long as the recording ran.
     */
    @Implements(MediaRecorder.class)
    public static class CameraRecorder extends ShadowMediaRecorder {
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            long frames = Math.max(1, (SystemClock.uptimeMillis() - startedAt) * getVideoFrameRate() / 1000);
            try {
                org.jcodec.api.SequenceEncoder encoder = org.jcodec.api.SequenceEncoder.createSequenceEncoder(
                        new java.io.File(getOutputPath()), Math.max(1, getVideoFrameRate()));
                // RGB planes hold value - 128: zeros are mid grey
                org.jcodec.common.model.Picture grey = org.jcodec.common.model.Picture.create(getVideoWidth(),
                        getVideoHeight(), org.jcodec.common.model.ColorSpace.RGB);
                for (long i = 0; i < frames; i++) {
                    encoder.encodeNativeFrame(grey);
                }
                encoder.finish();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
