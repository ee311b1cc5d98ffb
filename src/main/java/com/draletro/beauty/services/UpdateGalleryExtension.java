/*
 * Reads an update type from a push message's "u" field and starts the matching refresh: gallery
 * update for 0, effect event for 4, filter event for 5 and ad config for 6. It always returns
 * false, so NewMsgListener stores the message with type -1 and skips unread and session updates.
 */
package com.draletro.beauty.services;

import com.lemon.faceu.common.event.EffectUpdateEvent;
import com.lemon.faceu.common.event.FilterUpdateEvent;
import com.lemon.faceu.common.storage.ChatMsg;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.advertisement.AdManager;
import com.draletro.beauty.gallery.GalleryUpdater;
import com.draletro.beauty.services.MsgExtensionRegistry.ExtensionResult;
import com.draletro.beauty.services.MsgExtensionRegistry.MsgExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGalleryExtension implements MsgExtension {

    /**
     * Kept on the instance between messages. The gallery callback logs whatever value is current
     * when it fires, which a later message may already have changed.
     */
    int updateType;
    GalleryUpdater.UpdateCallback galleryCallback = new GalleryUpdater.UpdateCallback() {
        @Override
        public void onUpdateSuccess(boolean cache) {
            Logger.i("UpdateGalleryExtension", "update gallery success, updatetype:" + updateType);
        }

        @Override
        public void onUpdateFailed() {
            Logger.i("UpdateGalleryExtension", "update gallery false");
        }
    };

    @Override
    public boolean handle(ChatMsg msgObj, JSONObject json, ExtensionResult result) {
        Logger.i("UpdateGalleryExtension", "get update msg:" + msgObj.getMsgType());

        try {
            // If "u" is missing, the exception is logged and the switch runs on the value left
            // from the previous call. That value is 0 on a fresh instance, which starts a gallery
            // update.
            String temp = json.getString("u");
            updateType = CommonUtil.parseInt(temp);
            Logger.i("UpdateGalleryExtension", "update type: " + updateType);
        } catch(JSONException e) {
            Logger.e("UpdateGalleryExtension", "can't find update type" + e.getMessage());
        }

        switch(updateType) {
            case 0:
                // Each message gets a new GalleryUpdater, prepared and then started. Its outcome
                // only reaches galleryCallback, which logs it.
                GalleryUpdater getGallery = new GalleryUpdater(galleryCallback);
                getGallery.prepare();
                getGallery.start();
                break;
            case 4: {
                EffectUpdateEvent updateEvent = new EffectUpdateEvent();
                EventBus.getInstance().post(updateEvent);
                Logger.i("UpdateGalleryExtension", "update effect by push");
            }
            break;
            case 5: {
                FilterUpdateEvent updateEvent = new FilterUpdateEvent();
                EventBus.getInstance().post(updateEvent);
                Logger.i("UpdateGalleryExtension", "update filter by push");
            }
            break;
            case 6:
                // Any type other than 0, 4, 5 or 6 does nothing.
                AdManager.getInstance().refreshAdConfig();
            default:
                break;
        }

        return false;
    }

    @Override
    public void onMsgSaved(String talkerId, long msgSrvId, long msgId) {
    }
}
