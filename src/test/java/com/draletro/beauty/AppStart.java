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
import org.robolectric.shadows.ShadowChoreographer;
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
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppStart.KeptData.class,
        shadows = {AppStart.VideoFrames.class, AppStart.CameraRecorder.class})
public class AppStart extends AppTestSupport {

    /**
     * The manifest's FuApplication on a phone that kept the app's data (its data folder and the
     * external storage) from the last run: with -Dstart.keep=DIR they are DIR/data and DIR/sdcard,
     * so their paths, and the paths the app keeps into them, stay from one run to the next.
     */
    public static class KeptData extends com.draletro.beauty.data.FuApplication {
        /**
         * This runs before super.attachBaseContext, so the base context already points at the kept
         * folders when the app first uses it.
         */
        @Override
        protected void attachBaseContext(android.content.Context base) {
            // Without start.keep, Robolectric's own folders are used and nothing stays between
            // runs.
            String keep = System.getProperty("start.keep", "");
            if (!keep.isEmpty()) {
                java.io.File dir = new java.io.File(keep).getAbsoluteFile();
                ShadowEnvironment.setExternalStorageDirectory(new java.io.File(dir, "sdcard").toPath());
                android.content.pm.ApplicationInfo info = base.getApplicationInfo();
                // The data folder and the credential-protected one both point at DIR/data, so
                // either path the app asks for lands there.
                info.dataDir = info.credentialProtectedDataDir = new java.io.File(dir, "data").getPath();
                new java.io.File(info.dataDir).mkdirs();
                // The base's mPackageInfo keeps its own ApplicationInfo. It is handed the changed
                // one so the folders it derives follow it.
                ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(base, "mPackageInfo"), "setApplicationInfo",
                        ReflectionHelpers.ClassParameter.from(android.content.pm.ApplicationInfo.class, info));
            }
            // the phone's camera folder, where its photos are (Robolectric's public folders lie
            // elsewhere than the external storage the app sees)
            new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
            super.attachBaseContext(base);
        }

