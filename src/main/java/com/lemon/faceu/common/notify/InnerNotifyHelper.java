/*
 * Shows short in-app notification banners one at a time, and sends incoming message events either
 * to that banner queue or to system notifications. addNotify pushes a deduplicated item onto a
 * stack, so the newest pending item shows first, then calls tryShowNext. tryShowNext waits out the
 * current item's length, pops the top item and posts it to the main thread, where every registered
 * NotifyCallback is offered it. If any callback accepts it, a main-looper FrameTimer calls
 * tryShowNext again; if none does, the item goes back on the stack. showNotifyWithUri uses the
 * banner path in the foreground and PhotoAlbumManager otherwise.
 */
package com.lemon.faceu.common.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.storage.ContactsInfo;
import com.lemon.faceu.common.storage.UserUtils;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.FrameTimer;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class InnerNotifyHelper {
    static String TAG = "InnerNotifyHelper";

    /**
     * Guarded by this object's monitor. The posted Runnable copies the list under that lock, so a
     * callback can add or remove itself while it is being called.
     */
    List<NotifyCallback> callbacks = new ArrayList<>();
    /**
     * LIFO: the item pushed last is popped first. addNotify locks on this stack itself, which is a
     * different monitor from the one guarding callbacks.
     */
    Stack<NotifyItem> pendingItems = new Stack<>();
    /**
     * Set as soon as an item is popped, before any callback sees it; together with lastShowTime it
     * holds back tryShowNext until that item's length has passed.
     */
    NotifyItem currentItem;
    /**
     * Updated only when a callback accepts an item. Example: accepted at 10000 with length 1500, a
     * call at 10800 returns early and a call at 11500 goes on.
     */
    long lastShowTime;

    /**
     * Each tick calls tryShowNext again, which works through the stack one item per shown length.
     */
    FrameTimer.FrameTimerCallback timeoutListener = new FrameTimer.FrameTimerCallback() {
        @Override
        public void onTick() {
            tryShowNext();
        }
    };
    FrameTimer delayTimer = new FrameTimer(Looper.getMainLooper(), timeoutListener);
    Handler handler = new Handler(Looper.getMainLooper());

    public void addCallback(NotifyCallback callback) {
        synchronized (this) {
            Logger.debug(TAG, "addInnerNotifyCallBack");
            callbacks.add(callback);
        }
    }

    public void removeCallback(NotifyCallback callback) {
        synchronized (this) {
            Logger.debug(TAG, "removeInnerNotifyCallBack");
            callbacks.remove(callback);
        }
    }

    /**
     * Duplicates are matched on text, id and msgType against pending items only, so an item that
     * was already popped can be queued again. Color and length are not compared, and the pending
     * copy keeps its own values. tryShowNext runs even when nothing new was pushed.
     */
    public void addNotify(String text, int color, int length, int id, int msgType) {
        Logger.debug(TAG, "addInnerNotify, text:%s", text);
        synchronized (pendingItems) {
            boolean dup = false;
            for (NotifyItem item : pendingItems) {
                if (CommonUtil.isEqual(text, item.text) && id == item.id && msgType == item.msgType) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                NotifyItem item = new NotifyItem(text, color, length, id, msgType);
                pendingItems.push(item);
            }
        }

        tryShowNext();
    }

    /**
     * The checks run in order: a current item still within its length, then an empty stack, then
     * no registered callbacks. Any of them returns without popping, so the stack is left as it
     * was.
     */
    public void tryShowNext() {
        if (currentItem != null
                && ScreenUtils.nowMillis() - lastShowTime < currentItem.length) {
            Logger.debug(TAG, "tryStartShow, return, stillshow,text:%s", currentItem.text);
            return;
        }

        if (pendingItems.size() <= 0) {
            Logger.debug(TAG, "tryStartShow, return, no item in stack");
            return;
        }

        if (callbacks.size() == 0) {
            Logger.debug(TAG, "tryStartShow, return, CallBack null");
            return;
        }

        // Popped before posting. The Runnable uses the item popped here when it runs on the main thread.
        final NotifyItem shownItem = pendingItems.pop();
        currentItem = shownItem;
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<NotifyCallback> callbackList = new ArrayList<NotifyCallback>();
                boolean consumed = false;
                synchronized (InnerNotifyHelper.this) {
                    callbackList.addAll(callbacks);
                }
                // The |= operator evaluates every onShow call, so each callback is offered the
                // item even after another has accepted it.
                for (int i = 0; i < callbackList.size(); i++) {
                    NotifyCallback cur = callbackList.get(i);
                    consumed |= cur.onShow(
                            shownItem.text, shownItem.color, shownItem.length, shownItem.id);
                }

                // The timer runs for the item's own length, the same span the time check at the
                // top of tryShowNext measures from lastShowTime.
                if (consumed) {
                    lastShowTime = ScreenUtils.nowMillis();
                    delayTimer.start(shownItem.length);
                } else {
                    // Pushed back on top, it is the next item popped. Nothing here schedules
                    // another attempt, so it waits for the next addNotify or timer tick.
                    pendingItems.push(shownItem);
                }
            }
        });
    }

    /**
     * 0, 1 and 700 are the types that share the new-message text and the postMessage route below.
     */
    public static boolean isSilentType(int msgType) {
        return msgType == 0 || msgType == 700 || msgType == 1;
    }

    /**
     * Passes a null uri, so in the background, types 10004 and 20001 fall through to the
     * targetActivity intent.
     */
    public static void showNotify(String talker, String nickName, int msgType, int notifyId, Class targetActivity) {
        showNotifyWithUri(talker, nickName, msgType, notifyId, targetActivity, null);
    }

    /**
     * isForeground picks the path: true shows an in-app banner, false posts a system notification.
     * flush runs at the end of either path unless an early return is taken.
     */
    public static void showNotifyWithUri(String talker, String nickName, int msgType, int notifyId, Class targetActivity, String uri) {
        Logger.error(TAG, "nickName: " + nickName + "  msgType: " + msgType + " resId: " + notifyId + "deepLinkUri: " + uri + " isAppForeground: " + AppContainer.getInstance().isForeground());
        // In the foreground, system-user talkers and type 20001 are dropped, and silent types are
        // dropped whenever a login token exists or the session is a guest. Each of these returns
        // before flush.
        if (AppContainer.getInstance().isForeground()) {
            //若在前台运行
            if (UserUtils.isSystemUser(talker)) {
                return;
            }

            if (20001 == msgType) {
                return;
            }

            if ((AppContainer.getInstance().hasLoginToken() || AppContainer.getInstance().isGuest())
                    && isSilentType(msgType)) {
                return;
            }
            String text = "";
            // A type with no case leaves text empty and is still queued. Types 10000 and 10004
            // return here, so they skip both the banner and flush.
            switch (msgType) {
                case 0:
                case 1:
                case 700:
                    ContactsInfo contact = AppContainer.getInstance().getLoginInfo().getContactsDb().getContactByUid(talker);
                    String userName = (contact == null) ? "" : contact.getDisplayName();
                    text = userName + " 新消息";
                    break;
                case 20:
                    text = nickName + " 好友申请";
                    break;
                case 21:
                    text = nickName + " 通过好友申请";
                    break;
                case 30:
                    ContactsInfo scrContact = AppContainer.getInstance().getLoginInfo().getContactsDb().getContactByUid(talker);
                    String scrName = (scrContact == null) ? "" : scrContact.getDisplayName();
                    text = scrName + " 截屏!";
                    break;
                case 500:
                    ContactsInfo grpContact = AppContainer.getInstance().getLoginInfo().getContactsDb().getContactByUid(talker);
                    // Unlike case 30, a missing contact gives empty text with no suffix.
                    text = (grpContact == null) ? "" : grpContact.getDisplayName() + " 截屏!";
                    break;
                case 10000:
                case 10004:
                    return;
            }
            // Banner color is -1 and length is 1500, the span tryShowNext waits before it shows
            // the next item.
            AppContainer.getInstance().getInnerNotifyHelper().addNotify(text,
                    -1, 1500, notifyId, msgType);
        } else {
            //若在后台运行
            Intent intent;

            // Only 10004 with a uri opens the uri directly. 20001 with a uri hands a service
            // PendingIntent to postLiveReminder right here, and the switch below has no 20001
            // case.
            if (msgType == 10004 && !CommonUtil.isEmpty(uri)) {
                intent = new Intent();
                intent.setData(Uri.parse(uri));
            } else if (msgType == 20001 && !CommonUtil.isEmpty(uri)) {
                intent = new Intent("com.lemon.faceu.LIVE_SERVICE");
                intent.setData(Uri.parse(uri));
                PendingIntent livePendingIntent = PendingIntent.getService(AppContainer.getInstance().getContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                AppContainer.getInstance().getPhotoAlbumManager().postLiveReminder(nickName, livePendingIntent);
            } else {
                intent = new Intent(AppContainer.getInstance().getContext(), targetActivity);
                intent.putExtra("notify_msg_type", msgType);
                intent.putExtra("talkerId", talker);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                if (UserUtils.isSystemUser(talker)) {
                    intent.putExtra("open_chatting_page", "open_chatting_page");
                }
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, a later PendingIntent for an equal
            // Intent reuses the existing one and replaces its extras. As a result, notifications
            // aimed at the same activity carry the newest talker and type.
            PendingIntent pendingIntent = PendingIntent.getActivity(AppContainer.getInstance().getContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Types with no case post nothing, but flush still runs.
            switch (msgType) {
                case 0:
                case 1:
                case 700:
                    AppContainer.getInstance().getPhotoAlbumManager().postMessage(talker, msgType, pendingIntent);
                    break;
                case 20:
                    AppContainer.getInstance().getPhotoAlbumManager().postFriendRequest(nickName, pendingIntent);
                    break;
                case 21:
                    AppContainer.getInstance().getPhotoAlbumManager().postFriendAccepted(nickName, pendingIntent);
                    break;
                case 30:
                    AppContainer.getInstance().getPhotoAlbumManager().postScreenshot(talker, pendingIntent);
                    break;
                case 500:
                    AppContainer.getInstance().getPhotoAlbumManager().postGroupScreenshot(talker, pendingIntent);
                    break;
                case 10000:
                    AppContainer.getInstance().getPhotoAlbumManager().postSystemNotice(nickName, pendingIntent);
                    break;
                case 10004:
                    AppContainer.getInstance().getPhotoAlbumManager().postLiveReminder(nickName, pendingIntent);
                    break;
            }
        }

        AppContainer.getInstance().getPhotoAlbumManager().flush();
    }

    /**
     * Holder for one queued banner; id comes from the notifyID argument, and onShow receives it as
     * resId.
     */
    static class NotifyItem {
        public NotifyItem(String text, int color, int length, int notifyID, int msgType) {
            this.text = text;
            this.color = color;
            this.length = length;
            this.id = notifyID;
            this.msgType = msgType;
        }

        public String text;
        public int color;
        public int length;
        public int id;
        public int msgType;
    }

    /**
     * Returning true claims the item: if any callback returns true the item counts as shown and
     * the timer starts, and if all return false it goes back on the stack.
     */
    public interface NotifyCallback {
        boolean onShow(String text, int color, int ms, int resId);
    }
}
