package com.draletro.beauty.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.draletro.beauty.booter.BooterReceiver;
import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.activity.WaterMarkActivity;
import com.draletro.beauty.mainpage.MainActivity;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.CheckIMStatusEvent;
import com.lemon.faceu.common.event.CheckMsgServiceEvent;
import com.lemon.faceu.common.event.MsgServiceStateEvent;
import com.lemon.faceu.common.event.MultiMsgEvent;
import com.lemon.faceu.common.event.NewMsgEvent;
import com.lemon.faceu.common.event.UpdateMultiSessionEvent;
import com.lemon.faceu.common.netstatus.NetStatusManager;
import com.lemon.faceu.common.netstatus.StatusListener;
import com.lemon.faceu.common.storage.AccountStorage;
import com.lemon.faceu.common.storage.ChatMsg;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message service as the app starts it, with the IM server's messages posted as the events
 * the service listens for.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest extends AppTestSupport {

    private static final String[] EVENTS = {"MsgServiceStateEvent", "UpdateMultiSessionEvent",
            "EffectUpdateEvent", "FilterUpdateEvent"};

    private final List<Event> posted = new ArrayList<Event>();
    private final EventListener recorder = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            posted.add(event);
            return false;
        }
    };
    private ServiceController<MsgService> service;

    @Before
    public void listen() {
        for (String id : EVENTS) {
            EventBus.getInstance().addListener(id, recorder);
        }
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        for (String id : EVENTS) {
            EventBus.getInstance().removeListener(id, recorder);
        }
        ReflectionHelpers.setStaticField(NetStatusManager.class, "preferredListener", null);
    }

    /** Starts the service from the intent the app's start sent. */
    private MsgService startService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MsgService.class, started).create().startCommand(0, 1);
        return service.get();
    }

    /** Lets the worker thread run what was handed to it, then the main looper. */
    private static void drain() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(AppContainer.getInstance().getWorkerThread().getLooper()).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void receive(JSONObject msg) throws Exception {
        NewMsgEvent event = new NewMsgEvent();
        event.message = msg.toString();
        EventBus.getInstance().post(event);
        drain();
    }

    private static JSONObject msg(long id, int type) throws Exception {
        return new JSONObject().put("i", id).put("t", type).put("d", 1700000000L + id).put("s", "friend");
    }

    private static AccountStorage account() {
        return AppContainer.getInstance().getLoginInfo();
    }

    private int count(String id) {
        int n = 0;
        for (Event event : posted) {
            n += id.equals(event.getId()) ? 1 : 0;
        }
        return n;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void appStartStartsTheServiceWhichListensAndChecksTheImStatus() throws Exception {
        final int[] checks = {0};
        ReflectionHelpers.setStaticField(NetStatusManager.class, "preferredListener", new StatusListener() {
            @Override
            public void onNetStatusChanged() {
                checks[0]++;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        startService();

        assertEquals(1, count("MsgServiceStateEvent"));
        assertEquals(0, ((MsgServiceStateEvent) posted.get(0)).progress);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertEquals(BooterReceiver.AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        CheckMsgServiceEvent check = new CheckMsgServiceEvent();
        EventBus.getInstance().post(check);
        assertTrue(check.needCheck);

        // no message yet: the first 5 s tick checks; the next check waits 30 minutes or an event
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, checks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, checks[0]);
        EventBus.getInstance().post(new CheckIMStatusEvent());
        assertEquals(2, checks[0]);

        // the alarm starts the service again; after destroy the service hears nothing
        new BooterReceiver.AlarmReceiver().onReceive(app, new Intent());
        assertEquals(MsgService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertEquals(1, ((MsgServiceStateEvent) posted.get(posted.size() - 1)).progress);
        receive(msg(77, 0).put("c", "late"));
        assertNull(account().getMsgStorage().findMsg("friend", 77));
    }

    @Test
    public void withoutLoginTheServiceStopsItself() {
        AccountStorage login = account();
        ReflectionHelpers.setField(AppContainer.getInstance(), "loginInfo", null);
        try {
            ServiceController<MsgService> controller = Robolectric.buildService(MsgService.class).create();
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            assertEquals(0, count("MsgServiceStateEvent"));
            controller.destroy();
        } finally {
            ReflectionHelpers.setField(AppContainer.getInstance(), "loginInfo", login);
        }
    }

    @Test
    public void textMessageIsStoredWithItsSessionAndUnreadCount() throws Exception {
        startService();
        PreferenceStore config = account().getConfig();
        int unread = config.getInt(20083, 0);

        receive(msg(101, 0).put("c", "hello").put("b", 5));

        ChatMsg stored = account().getMsgStorage().findMsg("friend", 101);
        assertEquals("hello", stored.getContent());
        assertEquals(0, stored.getMsgType());
        assertEquals(4, stored.getStatus());
        assertEquals(5000, stored.getBurnTime());
        assertTrue(account().getSessionStorage().hasLocalId("friend", stored.getLocalId()));
        assertEquals(unread + 1, config.getInt(20083, 0));
        assertEquals(101, account().getMaxMsgId());
        UpdateMultiSessionEvent update = (UpdateMultiSessionEvent) posted.get(posted.size() - 1);
        assertEquals(Collections.singletonList("friend"), update.sessionIds);
        // in the background the user is told by a system notification that opens the main screen
        Notification notification = notifications().get(0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // the same message again is dropped
        receive(msg(101, 0).put("c", "hello"));
        assertEquals(unread + 1, config.getInt(20083, 0));
    }

    @Test
    public void textMessageInTheForegroundShowsABannerOnTheAppsScreen() throws Exception {
        startService();
        ActivityController<WaterMarkActivity> screen = Robolectric.buildActivity(WaterMarkActivity.class).setup();
        try {
            receive(msg(102, 0).put("c", "hi"));
            ShadowLooper.idleMainLooper();
            assertEquals(" 新消息", ShadowToast.getTextOfLatestToast());
            assertTrue(notifications().isEmpty());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aBatchIsSortedByIdWithoutTypeThirtyOrUntyped() throws Exception {
        startService();
        int unread = account().getConfig().getInt(20083, 0);
        JSONArray batch = new JSONArray()
                .put(msg(205, 0).put("c", "second"))
                .put(msg(203, 0).put("c", "first"))
                .put(msg(204, 30))
                .put(msg(206, 0).put("c", "no type").put("t", -1))
                .put(new JSONObject().put("t", 0).put("c", "no id"));
        MultiMsgEvent event = new MultiMsgEvent();
        event.message = batch.toString();
        EventBus.getInstance().post(event);
        drain();

        ChatMsg first = account().getMsgStorage().findMsg("friend", 203);
        ChatMsg second = account().getMsgStorage().findMsg("friend", 205);
        assertTrue(first.getLocalId() < second.getLocalId());
        assertNull(account().getMsgStorage().findMsg("friend", 204));
        assertNull(account().getMsgStorage().findMsg("friend", 206));
        assertEquals(unread + 2, account().getConfig().getInt(20083, 0));
    }

    @Test
    public void typeWithoutExtensionIsStoredAsItIsAndCountsNothing() throws Exception {
        startService();
        int unread = account().getConfig().getInt(20083, 0);
        receive(msg(301, 1).put("c", "picture"));

        ChatMsg stored = account().getMsgStorage().findMsg("friend", 301);
        assertEquals(1, stored.getMsgType());
        assertEquals(unread, account().getConfig().getInt(20083, 0));
        assertEquals(-1, account().getMsgStorage().getLastLocalId("nobody"));
        assertEquals(0, count("UpdateMultiSessionEvent"));
    }

    @Test
    public void updatePushRefreshesTheGalleryOrPostsTheEffectAndFilterUpdates() throws Exception {
        startService();
        int unread = account().getConfig().getInt(20083, 0);
        File photo = new File(PathConfig.cameraDir, "1.jpg");
        photo.getParentFile().mkdirs();
        new FileOutputStream(photo).close();

        receive(msg(601, 600).put("u", "0"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
        receive(msg(604, 600).put("u", "4"));
        assertEquals(1, count("EffectUpdateEvent"));
        receive(msg(605, 600).put("u", "5"));
        assertEquals(1, count("FilterUpdateEvent"));
        assertEquals(1, count("EffectUpdateEvent"));

        // each is kept as type -1, outside the sessions and the unread count
        for (long id : new long[]{601, 604, 605}) {
            assertEquals(-1, account().getMsgStorage().findMsg("friend", id).getMsgType());
        }
        assertEquals(unread, account().getConfig().getInt(20083, 0));
        assertEquals(0, count("UpdateMultiSessionEvent"));
        assertEquals(605, account().getMaxMsgId());
    }

    @Test
    public void logCommandSetsTheLogLevel() throws Exception {
        startService();
        int level = ReflectionHelpers.getStaticField(Logger.class, "logLevel");
        try {
            receive(msg(101, 100).put("m", "2").put("l", "error"));
            assertEquals(4, (int) ReflectionHelpers.getStaticField(Logger.class, "logLevel"));
            receive(msg(102, 100).put("m", "2").put("l", "verbose"));
            assertEquals(0, (int) ReflectionHelpers.getStaticField(Logger.class, "logLevel"));
            receive(msg(103, 100).put("m", "2").put("l", "loud"));
            assertEquals(0, (int) ReflectionHelpers.getStaticField(Logger.class, "logLevel"));
            assertEquals(-1, account().getMsgStorage().findMsg("friend", 103).getMsgType());
        } finally {
            Logger.setLogLevel(level);
        }
    }

    @Test
    public void systemBroadcastInTheForegroundPostsTheUpdates() throws Exception {
        startService();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        try {
            assertTrue(AppContainer.getInstance().isForeground());
            PreferenceStore config = account().getConfig();
            config.setInt(20053, 1);
            receive(msg(1, 10000).put("a", "1").put("c", "new effects"));
            receive(msg(2, 10002));

            assertEquals(1, count("EffectUpdateEvent"));
            assertEquals(1, config.getInt(20051, 0));
            assertEquals(1, count("FilterUpdateEvent"));
            assertEquals(0, config.getInt(20053, 1));
            assertEquals(0, config.getInt(20079, 0));
            // system messages are not stored; an effect notice gets no banner in the foreground
            assertNull(account().getMsgStorage().findMsg("friend", 1));
            assertTrue(notifications().isEmpty());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void systemBroadcastInTheBackgroundSetsTheFlagsAndNotifies() throws Exception {
        startService();
        assertFalse(AppContainer.getInstance().isForeground());
        PreferenceStore config = account().getConfig();
        receive(msg(1, 10000));
        receive(msg(2, 10001));
        receive(msg(3, 10002));
        receive(msg(4, 10004).put("a", "1").put("c", "live now").put("deeplink", "faceu://main/live"));
        receive(msg(5, 10000).put("a", "0").put("c", "quiet"));

        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(config.getInt(20079, 0),
                config.getInt(20085, 0), config.getInt(20084, 0)));
        assertEquals(0, count("EffectUpdateEvent") + count("FilterUpdateEvent"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("live now", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals("faceu://main/live", shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());
    }
}
