package com.lemon.faceu.common.notify;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.ContactsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContainer.initialize(app);
        AppContainer.getInstance().loadLastLoginInfo();
        ContactsInfo ann = new ContactsInfo();
        ann.setUid("u1");
        ann.setNickname("Ann");
        AppContainer.getInstance().getLoginInfo().getContactsDb().saveContact(ann);
    }

    @Test
    public void messageInTheBackgroundPostsANotificationForItsSender() {
        AppContainer.getInstance().setForeground(false);
        InnerNotifyHelper.showNotify("u1", "Ann", 0, 1, Activity.class);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(shadowOf(posted.get(0)).getContentTitle().toString().contains("Ann")
                || shadowOf(posted.get(0)).getContentText().toString().contains("Ann"));
    }

    @Test
    public void bannersInTheForegroundShowNewestFirstOneAtATime() {
        final List<String> shown = new ArrayList<>();
        AppContainer.getInstance().setForeground(true);
        InnerNotifyHelper helper = AppContainer.getInstance().getInnerNotifyHelper();
        helper.addCallback(new InnerNotifyHelper.NotifyCallback() {
            @Override
            public boolean onShow(String text, int color, int ms, int resId) {
                shown.add(text);
                return true;
            }
        });
        InnerNotifyHelper.showNotify("u1", "Ann", 0, 1, Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        InnerNotifyHelper.showNotify("u2", "Bob", 20, 2, Activity.class);
        InnerNotifyHelper.showNotify("u3", "Cat", 21, 3, Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, shown.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Ann 新消息", shown.get(0));
        assertEquals("Cat 通过好友申请", shown.get(1));
        assertEquals("Bob 好友申请", shown.get(2));
    }

    @Test
    public void twoBannersAddedBeforeEitherShowsAreBothShown() {
        final List<String> shown = new ArrayList<>();
        AppContainer.getInstance().setForeground(true);
        AppContainer.getInstance().getInnerNotifyHelper().addCallback(new InnerNotifyHelper.NotifyCallback() {
            @Override
            public boolean onShow(String text, int color, int ms, int resId) {
                shown.add(text);
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        InnerNotifyHelper.showNotify("u2", "Bob", 20, 2, Activity.class);
        InnerNotifyHelper.showNotify("u3", "Cat", 21, 3, Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Bob 好友申请", "Cat 通过好友申请"), shown);
    }
}