        /** The phone reaches the app's servers (-Dstart.server) before the app first calls them. */
        @Override
        public void onCreate() {
            keepCrashesInTheApp();
            // The server starts, and the network shows Wi-Fi, before super.onCreate runs the app's
            // startup code.
            String address = startServer(this, System.getProperty("start.server", "").trim());
            super.onCreate();
            if (address != null) {
                // Written once super.onCreate has run. A null address leaves the app's own list as
                // it is.
                AppContainer.getInstance().getKeyValueStore().setString("beauty_pref_key_ip_list", address);
            }
        }
    }

    // System.out is taken at construction, so the output stays there even if System.out is
    // replaced later.
    private final PrintStream out = System.out;
    // The activity back stack, bottom first. top() is the last entry.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // Set when the top activity moved its task to back. Touch actions are refused until a launch
    // or an intent brings it back.
    private boolean inBackground;

    @Test
    public void start() throws Exception {
        // This runs before the launch, so files already in the kept camera folder are in the store
        // when the app first queries it.
        startMediaStore();
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest asks for is granted up front, as if the user allowed all
        // of them.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a bound service is created and runs, as on a phone
        System.setProperty("robolectric.bindRealServices", "true");
        // native graphics first reach Java's buffers from the main thread (from a GL or worker
        // thread first, this host's JVM aborts)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // a phone's back and front cameras
        CameraTestSupport.addCameras();
        // The manifest's launcher intent. Words from start.intent are added to it, and a class
        // name replaces its component.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String extra = System.getProperty("start.intent", "").trim();
        if (!extra.isEmpty()) {
            launch = parseIntent(launch, extra.split("\\s+"));
        }
        out.println("> launch " + launch);
        send(launch);
        print();

        // Without start.actions only the first screen is printed.
        String file = System.getProperty("start.actions", "");
        if (file.isEmpty()) {
            return;
        }
        // "-" reads actions from standard input, one per line, until the input ends.
        BufferedReader in = new BufferedReader("-".equals(file)
                ? new InputStreamReader(System.in) : new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                // The line splits into at most three parts: the verb, the first argument, and the
                // rest with its spaces kept. For example, "type name hello world" gives ["type",
                // "name", "hello world"].
                act(line.split("\\s+", 3));
            } catch (Throwable t) {
                // A failing action is printed and the run goes on with the next line. The screen
                // is still printed.
                out.println("! " + t);
                t.printStackTrace(out);
            }
            print();
        }
        String keep = System.getProperty("start.keep", "");
        if (!keep.isEmpty()) {
            // This waits for pending SharedPreferences apply() writes, so the kept data folder
            // holds them.
            android.app.QueuedWork.waitToFinish();
            out.println("  the app's data kept in " + keep);
        }
    }

    private void act(String[] a) throws Exception {
        // Only actions that touch the screen need a foreground activity. launch, intent, wait,
        // broadcast, network, message, shot, gallery and install still run.
        if (inBackground && a[0].matches("tap|type|back|hold|swipe|key|js")) {
            out.println("! the app is in the background: launch it or send an intent");
            return;
        }
        // a wait moves the clock by its time alone; after any other action the screen settles,
        // its animations running out (each frame moving the clock), as before a user looks
        ShadowChoreographer.setPaused(a[0].equals("wait"));
        // This runs before the action, so the action meets a settled screen.
        settle();
        switch (a[0]) {
            case "launch":
                Application app = RuntimeEnvironment.getApplication();
                send(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "tap":
                // The id may have been split at a space inside quotes, so the rest is joined back.
                // For example, tap "Sign in" arrives as "\"Sign" and "in\"".
                String path = a[1] + (a.length > 2 ? " " + a[2] : "");
                // Quoted text and #N items get a 50 ms press on the nearest view that takes
                // touches, so an item goes through its list. A plain id gets a tap at its own
                // centre.
                if (path.matches(".*(\"|#\\d+$).*")) {
                    press(find(path), 50);
                } else {
                    tap(find(a[1]));
                }
                break;
            case "hold":
                // hold ID MS presses for MS milliseconds, and a value longer than the long-press
                // timeout makes a long press.
                press(find(a[1]), Long.parseLong(a[2]));
                break;
            case "swipe":
                swipe(find(a[1]), a[2]);
                break;
            case "key":
                // NAME is a KeyEvent name without KEYCODE_, so "volume_up" gives
                // KEYCODE_VOLUME_UP. An unknown name gives KEYCODE_UNKNOWN.
                key(KeyEvent.keyCodeFromString("KEYCODE_" + a[1].toUpperCase(java.util.Locale.ROOT)));
                break;
            case "broadcast":
                broadcast(a[1], a.length > 2 ? a[2].split("\\s+") : new String[0]);
                break;
            case "network":
                network(a[1].equals("on"));
                break;
            case "message":
                message(a[1] + (a.length > 2 ? " " + a[2] : ""));
                break;
            case "js":
                js(a[1], a.length > 2 ? a[2] : "[]");
                break;
            case "type":
                ((TextView) find(a[1])).setText(a.length > 2 ? a[2] : "");
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "intent":
                // The rest is joined back into words: class, uri and key=value in any order.
                String[] args = (a[1] + (a.length > 2 ? " " + a[2] : "")).split("\\s+");
                send(parseIntent(null, args));
                break;
            case "wait":
                passTime(Long.parseLong(a[1]));
                break;
            case "shot":
                shot(a[1]);
                break;
            case "gallery":
                addToGallery((a[1] + (a.length > 2 ? " " + a[2] : "")).split("\\s+"));
                break;
            case "install":
                // the phone has these apps (share targets: com.tencent.mobileqq, com.sina.weibo)
                for (String pkg : (a[1] + (a.length > 2 ? " " + a[2] : "")).split("\\s+")) {
                    android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                    info.packageName = pkg;
                    info.applicationInfo = new android.content.pm.ApplicationInfo();
                    info.applicationInfo.packageName = pkg;
                    // Only the package name and an empty ApplicationInfo are set.
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
                }
                break;
            default:
                // An unknown verb prints the usage, and the app is still followed afterwards.
                out.println("! actions: launch | tap ID | type ID TEXT | back | intent [CLASS] [URI] [KEY=VALUE...] | wait MS | shot FILE.png"
                        + " | gallery FILE... | install PACKAGE... | hold ID MS | swipe ID left|right | key NAME | broadcast ACTION|alarm [KEY=VALUE...]"
                        + " | network on|off | message JSON | js OBJECT.METHOD [JSON-ARRAY]   (ID also \"TEXT\" or ID#N)");
        }
        // After every action, even an unknown one, started activities and services are followed
        // and frames are drawn.
        follow();
    }

    /** An intent from "[class] [uri] [key=value ...]": a uri makes it a VIEW intent. */
    private Intent parseIntent(Intent base, String[] args) {
        // With a base intent, its action, categories and component stay unless an argument
        // replaces them.
        Intent intent = base != null ? base : new Intent();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (arg.contains("://") && (eq < 0 || arg.indexOf("://") < eq)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(arg));
            } else if (eq > 0) {
                String key = arg.substring(0, eq);
                String value = arg.substring(eq + 1);
                // Up to 9 digits always fit an int. "42" and "-7" become int extras, while
                // "1234567890" stays a string.
                if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    // Only lowercase true and false become booleans. Every other value stays a
                    // string.
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            } else if (!arg.isEmpty()) {
                // A dotted word is a full class name. A simple name such as "MainActivity" is
                // looked up in the manifest.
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
                // When two activities end in the same simple name, the first one in the manifest
                // wins.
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
        // An implicit intent goes to the activity the package manager resolves. One that resolves
        // to nothing, or to another app, is only printed as leaving the app.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                out.println("  (outside the app) " + describe(intent));
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        // A launcher intent while activities are open brings the task to the front instead of
        // starting the launcher activity again, as tapping the app icon does.
        boolean toFront = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !stack.isEmpty();
        // Coming back from the background clears the moved-to-back flag on every activity, so
        // follow does not send them back again. The top activity then restarts and resumes.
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
        // The activity is reused for singleTask or FLAG_ACTIVITY_CLEAR_TOP with its class anywhere
        // on the stack, and for singleTop only when it is on top.
        boolean reuse = existing >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || (existing == stack.size() - 1 && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP));
        if (reuse) {
            // Everything above the reused activity is finished and torn down. It then gets
            // onNewIntent between pause and resume.
            while (stack.size() - 1 > existing) {
                top().get().finish();
                closeTop();
            }
            top().pause().newIntent(intent).resume();
        } else {
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : top();
            if (below != null) {
                // The activity below pauses before the new one is created and stops only after the
                // new one shows, as Android orders them.
                below.pause();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
            // An activity that finishes inside onCreate is destroyed at once and never added to
            // the stack.
            if (c.get().isFinishing()) {
                c.destroy();
                if (below != null) {
                    // gone at once: the one below comes back without having stopped
                    below.resume();
                    below = null;
                }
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
     * camera then delivers a (grey) preview frame, as a running preview does, also to the one
     * that came back.
     */
    private void follow() throws Exception {
        // The main looper runs first, so posted startActivity and startService calls have happened
        // before they are collected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runServices();
        Intent next;
        // send calls follow again, so a chain of started activities is followed to its end.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            send(next);
        }
        // Finished activities are popped from the top only. One finished lower down waits until it
        // becomes the top.
        while (!stack.isEmpty() && top().get().isFinishing()) {
            // as Android: the one below comes back, with the result, before the finished one stops
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            done.pause();
            if (!stack.isEmpty()) {
                top().restart();
                // The result is given between restart and resume, as onActivityResult comes before
                // onResume.
                giveResult(done);
                top().resume();
            }
            done.stop().destroy();
        }
        android.hardware.Camera camera = CameraTestSupport.openedCamera();
        if (camera != null) {
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            // NV21 takes 12 bits per pixel, so 640x480 gives 460,800 bytes. 128 in every byte is
            // mid grey with neutral colour.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            // The preview callback gets one frame per follow, not a stream.
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // When the top activity moved its task to back, it pauses and stops. Drawing and touch
        // actions then wait until it comes back.
        if (!stack.isEmpty() && !inBackground && shadowOf(top().get()).isTaskMovedToBack()) {
            inBackground = true;
            top().pause().stop();
        }
        // This runs again because closing activities and the frame may have posted work or started
        // services.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runServices();
        drawFrames();
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Notifications are told apart by identity. A new object with the same texts is
            // printed again, while the same object is printed only once.
            if (notified.add(n)) {
                out.println("  notification \"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                        + "\" \"" + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
            }
        }
        // Only the newest toast is printed, even if several were shown since the last follow.
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            // A toast with its own view is printed as the visible texts in that view.
            out.println("  toast \"" + (toast.getView() == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                    : texts(toast.getView(), new StringBuilder()).toString().trim()) + "\"");
        }
    }

    // The number of toasts shown so far.
    private int toasts;

    /** The texts shown in v's tree, one after the other. */
    private StringBuilder texts(View v, StringBuilder found) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            found.append(((TextView) v).getText()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    private final java.util.Set<android.app.Notification> notified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private void closeTop() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        // Teardown follows Android's order: pause, stop, destroy. No result is given.
        c.pause().stop().destroy();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private int indexOf(String className) {
        // The search runs from the top, so the highest instance of a class is the one reused.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(className)) {
                return i;
            }
        }
        return -1;
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts, and only while it shows. An older dialog still open
        // beneath it is not seen.
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        if (d != null) {
            // A showing dialog takes the screen, so find, print and shot all work on its window.
            return d.getWindow().getDecorView();
        }
        return top().get().getWindow().getDecorView();
    }

    /**
     * The view of "id" or "parent_id/id" (the first one in the screen's tree); a part "TEXT" in
     * quotes is the first shown view with that text, "id#N" the Nth item of that list or grid.
     */
    private View find(String path) {
        View v = root();
        // Each part is searched inside the previous match. For example, "list#3/title" is title
        // within the third item of list.
        for (String idName : path.split("/")) {
            if (idName.startsWith("\"")) {
                v = withText(v, idName.replace("\"", ""));
                if (v == null) {
                    throw new IllegalArgumentException("no view with the text " + idName + " on the screen");
                }
                continue;
            }
            int item = 0;
            // In "items#3" the part before the last # is the id, and 3 is the item number, counted
            // from 1.
            if (idName.matches(".+#\\d+")) {
                item = Integer.parseInt(idName.substring(idName.lastIndexOf('#') + 1));
                idName = idName.substring(0, idName.lastIndexOf('#'));
            }
            Application app = RuntimeEnvironment.getApplication();
            // The app's ids are tried first, then android's own, such as "list" for
            // android.R.id.list.
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            if (id == 0) {
                id = app.getResources().getIdentifier(idName, "id", "android");
            }
            // findViewById returns the first match in the tree, which can be the view itself.
            v = id == 0 ? null : v.findViewById(id);
            if (v == null) {
                throw new IllegalArgumentException("no view " + path + " on the screen");
            }
            if (item > 0) {
                v = item(v, item);
            }
        }
        return v;
    }

    /** A finger down and up at the view's centre. */
    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        // Coordinates are relative to the view, since the view itself gets the events. Up comes 50
        // ms after down by event time only, and the clock does not move.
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
        // A showing dialog gets the keys, otherwise the top activity does, down and then up at
        // once.
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else {
            top().get().dispatchKeyEvent(down);
            top().get().dispatchKeyEvent(up);
        }
    }

    /**
     * A finger held ms on the view (the shutter records after the long-press timeout): given to the
     * nearest view that takes a touch, at the view's centre, so an item goes to its list.
     */
    private void press(View v, long ms) throws Exception {
        View target = v;
        // This climbs to the nearest clickable or long-clickable ancestor, or stops at the root
        // when there is none.
        while (!target.isClickable() && !target.isLongClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        int[] at = new int[2];
        int[] base = new int[2];
        v.getLocationInWindow(at);
        target.getLocationInWindow(base);
        // The point is v's centre in the target's coordinates. For example, v at window x 300 with
        // width 100, under a target at 200, gives x 150.
        float x = at[0] - base[0] + v.getWidth() / 2f;
        float y = at[1] - base[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        target.dispatchTouchEvent(down);
        // The clock and frames run during the hold, so long-press callbacks posted at the down
        // event can fire.
        passTime(ms);
        // Up carries the down time t, so both events belong to one gesture.
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // a list shows the pressed item a moment before it takes the click
        passTime(300);
    }

    /** A finger across the view's middle, from one side to the other in 100 ms. */
    private void swipe(View v, String direction) {
        if (!direction.matches("left|right")) {
            throw new IllegalArgumentException("swipe ID left|right");
        }
        // left runs from 80% of the width to 20%, and right the other way. On 1000 px that is 800
        // to 200.
        float from = v.getWidth() * (direction.equals("left") ? 0.8f : 0.2f);
        float to = v.getWidth() - from;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Seven events 20 ms apart: down at the start, moves at steps 1 to 5 reaching the end,
            // and up at the end. Only event times advance, not the clock.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, from + (to - from) * Math.min(i, 5) / 5, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The first shown view in v's tree with that text (or description). */
    private View withText(View v, String text) {
        // A hidden view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match of the text or the content description counts.
        if ((v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                || (v.getContentDescription() != null && text.contentEquals(v.getContentDescription()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The Nth (from 1) item of a list or grid, scrolled to first as a finger would. */
    private View item(View list, int n) {
        View found = null;
        if (list instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) list;
            // The list scrolls only when no holder is bound at that position. 50 ms of looper time
            // lets the layout run.
            if (rv.findViewHolderForAdapterPosition(n - 1) == null) {
                rv.scrollToPosition(n - 1);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            android.support.v7.widget.RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(n - 1);
            found = holder == null ? null : holder.itemView;
        } else if (list instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) list;
            // Only visible positions have child views, so the list is moved there first.
            if (n - 1 < av.getFirstVisiblePosition() || n - 1 > av.getLastVisiblePosition()) {
                av.setSelection(n - 1);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // Children count from the first visible position, so item 12 with 10 first visible is
            // child 2.
            found = av.getChildAt(n - 1 - av.getFirstVisiblePosition());
        } else if (list instanceof ViewGroup) {
            // A plain ViewGroup counts all its children, hidden ones included.
            found = ((ViewGroup) list).getChildAt(n - 1);
        }
        if (found == null) {
            throw new IllegalArgumentException("no item " + n + " in " + list);
        }
        return found;
    }

    /**
     * Time passes on the main looper, frames going on every 50 ms, and for the app's other threads
     * (downloads, uploads, decoding) as long in real time.
     */
    private void passTime(long ms) throws Exception {
        boolean paused = ShadowChoreographer.isPaused();
        // frames come as the clock passes them, none moving it on
        ShadowChoreographer.setPaused(true);
        // Time passes in steps of 50 ms, so 120 ms gives 50, 50 and 20. Each step also sleeps in
        // real time so background threads keep pace with the looper clock.
        for (; ms > 0; ms -= 50) {
            Thread.sleep(Math.min(50, ms));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms)));
            drawFrames();
        }
        // The caller's pause setting comes back before settling.
        ShadowChoreographer.setPaused(paused);
        settle();
    }

    /** A frame asked for while frames waited for the clock comes now, unless they still wait. */
    private void settle() {
        // 0 means no frame is asked for.
        long next = ShadowChoreographer.getNextVsyncTimeNanos();
        if (next != 0 && !ShadowChoreographer.isPaused()) {
            // The clock moves to the frame time and never backwards.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, next - SystemClock.uptimeNanos())));
        }
    }

    /**
     * Android's broadcast: ACTION (android.intent.action.ACTION, CONNECTIVITY_CHANGE or a full
     * action) to the receivers registered for it, the manifest's included; "alarm" fires each
     * alarm set, its intent going to the receiver it names.
     */
    private void broadcast(String action, String[] extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (action.equals("alarm")) {
            android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                deliver(shadowOf(alarm.operation).getSavedIntent());
            }
            return;
        }
        Intent intent = parseIntent(null, extras);
        // BOOT_COMPLETED gives android.intent.action.BOOT_COMPLETED, and CONNECTIVITY_CHANGE gives
        // ConnectivityManager.CONNECTIVITY_ACTION. A dotted name is used as it is.
        intent.setAction(action.contains(".") ? action : action.equals("CONNECTIVITY_CHANGE")
                ? android.net.ConnectivityManager.CONNECTIVITY_ACTION : "android.intent.action." + action);
        deliver(intent);
    }

    private void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A named receiver is instantiated and called directly on this thread, and registered
        // receivers do not get the intent.
        if (intent.getComponent() != null) {
            // a manifest receiver: a new one for each broadcast
            ((android.content.BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
                    .newInstance()).onReceive(app, intent);
            out.println("  broadcast " + intent + " to " + intent.getComponent().getClassName());
        } else {
            out.println("  broadcast " + intent);
            // Registered receivers run on the main looper, and the follow after the action lets
            // them run.
            app.sendBroadcast(intent);
        }
    }

    /** The phone's network goes down or up (wifi); Android then broadcasts the change. */
    private void network(boolean on) throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network means the phone is offline.
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED) : null);
        deliver(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The IM connection (stand-in): a message as its server sends it (a JSON object: t type, i id,
     * d time, s sender...) posted as NewMsgEvent, a JSON array as one MultiMsgEvent; waits until
     * the app's worker thread has handled it.
     */
    private void message(String json) throws Exception {
        // A JSON array goes out as one MultiMsgEvent, not one event per message.
        if (json.startsWith("[")) {
            com.lemon.faceu.common.event.MultiMsgEvent event = new com.lemon.faceu.common.event.MultiMsgEvent();
            event.message = json;
            com.lemon.faceu.sdk.event.EventBus.getInstance().post(event);
        } else {
            com.lemon.faceu.common.event.NewMsgEvent event = new com.lemon.faceu.common.event.NewMsgEvent();
            event.message = json;
            com.lemon.faceu.sdk.event.EventBus.getInstance().post(event);
        }
        java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
        // A marker is posted behind the events on the worker's looper. When it runs, the work
        // queued before it has run too.
        new android.os.Handler(com.lemon.faceu.common.core.AppContainer.getInstance().getWorkerThread().getLooper())
                .post(handled::countDown);
        // After 10 s the wait gives up without failing.
        handled.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * The page's script calling OBJECT.METHOD(args) on a JS bridge object the app added to the
     * WebView shown, on the bridge's own thread; prints what the app then hands the page.
     */
    private void js(String call, String args) throws Exception {
        // The call splits at the last dot, so "app.bridge.share" calls share on the object
        // "app.bridge".
        String name = call.substring(0, call.lastIndexOf('.'));
        String method = call.substring(call.lastIndexOf('.') + 1);
        android.webkit.WebView page = webView(root());
        Object bridge = page == null ? null : shadowOf(page).getJavascriptInterface(name);
        if (bridge == null) {
            throw new IllegalArgumentException("no JS object " + name + " on the page");
        }
        org.json.JSONArray values = new org.json.JSONArray(args);
        // The first public method with that name, argument count and @JavascriptInterface is
        // called, since WebView exposes only annotated methods.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (!m.getName().equals(method) || m.getParameterTypes().length != values.length()
                    || !m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                continue;
            }
            Object[] params = new Object[values.length()];
            for (int i = 0; i < params.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                // JSON null gives null. Parameter types other than String, int, long, double and
                // boolean get the JSON value as it is.
                params[i] = values.isNull(i) ? null : type == String.class ? values.get(i).toString()
                        : type == int.class ? values.getInt(i) : type == long.class ? values.getLong(i)
                        : type == double.class ? values.getDouble(i) : type == boolean.class ? values.getBoolean(i)
                        : values.get(i);
            }
            // Taken before the call, so only what the call made the page load or run is printed.
            String loaded = shadowOf(page).getLastLoadedUrl();
            String evaluated = shadowOf(page).getLastEvaluatedJavascript();
            Object[] result = new Object[1];
            // The method runs on its own thread, as WebView calls bridges off the main thread.
            // Work it posts to the main looper happens in follow().
            Thread bridgeThread = new Thread(() -> {
                try {
                    m.setAccessible(true);
                    result[0] = m.invoke(bridge, params);
                } catch (Exception e) {
                    // An exception is printed as the result instead of ending the run.
                    result[0] = e;
                }
            }, "JavaBridge");
            bridgeThread.start();
            bridgeThread.join();
            out.println("  " + name + "." + method + " returned " + result[0]);
            follow();
            if (!java.util.Objects.equals(loaded, shadowOf(page).getLastLoadedUrl())) {
                out.println("  page <- " + shadowOf(page).getLastLoadedUrl());
            }
            if (!java.util.Objects.equals(evaluated, shadowOf(page).getLastEvaluatedJavascript())) {
                out.println("  page <- " + shadowOf(page).getLastEvaluatedJavascript());
            }
            return;
        }
        throw new IllegalArgumentException("no @JavascriptInterface " + method + " with " + values.length() + " arguments on " + name);
    }

    private android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Weak keys keep the size last given to each view's renderer without holding views that are
    // gone.
    private final java.util.Map<android.opengl.GLSurfaceView, int[]> surfaces = new java.util.WeakHashMap<>();
    // Renderers get this only to fit their signatures. Every call through it returns 0, false or
    // null.
    private final javax.microedition.khronos.opengles.GL10 gl = (javax.microedition.khronos.opengles.GL10)
            java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{javax.microedition.khronos.opengles.GL10.class},
                    (proxy, method, args) -> method.getReturnType() == int.class ? 0
                            : method.getReturnType() == boolean.class ? false : null);

    /**
     * The GL thread's part for each GLSurfaceView shown (Robolectric's thread has no surface and
     * only runs queued events): the renderer gets its surface and size, then a frame each time one
     * is asked for, each call on the view's GL thread after the events queued before it.
     */
    private void drawFrames() throws Exception {
        // At most 20 rounds. Each round draws every view that asked and then idles the main
        // looper, since a frame can ask for another.
        for (int round = 0; round < 20 && !stack.isEmpty() && !inBackground; round++) {
            boolean drawn = false;
            // Only the top activity's window is searched, never a dialog's.
            for (android.opengl.GLSurfaceView view : glViews(top().get().getWindow().getDecorView(), new ArrayList<>())) {
                // mGLThread, mRenderer and mRequestRender are GLSurfaceView's private fields. A
                // thread not started yet, or already ended, is skipped.
                Thread thread = ReflectionHelpers.getField(view, "mGLThread");
                android.opengl.GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
                int[] size = surfaces.get(view);
                int width = view.getWidth();
                int height = view.getHeight();
                boolean resized = size == null || size[0] != width || size[1] != height;
                // Continuous mode counts as asked only in round 0 of each call, so it cannot loop
                // on its own.
                boolean asked = ReflectionHelpers.<Boolean>getField(thread, "mRequestRender")
                        || (round == 0 && view.getRenderMode() == android.opengl.GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                // Width 0 means the view is not laid out yet. A view draws only when its size
                // changed or a frame was asked for.
                if (thread == null || !thread.isAlive() || renderer == null || width == 0 || !(resized || asked)) {
                    continue;
                }
                // The request is cleared before drawing, so a request made during the frame counts
                // for the next round.
                ReflectionHelpers.setField(thread, "mRequestRender", false);
                surfaces.put(view, new int[]{width, height});
                onGlThread(view, () -> {
                    // The first time for a view, it gets onSurfaceCreated, then onSurfaceChanged,
                    // then the frame, as GLSurfaceView calls them.
                    if (size == null) {
                        renderer.onSurfaceCreated(gl, null);
                    }
                    if (resized) {
                        renderer.onSurfaceChanged(gl, width, height);
                    }
                    renderer.onDrawFrame(gl);
                });
                drawn = true;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (!drawn) {
                break;
            }
        }
    }

    private List<android.opengl.GLSurfaceView> glViews(View v, List<android.opengl.GLSurfaceView> found) {
        // Hidden subtrees are skipped, so a hidden GL view draws nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (v instanceof android.opengl.GLSurfaceView) {
            found.add((android.opengl.GLSurfaceView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            glViews(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    private void onGlThread(android.opengl.GLSurfaceView view, Runnable calls) throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Throwable[] failed = new Throwable[1];
        // The calls queue behind events already on the GL thread, so those run first.
        view.queueEvent(() -> {
            try {
                calls.run();
            } catch (Throwable t) {
                failed[0] = t;
            } finally {
                done.countDown();
            }
        });
        // The wait lasts at most 10 s. A timeout or a failure is printed, not thrown, and the run
        // goes on.
        if (!done.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
            out.println("! the GL thread of " + view + " did not come round in 10 s");
        } else if (failed[0] != null) {
            out.println("! GL thread: " + failed[0]);
            failed[0].printStackTrace(out);
        }
    }

    // Started services by class name, one instance each, as Android keeps only one.
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    // startId keeps rising across all services, as the ids given to onStartCommand do.
    private int startId;

    /**
     * Android's part for the app's services: a started one is created (unless bound and running)
     * and gets onStartCommand; stopped (stopService, stopSelf) it is destroyed unless bound. Binding
     * is Robolectric's own (robolectric.bindRealServices: bound, a service is created and runs).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        // Robolectric keeps bound services in realBoundServices.records, keyed by component.
        java.util.Map<?, ?> bound = ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String cls = intent.getComponent().getClassName();
            Object record = bound.get(intent.getComponent());
            android.app.Service running = record == null ? null : ReflectionHelpers.getField(record, "service");
            // A bound, running service only gets onStartCommand and is not created again.
            if (running != null) {
                running.onStartCommand(intent, 0, ++startId);
                out.println("  service " + cls + " (bound) started");
            } else if (services.containsKey(cls)) {
                ((org.robolectric.android.controller.ServiceController) services.get(cls)).withIntent(intent).startCommand(0, ++startId);
                out.println("  service " + cls + " started");
            } else {
                // A new service gets onCreate, then onStartCommand.
                services.put(cls, Robolectric.buildService((Class) Class.forName(cls), intent).create().startCommand(0, ++startId));
                out.println("  service " + cls + " created, started");
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            // Stopping a service this host did not start, such as one that is only bound, is
            // ignored.
            if (services.containsKey(intent.getComponent().getClassName())) {
                services.remove(intent.getComponent().getClassName()).destroy();
                out.println("  service " + intent.getComponent().getClassName() + " stopped, destroyed");
            }
        }
        // The keys are copied because destroying removes entries during the loop.
        for (String cls : new ArrayList<>(services.keySet())) {
            if (shadowOf((android.app.Service) services.get(cls).get()).isStoppedBySelf()) {
                services.remove(cls).destroy();
                out.println("  service " + cls + " stopped itself, destroyed");
            }
        }
    }

    /** An intent with its extras. */
    private static String describe(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return String.valueOf(intent);
        }
        android.os.Bundle extras = intent.getExtras();
        // keySet unparcels the bundle, so its toString shows the values.
        extras.keySet();
        return intent + " " + extras;
    }

    /** The result of a finished activity started for one goes to the activity that asked. */
    private void giveResult(ActivityController<? extends Activity> done) {
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        java.util.Map<?, ?> requests = ReflectionHelpers.getField(instrumentation, "intentRequestCodeMap");
        Intent started = done.get().getIntent();
        // Only an activity started for a result has a request code here. Any other activity gives
        // no result.
        if (requests.containsKey(new Intent.FilterComparison(started))) {
            shadowOf(top().get()).receiveResult(started, shadowOf(done.get()).getResultCode(),
                    shadowOf(done.get()).getResultIntent());
            out.println("  result " + shadowOf(done.get()).getResultCode() + " " + describe(shadowOf(done.get()).getResultIntent())
                    + " to " + top().get().getClass().getSimpleName());
        }
    }

    private void shot(String file) throws Exception {
        View v = root();
        // The size is at least 1x1 because createBitmap refuses zero sides, as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(file)) {
            // PNG ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("  saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private void print() {
        if (stack.isEmpty()) {
            out.println("= no activity");
            return;
        }
        // The first line names the top activity and marks the background and a showing dialog.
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
                // An id without a resource name is printed as #number.
                id = "#" + v.getId();
            }
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // Only views with an id, a text, or a WebView get a line. The others still print their
        // children, one level deeper.
        if (!id.isEmpty() || (text != null && text.length() > 0) || v instanceof android.webkit.WebView) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                line.append(" \"").append(text).append('"');
            }
            if (v instanceof android.webkit.WebView) {
                line.append(' ').append(shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
            }
            if (v instanceof android.widget.Checkable) {
                line.append(((android.widget.Checkable) v).isChecked() ? " (on)" : " (off)");
            }
            // (selected) marks only where a selection starts, not every child of a selected
            // parent.
            if (v.isSelected() && !(v.getParent() instanceof View && ((View) v.getParent()).isSelected())) {
                line.append(" (selected)");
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
     * -Dstart.server=DIR: the app's servers (LocalApiServer) on this machine, answering from DIR;
     * its address (null for none) is the app's server address, set before ServerUrls first reads
     * it. ServerUrls moves the filter list's host only for an address holding "dev": the
     * address's user name holds it.
     */
    private static String startServer(android.content.Context context, String dir) {
        if (dir.isEmpty()) {
            return null;
        }
        LocalApiServer server;
        try {
            // The port comes from -Dstart.server.port, and 0 picks any free port.
            server = LocalApiServer.start(Integer.getInteger("start.server.port", 0), new java.io.File(dir));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.setLog(System.out);
        String address = server.getAddress().replace("://", "://dev@");
        // the phone reaches it on Wi-Fi, where the app downloads an upgrade by itself
        shadowOf((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        System.out.println("  server " + address + " answers from " + dir);
        return address;
    }

    /**
     * The phone's media store (LocalMediaStore) and its media scanner: a file the app announces
     * (ACTION_MEDIA_SCANNER_SCAN_FILE) goes into the store, and the kept camera folder's pictures
     * and videos are in it from the start, as a phone's store keeps them.
     */
    private void startMediaStore() {
        Robolectric.setupContentProvider(LocalMediaStore.class, MediaStore.AUTHORITY);
        // attachBaseContext creates this folder before this runs, so the list is there.
        String[] kept = new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
        // Sorted so the files get store ids in name order, the same on every run.
        java.util.Arrays.sort(kept);
        for (String name : kept) {
            scan(new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name).getPath());
        }
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Only file: uris match this filter.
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
            // A path already in the store, or one that is not a file, inserts nothing, so scanning
            // twice keeps one row.
            if (c.getCount() > 0 || !new java.io.File(path).isFile()) {
                return;
            }
        }
        boolean video = path.toLowerCase().endsWith(".mp4");
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // Other types are guessed from the name: .jpg gives image/jpeg, and an unknown ending
        // gives null.
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : java.net.URLConnection.guessContentTypeFromName(path));
        // Anything that is not .mp4 goes in as an image.
        out.println("  media store: " + resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) + " " + path);
    }

    /**
     * The pictures and videos (.mp4) the user names are copied into the phone's camera folder
     * (DCIM/Camera) and scanned into its media store, as the camera app does.
     */
    private void addToGallery(String[] files) throws Exception {
        java.io.File camera = new java.io.File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        for (String name : files) {
            // Only the file name is kept, so a file of the same name is overwritten.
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
            // Metadata added to the shadow wins. JCodec is asked only for what is missing.
            if (value != null || path == null) {
                return value;
            } else if (key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                    || key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) {
                // The size is that of the decoded first key frame.
                Bitmap frame = getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                return frame == null ? null : String.valueOf(
                        key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? frame.getWidth() : frame.getHeight());
            } else if (key != MediaMetadataRetriever.METADATA_KEY_DURATION) {
                return null;
            }
            try (org.jcodec.common.io.SeekableByteChannel in = org.jcodec.common.io.NIOUtils.readableChannel(
                    new java.io.File(path))) {
                // JCodec gives seconds, and METADATA_KEY_DURATION wants milliseconds, so 2.5 s
                // gives "2500".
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
                // A negative time means the start of the video.
                double seconds = Math.max(0, timeUs) / 1e6;
                // OPTION_CLOSEST decodes up to the exact frame. Every other option takes the key
                // frame before the time.
                org.jcodec.common.model.Picture frame = (option == MediaMetadataRetriever.OPTION_CLOSEST
                        ? grab.seekToSecondPrecise(seconds) : grab.seekToSecondSloppy(seconds)).getNativeFrame();
                org.jcodec.common.model.Picture rgb = org.jcodec.common.model.Picture.create(frame.getWidth(),
                        frame.getHeight(), org.jcodec.common.model.ColorSpace.RGB);
                org.jcodec.scale.ColorUtil.getTransform(frame.getColor(), rgb.getColor()).transform(frame, rgb);
                int w = frame.getCroppedWidth();
                // This is the cropped size, while the RGB plane keeps the full coded width, so
                // rows step by frame.getWidth(). For example, a frame coded 1920x1088 is cropped
                // to 1920x1080.
                int h = frame.getCroppedHeight();
                byte[] d = rgb.getPlaneData(0);
                int[] pixels = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int i = 3 * (y * frame.getWidth() + x);
                        // JCodec's RGB bytes hold value minus 128, so -128 gives 0 and 127 gives
                        // 255.
                        pixels[y * w + x] = 0xff000000 | (d[i] + 128) << 16 | (d[i + 1] + 128) << 8 | (d[i + 2] + 128);
                    }
                }
                // The frame is added to the shadow, so the next call for this time gets it without
                // decoding.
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
            // BitmapParams are ignored.
            return getFrameAtTime(timeUs, option);
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
                MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = getFrameAtTime(timeUs, option);
            if (frame == null) {
                return null;
            }
            // The frame fits inside width x height with its aspect kept, so 1920x1080 into 480x480
            // gives 480x270.
            float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
            // Each side is at least 1 pixel.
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
            // The host clock at start, which stop turns into a frame count.
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // frames = elapsed ms x rate / 1000, at least 1, so 2000 ms at 30 fps gives 60.
            long frames = Math.max(1, (SystemClock.uptimeMillis() - startedAt) * getVideoFrameRate() / 1000);
            try {
                // A rate of at least 1 lets an unset rate still encode.
                org.jcodec.api.SequenceEncoder encoder = org.jcodec.api.SequenceEncoder.createSequenceEncoder(
                        new java.io.File(getOutputPath()), Math.max(1, getVideoFrameRate()));
                // RGB planes hold value - 128: zeros are mid grey
                org.jcodec.common.model.Picture grey = org.jcodec.common.model.Picture.create(getVideoWidth(),
                        getVideoHeight(), org.jcodec.common.model.ColorSpace.RGB);
                // The same grey picture goes into every frame.
                for (long i = 0; i < frames; i++) {
                    encoder.encodeNativeFrame(grey);
                }
                encoder.finish();
            } catch (java.io.IOException e) {
                // A write failure comes out of stop as IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }
}
