package com.lemon.faceu.common.album;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.storage.ContactsInfo;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts the app's system notifications (the name is historical). Each post* call queues one;
 * flush() shows the queued ones. A later post with the same tag (same talker, same nick, or the
 * one notice slot) replaces the earlier notification.
 */
public class PhotoAlbumManager {
    private static final String TAG = "PhotoAlbumManager";
    static final String CHANNEL_ID = "message";

    /**
     * LinkedHashMap keeps posting order, so flush shows notifications in the order they were
     * queued.
     */
    private final Map<String, Item> pending = new LinkedHashMap<>();

    public void postMessage(String talker, int msgType, PendingIntent intent) {
        Logger.d(TAG, "postMessage, talker:%s, type:%d", talker, msgType);
        // A talker who is not a contact gives an empty name, so the text starts with a space.
        queue("msg:" + talker, displayName(talker) + " 新消息", intent);
    }

    public void postFriendRequest(String nickName, PendingIntent intent) {
        queue("friend_request:" + nickName, nickName + " 好友申请", intent);
    }

    public void postFriendAccepted(String nickName, PendingIntent intent) {
        queue("friend_accepted:" + nickName, nickName + " 通过好友申请", intent);
    }

    public void postScreenshot(String talker, PendingIntent intent) {
        queue("screenshot:" + talker, displayName(talker) + " 截屏!", intent);
    }

    public void postGroupScreenshot(String talker, PendingIntent intent) {
        queue("group_screenshot:" + talker, displayName(talker) + " 截屏!", intent);
    }

    /**
     * content is the notice text itself.
     */
    public void postSystemNotice(String content, PendingIntent intent) {
        // Every notice shares the one "notice" tag, so a new notice replaces the previous one.
        // Live reminders do the same with "live".
        queue("notice", content, intent);
    }

    public void postLiveReminder(String content, PendingIntent intent) {
        queue("live", content, intent);
    }

    /**
     * Shows every queued notification under the app's name and empties the queue.
     */
    public void flush() {
        Map<String, Item> items;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            // The queue is copied and cleared under the lock, and the notifications are built
            // outside it. Posts made during a flush wait for the next one.
            items = new LinkedHashMap<>(pending);
            pending.clear();
        }
        Context context = AppContainer.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 on, notifications need a channel. Creating the same channel id again
            // does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        for (Map.Entry<String, Item> entry : items.entrySet()) {
            Item item = entry.getValue();
            // With auto-cancel, tapping opens item.intent and dismisses the notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(appName)
                    .setContentText(item.text)
                    .setTicker(item.text)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(item.intent)
                    .setAutoCancel(true);
            // The tag plus id 0 identifies a notification. Posting again under the same tag
            // replaces the one shown, so two messages from one talker show as one.
            manager.notify(entry.getKey(), 0, builder.build());
        }
    }

    private synchronized void queue(String tag, String text, PendingIntent intent) {
        // Removing first moves a re-posted tag to the end of the order. A put alone would keep its
        // old position.
        pending.remove(tag);
        pending.put(tag, new Item(text, intent));
    }

    /**
     * The contact's display name, "" when the talker is not a contact.
     */
    private static String displayName(String talker) {
        ContactsInfo contact = AppContainer.getInstance().getLoginInfo().getContactsDb().getContactByUid(talker);
        return contact == null ? "" : contact.getDisplayName();
    }

    private static class Item {
        final String text;
        final PendingIntent intent;

        Item(String text, PendingIntent intent) {
            this.text = text;
            this.intent = intent;
        }
    }
}
