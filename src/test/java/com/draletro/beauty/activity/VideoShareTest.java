package com.draletro.beauty.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.TextView;

import com.draletro.beauty.data.AppTestSupport;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.ShareVideoToQQEvent;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.stub.LocalApiServer;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ShareActivity given a recorded video: it copies it (watermark already in, nothing to draw over
 * it), uploads the cover and the video to the server (the local stand-in, which takes only a file
 * sent with the token it issued for that key), makes the share link, and ends with its result and
 * the platform's share event. ServerUrls reads the server address once a process, so this class
 * asks for a sandbox of its own (the extra instrumented packages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lemon.faceu.stub", "com.draletro.beauty.share"})
public class VideoShareTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File video = new File(PathConfig.beautyTmpDir, "recorded.mp4");
    private final List<BaseEvent> posted = new ArrayList<>();
    private final EventListener listener = new EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {
            posted.add(event);
            return false;
        }
    };
    private ActivityController<ShareActivity> controller;
    private LocalApiServer server;

    @Before
    public void listen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EventBus.getInstance().register("ShareVideoToQQEvent", listener);
    }

    @After
    public void closeAll() {
        EventBus.getInstance().unregister("ShareVideoToQQEvent", listener);
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    private byte[] writeVideo() throws Exception {
        video.getParentFile().mkdirs();
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        return bytes;
    }

    private ShareActivity runUntilFinished(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity activity = controller.get();
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static String text(ShareActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_share_generator_content)).getText().toString();
    }

    @Test
    public void videoShareUploadsTheCopyAndEndsWithItsLink() throws Exception {
        server = LocalApiServer.start(0);
        AppContainer.getInstance().getKeyValueStore().setString("beauty_pref_key_ip_list", server.getAddress());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        byte[] bytes = writeVideo();

        // the copy for the share is named by the time it is made (FileUtils.generateFileName):
        // the device's decoder has a first frame for a copy made in the next 20 s
        Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        SimpleDateFormat names = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
        long now = new Date().getTime();
        for (long t = now; t < now + 20000; t++) {
            ShadowMediaMetadataRetriever.addFrame(PathConfig.volatileCacheDir + "/" + names.format(new Date(t)) + ".mp4", 0, frame);
        }

        Intent intent = new Intent(app, ShareActivity.class).putExtra("share_type", 2)
                .putExtra("video_path", video.getAbsolutePath()).putExtra("is_watermark_already_add", true);
        ShareActivity activity = runUntilFinished(intent);
        assertEquals("视频生成完毕!", text(activity));

        // the video went up under the key its token was issued for
        List<LocalApiServer.Received> tokens = server.getRequests(LocalApiServer.FILE_TOKEN);
        assertEquals(2, tokens.size());
        assertEquals("p/", tokens.get(0).body.getString("filepre"));
        assertEquals("v/", tokens.get(1).body.getString("filepre"));

        // result 1 with the share info: the local copy and the share page's link
        assertEquals(1, shadowOf(activity).getResultCode());
        int id = shadowOf(activity).getResultIntent().getIntExtra("share.info.obj", -1);
        SparseArray<?> stored = ReflectionHelpers.getField(AppContainer.getInstance().getBigObjectCache(), "objects");
        ShareActivity.ShareInfo info = (ShareActivity.ShareInfo) stored.get(id);
        File copy = new File(info.shareVideoPath);
        assertEquals(PathConfig.volatileCacheDir, copy.getParent());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        Uri link = Uri.parse(info.shareVideoUrl);
        assertEquals("https://static.videoshare.example/video-share/index.html",
                info.shareVideoUrl.substring(0, info.shareVideoUrl.indexOf('?')));
        assertArrayEquals(bytes, server.getUploaded("v/" + link.getQueryParameter("url")));
        assertNotNull(server.getUploaded("p/" + link.getQueryParameter("cover")));
        assertEquals("360", link.getQueryParameter("w"));
        assertEquals("640", link.getQueryParameter("h"));
        // the sharer, by user number, since privacy mode is off
        assertEquals(AppContainer.getInstance().getLoginInfo().getUserNo(), link.getQueryParameter("n"));
        assertEquals(200, info.shareBitmap.getHeight());

        // QQ's event, and QQ gets the link
        assertEquals(1, posted.size());
        ShareVideoToQQEvent event = (ShareVideoToQQEvent) posted.get(0);
        assertEquals(0, event.type);
        assertEquals(info.shareVideoUrl, event.coverPath);
        assertEquals(copy.getAbsolutePath(), event.videoPath);
        Intent toQQ = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQQ.getPackage());
        assertEquals(info.shareVideoUrl, toQQ.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void momentsShareOfASavedVideoGoesToWeChat() throws Exception {
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, launcher);
        Intent intent = new Intent(app, ShareActivity.class).putExtra("share_type", 1)
                .putExtra("share_to_weixin_circle", true).putExtra("is_video_save", true)
                .putExtra("share_wechat_video", video.getAbsolutePath());

        ShareActivity activity = runUntilFinished(intent);
        assertEquals("视频保存成功!", text(activity));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("share.info.obj"));
        assertEquals(wechat, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aVideoThatCannotBeCopiedFailsAndBackGivesTheBareResult() throws Exception {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("share_type", 2)
                .putExtra("video_path", video.getAbsolutePath() + ".missing").putExtra("is_watermark_already_add", true);
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity activity = controller.get();
        for (int i = 0; i < 100 && !"视频生成失败!".equals(text(activity)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals("视频生成失败!", text(activity));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        assertTrue(posted.isEmpty());
    }
}
