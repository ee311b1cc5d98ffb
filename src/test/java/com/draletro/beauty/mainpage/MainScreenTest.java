package com.draletro.beauty.mainpage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.draletro.beauty.basic.filter.beauty.BeautyFilterFragmentTest;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.deeplink.DeeplinkTest;
import com.draletro.beauty.data.AppTestSupport;
import com.lm.fucamera.CameraTestSupport;
import com.draletro.beauty.login.LoadingPageActivity;
import com.draletro.beauty.uimodule.forceupdate.ForceUpdateActivity;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.moru.cdfe.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** The main screens close and let go of the camera, as the next test's process expects. */
    @After
    public void closeMainScreens() {
        for (ActivityController<MainActivity> controller : started) {
            controller.destroy();
        }
        CameraTestSupport.releaseAll();
    }

    /** Starts the loading page with the intent and returns the intent it starts the main screen with. */
    private Intent throughLoadingPage(Intent launch) {
        LoadingPageActivity loading = Robolectric.buildActivity(LoadingPageActivity.class, launch).create().get();
        assertTrue(loading.isFinishing());
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("launch_app", toMain.getStringExtra("launch_case"));
        return toMain;
    }

    private ActivityController<MainActivity> main(Intent intent) throws Exception {
        // the user has allowed what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void plainLaunchOpensTheMainScreenWithTheCameraPage() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingPageActivity.class.getName(), launch.getComponent().getClassName());
        Intent toMain = throughLoadingPage(launch);
        assertFalse(toMain.hasExtra("uri_cmd_full"));
        assertFalse(toMain.hasExtra("enter_case"));

        MainActivity main = main(toMain).get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container)
                instanceof MultiCameraFragment);
        assertTrue(main.findViewById(R.id.btn_camera_shutter).isShown());
    }

    @Test
    public void faceuDeeplinkIsKeptAndOpenedOnTheMainScreen() throws Exception {
        Uri uri = Uri.parse("faceu://main/effect?mode=normal&action=open");
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        view.setComponent(app.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        Intent toMain = throughLoadingPage(view);
        assertEquals("deeplink", toMain.getStringExtra("enter_case"));
        assertEquals(uri, toMain.getParcelableExtra("uri_cmd_full"));
        assertEquals("open", toMain.getStringExtra("uri_cmd_action"));
        assertEquals(uri.toString(), AppContainer.getInstance().getPreferences().getString(48));

        MainActivity main = main(toMain).get();
        // opened once: the deeplink is dropped after use
        assertNull(main.deeplinkUri);
    }

    @Test
    public void launchCaseAndPositionSelectTheCameraPage() throws Exception {
        // an old install's page refreshes its buttons when selected (179 off, 180 on)
        AppContainer.getInstance().getDefaultPrefs().setInt(179, 0);
        AppContainer.getInstance().getDefaultPrefs().setInt(180, 1);
        ActivityController<MainActivity> controller = main(new Intent(app, MainActivity.class).putExtra("launch_case", "launch_app"));
        Object page = controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_fragment_content_container);
        ReflectionHelpers.setField(page, "h5Hidden", true);
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("POSITION", 2));
        assertEquals(false, ReflectionHelpers.getField(page, "h5Hidden"));
    }

    @Test
    public void theH5PagesGroupPickOpensInTheBeautyPanel() throws Exception {
        BeautyFilterFragmentTest.storeData();
        ActivityController<MainActivity> controller = main(new Intent(app, MainActivity.class));
        controller.pause();
        controller.get().onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("groupId", 2));
        controller.resume();
        MultiCameraFragment camera = (MultiCameraFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_content_container);
        assertEquals(2L, DeeplinkTest.beautyGroupShown(camera));
    }

    /** The upgrade's broadcast of a forced upgrade opens the force-update page with its info. */
    @Test
    public void aForcedUpgradeOpensTheForceUpdatePageWhileResumed() throws Exception {
        main(new Intent(app, MainActivity.class));
        JSONObject info = new JSONObject().put("version", "2.0.0").put("warntype", 2).put("power", "1")
                .put("picurl", "http://127.0.0.1/p.png").put("downloadurl", "http://127.0.0.1/b.apk").put("cleartoken", "1");
        UpgradeManager.handleUpgradeInfo(info);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/b.apk", started.getStringExtra("downloadurl"));
        assertEquals("http://127.0.0.1/p.png", started.getStringExtra("pic_url"));
        assertEquals(1, started.getIntExtra("cleartoken", 0));

        UpgradeManager.handleUpgradeInfo(info.put("power", "0"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** An upgrade APK already downloaded: the main screen asks to install it, and installs it. */
    @Test
    public void anUpgradeApkAlreadyHereIsOfferedForInstall() throws Exception {
        main(new Intent(app, MainActivity.class));
        File apk = new File(PathConfig.upgradeDir, "beauty_2.0.0.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // an APK whose MD5 is not the entry's is not offered
        UpgradeManager.handleUpgradeInfo(new JSONObject().put("version", "2.0.0").put("warntype", 1).put("md5apk", "0"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        UpgradeManager.handleUpgradeInfo(new JSONObject().put("version", "2.0.0").put("warntype", 1)
                .put("md5apk", FileUtils.getFileMd5(apk.getPath())));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_confirm_dialog_confirm).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("beauty_2.0.0.apk"));
    }

    @Test
    public void backMovesTheTaskToTheBackgroundWhereTheTempDirAndOldEffectsAreCleaned() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = main(new Intent(app, MainActivity.class));
        File temp = new File(PathConfig.TEMP_DIR, "left.tmp");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        // an effect version an auto update replaced, and an effect taken off line
        File replaced = new File(app.getFilesDir(), "effects/7_old");
        File offline = new File(app.getFilesDir(), "effects/8");
        assertTrue(replaced.mkdirs() && offline.mkdirs());
        SQLiteDatabase effects = AppContainer.getInstance().getCommonResDb().getWritableDatabase();
        effects.execSQL("INSERT INTO effect_dirty (path) VALUES (?)", new Object[]{replaced.getPath()});
        effects.execSQL("INSERT INTO effect_down_line (id, path) VALUES (?, ?)", new Object[]{8L, offline.getPath()});

        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
        assertFalse(controller.get().isFinishing());

        controller.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AppContainer.getInstance().isForeground());
        for (int i = 0; i < 100 && (temp.exists() || DatabaseUtils.queryNumEntries(effects, "effect_dirty")
                + DatabaseUtils.queryNumEntries(effects, "effect_down_line") > 0); i++) {
            Thread.sleep(50);
        }
        assertFalse(temp.exists());
        assertFalse(replaced.exists());
        assertFalse(offline.exists());
        assertEquals(0, DatabaseUtils.queryNumEntries(effects, "effect_dirty") + DatabaseUtils.queryNumEntries(effects, "effect_down_line"));
    }
}
