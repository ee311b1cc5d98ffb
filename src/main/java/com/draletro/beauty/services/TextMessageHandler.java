package com.draletro.beauty.services;

import com.draletro.beauty.mainpage.MainActivity;
import com.draletro.beauty.services.MsgExtensionRegistry.ExtensionResult;
import com.draletro.beauty.services.MsgExtensionRegistry.MsgExtension;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.storage.ChatMsg;

import org.json.JSONObject;

/**
 * Message type 0, a text message: its text ("c") becomes the message content and the message goes
 * on to full processing (stored, session and unread count updated). Once saved, the user is told
 * of it.
 */
public class TextMessageHandler implements MsgExtension {

    @Override
    public boolean handle(ChatMsg msg, JSONObject jsonObject, ExtensionResult result) {
        // A missing "c" gives empty content, not null, since optString defaults to "".
        msg.setContent(jsonObject.optString("c"));
        // True lets the message go on to full processing.
        return true;
    }

    @Override
    public void onMsgSaved(String talkerId, long msgSrvId, long msgId) {
        // The message id is cast to int to become the notification id, so ids above
        // Integer.MAX_VALUE wrap.
        InnerNotifyHelper.showNotify(talkerId, null, 0, (int) msgId, MainActivity.class);
    }
}
