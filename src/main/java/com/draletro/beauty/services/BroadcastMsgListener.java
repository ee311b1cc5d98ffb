/*
 * Reacts to system broadcast messages that arrive as BroadCastMsgEvent. It parses the JSON
 * payload, starts an effect, ad or filter refresh based on the "t" type, and can show an in-app
 * notification. Each refresh acts at once when the app is in the foreground; otherwise it only
 * records a config flag. NewMsgListener also calls isSystemMsgType to decide which incoming
 * messages are sent here instead of being stored as chat messages.
 */
package com.draletro.beauty.services;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.BroadCastMsgEvent;
import com.lemon.faceu.common.event.EffectUpdateEvent;
import com.lemon.faceu.common.event.FilterUpdateEvent;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.advertisement.AdManager;
import com.draletro.beauty.mainpage.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastMsgListener extends EventListener {

	public BroadcastMsgListener() {

	}

	// 是否为系统广播消息类型
	public static boolean isSystemMsgType(int msgType) {
		boolean result = false;

		// Only 10000, 10001 and 10002 have handlers in dealBroadcast. Types 10004 and 20001 are
		// still system types, so they are routed here but only reach the notification step.
		switch (msgType) {
        case 10000:
        case 10001:
		case 10002:
        case 10004:
		case 20001:
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public boolean onEvent(Event event) {
        // Other event ids are ignored. The method returns false whether or not the event was
        // handled.
        if ("BroadCastMsgEvent".equals(event.getId())) {
            BroadCastMsgEvent realEvent = (BroadCastMsgEvent) event;
            dealBroadcast(realEvent.message);
		}
		return false;
	}
	
	void dealBroadcast(String broadcast) {
		Logger.d("BroadCastMsgListener", "deal BCMessage : " + broadcast);
		if (CommonUtil.isNullOrEmpty(broadcast)) {
			Logger.e("BroadCastMsgListener", "receive data, but data length is zero");
			return;
		}
		
		JSONObject broadcastJson = null;
		try {
			broadcastJson = new JSONObject(broadcast);
		}
		catch (JSONException e) {
			Logger.e("BroadCastMsgListener", "data can't convert to jsonobject, " + e.getMessage());
			return;
		}
		
		// The numeric fields arrive as strings and are parsed with defaults, so a missing or
		// non-numeric value becomes 0 for "a" (no notification) and -1 for "t" (rejected below).
		int isNotify = CommonUtil.parseIntOrDefault(broadcastJson.optString("a"), 0);
		int msgType = CommonUtil.parseIntOrDefault(broadcastJson.optString("t"), -1);
		int pageid = CommonUtil.parseIntOrDefault(broadcastJson.optString("pageid"), 0);
		String notifyContent = broadcastJson.optString("c");
		String deeplink = broadcastJson.optString("deeplink");
		
		// A missing or unparsable "t" stops here, before any refresh or notification.
		if (-1 == msgType) {
			Logger.e("BroadCastMsgListener", "type error");
			return;
		}
		
		// Unknown system types skip every refresh but still reach the notification check. For
		// example, {"t":"20001","a":"1","c":"hi"} only shows a notification.
		switch (msgType) {
		case 10000:
			updateEffect();
			break;
        case 10001:
            updateAd();
            break;
        case 10002:
            updateFilter();
            break;
		default:
			break;
		}
		// 根据消息字段决定是否显示通知
        if (isNotify == 1) {
            // A notification needs both "a" equal to 1 and a non-empty "c". The deeplink may be an
            // empty string, because optString returns "" for a missing key.
            if (!CommonUtil.isNullOrEmpty(notifyContent)) {
                InnerNotifyHelper.showNotifyWithUri(null, notifyContent, msgType, 0, MainActivity.class, deeplink);
            }
        }
	}
	
	/**
	 * When in the foreground, the update is posted now and 20051 is set to 1. Otherwise only flag 20079 is
	 * recorded.
	 */
	void updateEffect() {
        if (AppContainer.getInstance().isForeground()) {
            EffectUpdateEvent updateEvent = new EffectUpdateEvent();
            EventBus.getInstance().post(updateEvent);
            AppContainer.getInstance().getLoginInfo().getConfig().setInt(20051, 1);
			Logger.i("BroadCastMsgListener", "receive update effect in foreground");
        } else {
            AppContainer.getInstance().getLoginInfo().getConfig().setInt(20079, 1);
			Logger.i("BroadCastMsgListener", "receive update effect in background");
        }
	}

    /**
     * Mirrors updateEffect. In the foreground it posts FilterUpdateEvent and sets 20053 to 0; in
     * the background it only sets 20084 to 1.
     */
    void updateFilter() {
        if (AppContainer.getInstance().isForeground()) {
            FilterUpdateEvent updateEvent = new FilterUpdateEvent();
            EventBus.getInstance().post(updateEvent);
            AppContainer.getInstance().getLoginInfo().getConfig().setInt(20053, 0);
            Logger.i("BroadCastMsgListener", "receive update filter in foreground");
        } else {
            AppContainer.getInstance().getLoginInfo().getConfig().setInt(20084, 1);
            Logger.i("BroadCastMsgListener", "receive update filter in background");
        }
    }

    void updateAd() {
         if (AppContainer.getInstance().isForeground()) {
             // The foreground path refreshes directly through AdManager and writes no config flag.
             AdManager.getInstance().refreshAdConfig();
             Logger.i("BroadCastMsgListener", "receive update ad in foreground");
         } else {
             // Only a flag is recorded in the background; the ad config is not refreshed.
             AppContainer.getInstance().getLoginInfo().getConfig().setInt(20085, 1);
             Logger.i("BroadCastMsgListener", "receive update ad in background");
         }
    }
	
}
