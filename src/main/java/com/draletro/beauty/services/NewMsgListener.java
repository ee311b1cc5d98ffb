/*
 * Turns incoming message JSON into stored chat messages. Messages arrive one at a time through
 * NewMsgEvent or as a JSON array through MultiMsgEvent. Each message object is posted to a
 * worker-thread handler, where dispatchMsg reposts system types as BroadCastMsgEvent and drops
 * messages already stored. It then either inserts the message directly or lets the MsgExtension
 * registered for its type decide how it is stored. After a normal insert it updates the unread
 * count, session times and the UI, then records the last server id.
 */
package com.draletro.beauty.services;

import android.os.Handler;
import android.util.Log;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.BroadCastMsgEvent;
import com.lemon.faceu.common.event.MultiMsgEvent;
import com.lemon.faceu.common.event.NewMsgEvent;
import com.lemon.faceu.common.event.QueryMainActivityCurIndexEvent;
import com.lemon.faceu.common.event.UpdateMultiSessionEvent;
import com.lemon.faceu.common.storage.ChatMsg;
import com.lemon.faceu.common.storage.ChatMsgHelper;
import com.lemon.faceu.common.storage.PrivacyUtil;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.services.MsgExtensionRegistry.MsgExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMsgListener extends EventListener {

	/**
	 * Wraps a message so a batch can be sorted by its server id "i" in ascending order. compareTo
	 * casts its argument, so comparing with any other type throws ClassCastException.
	 */
	public static class OrderedMsg implements Comparable {
		JSONObject json;
		long msgId;

		@Override
		public int compareTo(Object another) {
			OrderedMsg rhs = (OrderedMsg) another;
			return compareId(rhs);
		}

		public int compareId(OrderedMsg rhs){
			return Long.compare(this.msgId, rhs.msgId);
		}

	}

    Handler workerHandler;

	public NewMsgListener() {
        // Bound to the worker thread's looper, so every dispatchMsg call runs there, one after
        // another in posting order.
        workerHandler = new Handler(AppContainer.getInstance().getWorkerThread().getLooper());
	}

	/**
	 * Empty input or invalid JSON is logged and dropped without posting anything.
	 */
	void parseMsg(String message) {
		if (CommonUtil.isNullOrEmpty(message)) {
			Logger.e("NewMsgEvtListener", "receive data, but data length is zero");
			return;
		}

		JSONObject recvMsgInfo = null;

		try {
			recvMsgInfo = new JSONObject(message);
		} catch (JSONException e) {
			Logger.e("NewMsgEvtListener", "data can't convert to jsonobject, " + e.getMessage());
			return;
		}
		postMsg(recvMsgInfo);
	}

	@Override
	public boolean onEvent(Event event) {
		if ("NewMsgEvent".equals(event.getId())) {
            NewMsgEvent realEvent = (NewMsgEvent) event;
            parseMsg(realEvent.message);
		} else if ("MultiMsgEvent".equals(event.getId())) {
            MultiMsgEvent realEvent = (MultiMsgEvent) event;
            JSONArray jsonArray = null;
			try {
                jsonArray = new JSONArray(realEvent.message);
			} catch (JSONException e) {
				Logger.e("NewMsgEvtListener", "can't convert offline msg to JsonArray, " + e.getMessage());
				return false;
			}

            // Array elements that are not objects or lack a numeric "i" are logged and skipped;
            // the rest are kept for sorting.
            List<OrderedMsg> rangesList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
				OrderedMsg orderedMsg = new OrderedMsg();
				try {
                    orderedMsg.json = jsonArray.getJSONObject(i);
					orderedMsg.msgId = orderedMsg.json.getLong("i");
                    rangesList.add(orderedMsg);
				} catch (JSONException e) {
					Logger.e("NewMsgEvtListener", "get jsonobject from jsonarray failed, " + e.getMessage());
					continue;
				}
			}
            // 按服务器消息id升序处理
            Collections.sort(rangesList);
            for (OrderedMsg orderedMsg : rangesList) {
                // Type 30 and a missing type are dropped here at batch level. Single NewMsgEvent
                // messages skip this filter and are only checked for -1 in dispatchMsg.
                int msgType = orderedMsg.json.optInt("t", -1);
                if (msgType == 30 || msgType == -1) {
                    continue;
                }
                postMsg(orderedMsg.json);
			}
		}
		return false;
	}

    void postMsg(final JSONObject msg) {
	    Log.e("NewMsgEvtListener", "postMsgToWorkerThread: " + Log.getStackTraceString(new Throwable()));
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchMsg(msg);
            }
        });
    }

	/**
	 * Runs on the worker thread. Nothing is stored until the account is ready.
	 */
	void dispatchMsg(JSONObject recvMsgInfo) {
        if (PrivacyUtil.isAccountNotReady()) {
            Logger.e("NewMsgEvtListener", "account is not ready!");
            return;
        }

        int msgType = recvMsgInfo.optInt("t", -1);
		if (-1 == msgType) {
			Logger.e("NewMsgEvtListener", "it's impossible that msgType is negative integer");
			return;
		}

		// System types go back out on the EventBus for BroadcastMsgListener and are never stored
		// here.
		if (BroadcastMsgListener.isSystemMsgType(msgType)) {
            BroadCastMsgEvent broadcastMsgEvent = new BroadCastMsgEvent();
            broadcastMsgEvent.message = recvMsgInfo.toString();
            EventBus.getInstance().post(broadcastMsgEvent);
			return;
		}

		// 非系统消息，做处理
		ChatMsg msgObj = new ChatMsg();
		try {
			// "i" and "d" are required; if either is missing, the message is dropped before the
			// duplicate check.
			msgObj.setSrvId(recvMsgInfo.getLong("i"));
			msgObj.setMsgType(msgType);
			msgObj.setCreateTime(recvMsgInfo.getLong("d"));
		} catch (JSONException e2) {
			Logger.e("NewMsgEvtListener", "msg is invaild, " + e2.getMessage());
			return;
		}

		Logger.i("NewMsgEvtListener", "msgId: %d, msgType: %d, createTime: %d", msgObj.getSrvId(), msgType, msgObj.getCreateTime());

		// A missing "s" gives an empty talker id, which is then used for the duplicate lookup and
		// storage.
		String talkerId = recvMsgInfo.optString("s", "");
		msgObj.setTalkerId(talkerId);

		// 判断是否为冲突消息，而且丢弃已经存在的消息
		ChatMsg storedMsgObj = AppContainer.getInstance().getLoginInfo().getMsgStorage().findMsg(talkerId, msgObj.getSrvId());
		if (storedMsgObj != null) {
			return;
		}

		MsgExtension msgExtension = MsgExtensionRegistry.get(msgType);
        MsgExtensionRegistry.ExtensionResult extensionResult = new MsgExtensionRegistry.ExtensionResult();
        boolean processed = false;
        // With no extension, the message is inserted as it is. Burn time, status, unread count,
        // session times and the UI event are all skipped.
        if (msgExtension == null) {
			Logger.i("NewMsgEvtListener", "save and ignore this msgtype: " + msgType);
            AppContainer.getInstance().getLoginInfo().getMsgStorage().insertMsg(msgObj);
            AppContainer.getInstance().getLoginInfo().updateLastMsgSrvId(msgObj.getSrvId());
            return;
        }

        processed = msgExtension.handle(msgObj, recvMsgInfo, extensionResult);
		if (!processed) {
			// 该消息不需要继续添加到本地数据库中
		    Logger.i("NewMsgEvtListener", "msg no need continue add to storage, srv id: " + msgObj.getSrvId());
			// 标志异常类型
			msgObj.setMsgType(-1);
			// The message is still inserted and the last server id advanced, so the duplicate
			// check above drops any redelivery of this server id.
			long msgLocalId = AppContainer.getInstance().getLoginInfo().getMsgStorage().insertMsg(msgObj);
			Logger.i("NewMsgEvtListener", "msgLocalId: " + msgLocalId);
			AppContainer.getInstance().getLoginInfo().updateLastMsgSrvId(msgObj.getSrvId());
			return;
		}

        // 阅后即焚
        msgObj.setBurnTime(recvMsgInfo.optLong("b", 0) * 1000);
        // 是否开始计算阅读时间
        msgObj.setStartReadTime(0);
        msgObj.setSend(1);
        msgObj.setStatus(4);
        msgObj.setStatusTime(msgObj.getCreateTime());
        msgObj.setKeepShow(0);

        // 更新消息未读数
        updateUnreadCount(msgType, talkerId);

        // 存入数据库
        long msgLocalId = AppContainer.getInstance().getLoginInfo().getMsgStorage().insertMsg(msgObj);
        Logger.i("NewMsgEvtListener", "new msg local id: " + msgLocalId);
        // A failed insert stops before the session updates, the last server id update and
        // onMsgSaved.
        if (-1 == msgLocalId) {
            Logger.e("NewMsgEvtListener", "msg id is -1");
            return;
        }

        msgObj.setLocalId(msgLocalId);
        // When the extension clears saveToStorage, the row stays stored but session times, the
        // session id sync and the UI event are skipped.
        if (extensionResult.saveToStorage) {
            // 更新会话对象
            AppContainer.getInstance().getLoginInfo().getSessionStorage().updateLastMsgTime(msgObj.getTalkerId(), msgObj.getCreateTime());
            AppContainer.getInstance().getLoginInfo().getSessionStorage().updateSortTime(msgObj.getTalkerId(), msgObj.getCreateTime());

            // 更新元消息
            ChatMsgHelper.syncSessionLocalId(msgObj.getTalkerId());
            // 通知UI层更新
            List<String> sessionIds = new ArrayList<>();
            sessionIds.add(msgObj.getTalkerId());
            notifyMsgChanged(sessionIds);
        }

        // Advanced whatever saveToStorage says.
        AppContainer.getInstance().getLoginInfo().updateLastMsgSrvId(msgObj.getSrvId());

        // Looked up again, so an extension unregistered during handle gets no onMsgSaved call.
        msgExtension = MsgExtensionRegistry.get(msgType);
        if (msgExtension != null) {
            msgExtension.onMsgSaved(msgObj.getTalkerId(), msgObj.getSrvId(), msgObj.getLocalId());
        }
	}

	/**
	 * Only types 0, 1, 500 and 700 add to config 20083. Messages whose talker id equals the login
	 * token are not counted, and a null talker id is counted. The query event is posted on every
	 * call, but its result is not read here.
	 */
	void updateUnreadCount(int msgType, String talkerId) {
		boolean isTalkMsg = false;

		switch(msgType) {

		case 1:
		case 0:
        case 500:
		case 700: isTalkMsg = true; break;
		default: break;
		}

        QueryMainActivityCurIndexEvent queryEvent = new QueryMainActivityCurIndexEvent();
        EventBus.getInstance().post(queryEvent);
		if (isTalkMsg && (talkerId == null || !talkerId.equals(AppContainer.getInstance().getLoginToken()))) {
			int unreadCount = AppContainer.getInstance().getLoginInfo().getConfig().getInt(20083, 0);
			AppContainer.getInstance().getLoginInfo().getConfig().setInt(20083, unreadCount + 1);
		}
	}

    /**
     * UI listeners receive the affected talker ids in one UpdateMultiSessionEvent.
     */
    void notifyMsgChanged(List<String> listSession) {
        UpdateMultiSessionEvent updateMultiSessionEvent = new UpdateMultiSessionEvent();
        updateMultiSessionEvent.sessionIds = listSession;
        EventBus.getInstance().post(updateMultiSessionEvent);
    }

}
