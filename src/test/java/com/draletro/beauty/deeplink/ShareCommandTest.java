package com.draletro.beauty.deeplink;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.draletro.beauty.activity.WebViewActivity;
import com.draletro.beauty.data.AppTestSupport;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.event.SharePicToWeixinEvent;
import com.lemon.faceu.common.event.ShareToQQEvent;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A share command Uri (as the web page's share panel makes it) handed to ShareHelper from an
 * activity: the share event for its platform, which the app's share receiver carries to that app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCommandTest extends AppTestSupport {

    /**
     * Event ids listened for; any share event posted under one of them lands in posted.
     */
    private static final String[] EVENTS = {"SharePicToWeixinEvent", "SharePicToQQEvent", "SharePicToWeiboEvent",
            "ShareToWeiXinEvent", "ShareToCircleEvent", "ShareToQQEvent", "ShareLinkToWeiboEvent",
            "PayAttentionToWeiboEvent"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<BaseEvent> posted = new ArrayList<>();
    private final Map<String, EventListener> listeners = new LinkedHashMap<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void openAnActivity() {
        // which apps are installed is looked at once a process
        ReflectionHelpers.setStaticField(ShareHelper.class, "checkedInstalled", false);
        for (String id : EVENTS) {
            EventListener listener = new EventListener() {
                @Override
                public boolean onEvent(BaseEvent event) {
                    posted.add(event);
                    return false;
                }
            };
            listeners.put(id, listener);
            // EventBus is one instance for the whole process, so each listener is unregistered
            // after the test.
            EventBus.getInstance().register(id, listener);
        }
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeIt() {
        for (Map.Entry<String, EventListener> e : listeners.entrySet()) {
            // Without this, a finished test's listeners would keep collecting the next test's
            // events.
            EventBus.getInstance().unregister(e.getKey(), e.getValue());
        }
        controller.destroy();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only a package name is registered: enough for the installed check, but not a working
        // app, as the WeChat toast below shows.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private boolean share(String command) {
        boolean shared = new ShareHelper(Uri.parse(command)).share(activity);
        // Idles so work ShareHelper posts to the main looper, such as starting the target app, has
        // run before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        return shared;
    }

    @Test
    public void pictureCommandPostsItsEventWithAThumbnail() throws Exception {
        install("com.tencent.mm");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(PathConfig.beautyTmpDir, "shared.jpg");
        picture.getParentFile().mkdirs();
        // 400 × 800 is a 1:2 picture, so a 200-high thumbnail is 100 wide.
        Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        assertTrue(share("faceu://share?platform=wechat&share_type=0&share_url="
                + Uri.encode(Uri.fromFile(picture).toString())));
        assertEquals(1, posted.size());
        SharePicToWeixinEvent event = (SharePicToWeixinEvent) posted.get(0);
        assertEquals(picture.getAbsolutePath(), event.picPath);
        assertEquals(0, event.type);
        assertEquals(activity, event.activity);
        // a thumbnail 200 high, the picture's ratio kept
        assertEquals(200, event.bitmap.getHeight());
        assertEquals(100, event.bitmap.getWidth());
        // WeChat's own SDK takes it over, and knows the installed package isn't the real WeChat
        assertEquals(app.getString(R.string.str_wx_not_found_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkCommandPostsItsEventAndQQGetsTheLink() {
        install("com.tencent.mobileqq");
        assertTrue(share("faceu://share?platform=qzone&share_type=2&share_url=http%3A%2F%2F127.0.0.1%2Fpage"
                + "&share_title=Title&share_subtitle=Sub&share_content=unused"));

        assertEquals(1, posted.size());
        ShareToQQEvent event = (ShareToQQEvent) posted.get(0);
        assertEquals(0, event.shareType);
        assertEquals("http://127.0.0.1/page", event.content);
        assertEquals("Title", event.title);
        assertEquals("Sub", event.url);
        // the share receiver hands it to the QQ app
        Intent toQQ = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, toQQ.getAction());
        assertEquals("com.tencent.mobileqq", toQQ.getPackage());
        // The text sent is title, subtitle and link joined by single spaces.
        assertEquals("Title Sub http://127.0.0.1/page", toQQ.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commandsThatCannotBeSharedSayWhy() {
        // offline
        install("com.tencent.mobileqq");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how offline is set up here.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(share("faceu://share?platform=qq&share_type=2&share_url=http%3A%2F%2F127.0.0.1%2F"));
        assertEquals(app.getString(R.string.str_net_error_tips), ShadowToast.getTextOfLatestToast());
        // Network restored as connected Wi-Fi, so the cases below fail for their own reason only.
        shadowOf(cm).setDefaultNetworkActive(true);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));

        // the platform's app is missing
        assertFalse(share("faceu://share?platform=weibo&share_type=2&share_url=http%3A%2F%2F127.0.0.1%2F"));
        // Only QQ is installed, so Weibo's not-found notice is the one shown.
        assertEquals(app.getString(R.string.str_wb_not_found_tips), ShadowToast.getTextOfLatestToast());

        // a picture command without its picture: nothing to share
        assertFalse(share("faceu://share?platform=qq&share_type=0"));
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        // None of the refused commands posted an event.
        assertTrue(posted.isEmpty());

        // following on Weibo without its app opens the Weibo page on the web
        assertTrue(share("faceu://share?platform=attention.weibo&share_type=2"));
        // No share event either; only the web page is started.
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(posted.isEmpty());
    }
}
