package com.draletro.beauty.basisplatform.appsetting;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.draletro.beauty.activity.WebViewActivity;
import com.draletro.beauty.basisplatform.log.LogSharerActivity;
import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.uimodule.preference.TextPreference;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppSettingsActivity> controller;

    @After
    public void closeSettings() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private AppSettingsActivity open() {
        controller = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        return controller.get();
    }

    private static Preference find(AppSettingsActivity activity, int keyRes) {
        return activity.findPreference(activity.getString(keyRes));
    }

    /** Taps the entry in the settings list as the user does. */
    private static void tap(AppSettingsActivity activity, int keyRes) {
        // Taps the entry's row through the list, so the click reaches the preference the way a
        // user's tap does. An entry that is absent from the root adapter, such as a hidden one,
        // makes this fail with the entry's key.
        Preference preference = find(activity, keyRes);
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity, because the adapter holds the preference objects themselves.
            if (adapter.getItem(i) == preference) {
                activity.getListView().performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("not on the screen: " + preference.getKey());
    }

    /** The entry's switch as the list shows it. */
    private static Switch switchOf(AppSettingsActivity activity, int keyRes) {
        // A row built fresh with no convertView shows the preference's current state.
        return (Switch) find(activity, keyRes).getView(null, activity.getListView()).findViewById(R.id.pref_switch);
    }

    /** Whether the entry's row shows its spinner. */
    private static boolean loading(AppSettingsActivity activity, int keyRes) {
        return find(activity, keyRes).getView(null, activity.getListView()).findViewById(R.id.pref_loading)
                .getVisibility() == android.view.View.VISIBLE;
    }

    @Test
    public void switchesShowAndKeepWhatTheirReadersRead() {
        PreferenceStore kv = AppContainer.getInstance().getKeyValueStore();
        // The preset values decide the first states asserted below: acne spot starts off and the
        // user plan starts on. Auto-save and the watermark are left at their defaults.
        kv.setString("sys_setting_acne_spot", "false");
        AppContainer.getInstance().getLoginInfo().getUserConfig().setInt(20154, 1);
        AppSettingsActivity activity = open();

        Switch autoSave = switchOf(activity, R.string.basis_platform_auto_save_media_key);
        Switch watermark = switchOf(activity, R.string.basis_platform_water_mark_key);
        Switch acne = switchOf(activity, R.string.basis_platform_acne_spot_key);
        Switch userPlan = switchOf(activity, R.string.basis_platform_str_add_user_plan_key);
        assertFalse(autoSave.isChecked());
        assertTrue(watermark.isChecked());
        assertFalse(acne.isChecked());
        assertTrue(userPlan.isChecked());

        autoSave.setChecked(true);
        watermark.setChecked(false);
        acne.setChecked(true);
        userPlan.setChecked(false);

        // Each read uses a default opposite to the expected value, so a match shows the switch
        // wrote through at once.
        assertEquals(1, AppContainer.getInstance().getLoginInfo().getUserConfig().getInt(20098, 0));
        assertEquals("false", kv.getString("sys_setting_watermark_click", "true"));
        // read as the camera page reads it when it takes a picture
        assertEquals("true", kv.getString("sys_setting_acne_spot", "true"));
        // read as the frame collection reads it
        assertEquals(0, AppContainer.getInstance().getUserInfo().getSettings().getInt(20154, 1));
        assertEquals(0, kv.getInt("sys_chat_setting_user_experience_point", 1));

        // shown again as kept
        controller.destroy();
        activity = open();
        assertTrue(switchOf(activity, R.string.basis_platform_auto_save_media_key).isChecked());
        assertFalse(switchOf(activity, R.string.basis_platform_water_mark_key).isChecked());
        assertTrue(switchOf(activity, R.string.basis_platform_acne_spot_key).isChecked());
        assertFalse(switchOf(activity, R.string.basis_platform_str_add_user_plan_key).isChecked());
    }

    @Test
    public void clearCacheShowsTheSizeAndEmptiesTheCacheFolders() throws Exception {
        // The cache folders are emptied first, so the size shown counts only the 3 MB file below.
        for (String dir : AppSettingsPresenter.cacheDirs()) {
            AppSettingsPresenter.deleteContents(new File(dir));
        }
        File cached = new File(PathConfig.volatileCacheDir, "old/clip.mp4");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            // setLength alone gives the file its 3 * 1024 * 1024 bytes, which the entry shows as
            // "3M".
            file.setLength(3 * 1024 * 1024);
        }
        File appCache = new File(app.getCacheDir(), "glide.bin");
        appCache.createNewFile();
        // The log folder is not one of the cache folders, so this file must survive the clearing.
        File kept = new File(PathConfig.logsDir, "kept.xlog");
        kept.createNewFile();

        AppSettingsActivity activity = open();
        TextPreference clear = (TextPreference) find(activity, R.string.basis_platform_clear_cache_key);
        assertEquals("3M", clear.getSummary());

        tap(activity, R.string.basis_platform_clear_cache_key);
        // Clearing runs off the main thread while the row shows its spinner. The loop polls for up
        // to 100 x 20 ms = 2 s.
        assertTrue(loading(activity, R.string.basis_platform_clear_cache_key));
        for (int i = 0; i < 100 && loading(activity, R.string.basis_platform_clear_cache_key); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading(activity, R.string.basis_platform_clear_cache_key));
        assertEquals("", clear.getSummary());
        assertFalse(cached.exists());
        // The subfolder goes with its contents, but the cache root itself stays.
        assertFalse(cached.getParentFile().exists());
        assertTrue(new File(PathConfig.volatileCacheDir).isDirectory());
        assertFalse(appCache.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void entriesOpenTheirPagesAndTheDeveloperEntryStaysHidden() throws Exception {
        AppContainer.getInstance().getAppConfig().setString(21011, "https://feedback.example/form");
        // The log folder is emptied, then gets exactly one log, so the share below carries one
        // stream.
        File[] logs = new File(PathConfig.logsDir).listFiles();
        for (File log : logs == null ? new File[0] : logs) {
            log.delete();
        }
        new File(PathConfig.logsDir).mkdirs();
        new File(PathConfig.logsDir, "Fu_20240101.xlog").createNewFile();
        AppSettingsActivity activity = open();

        tap(activity, R.string.basis_platform_feedback_key);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        // The feedback page is opened by action, not by class, so the next assertion checks that
        // the action resolves in the manifest.
        assertEquals("com.draletro.beauty.open.web.webjs.WebJSActivity", feedback.getAction());
        assertEquals("https://feedback.example/form", feedback.getStringExtra("web_js_activity_arg_page_url"));
        // the app's web page answers the action
        assertEquals("com.draletro.beauty.webjs.WebJSActivity",
                app.getPackageManager().resolveActivity(feedback, 0).activityInfo.name);

        tap(activity, R.string.basis_platform_send_log_key);
        Intent sendLog = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogSharerActivity.class.getName(), sendLog.getComponent().getClassName());
        // the send-log page hands the log files to the app the user picks, and closes
        LogSharerActivity sharer = Robolectric.buildActivity(LogSharerActivity.class, sendLog).create().get();
        Intent chooser = shadowOf(sharer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(sharer.isFinishing());

        tap(activity, R.string.basis_platform_market_score_key);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());

        tap(activity, R.string.basis_platform_open_source_key);
        Intent openSource = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), openSource.getComponent().getClassName());
        assertEquals(AppSettingsPresenter.OPEN_SOURCE_URL, openSource.getStringExtra("web_js_activity_arg_page_url"));

        tap(activity, R.string.basis_platform_photo_album_key);
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity).getNextStartedActivity().getData());

        // about shows the version and opens nothing
        tap(activity, R.string.basis_platform_about_key);
        // Null means no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView info = (TextView) find(activity, R.string.basis_platform_about_key)
                .getView(null, activity.getListView()).findViewById(R.id.pref_info);
        assertEquals(AppContainer.getInstance().getAppVersion(), info.getText().toString());
        assertTrue(info.getText().length() > 0);

        // nothing in this build sets the flag the developer entry waits for
        assertNull(activity.getPreferenceScreen().findPreference(activity.getString(R.string.basis_platform_developer_mode_key)));
    }
}
