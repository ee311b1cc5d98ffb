/*
 * Keeps a chat session's stored local id in step with its newest chat message: it reads the
 * session's last local id from the chat message storage and, when the session storage lacks that
 * id, looks the message up and writes its id and create time into the session.
 */
package com.lemon.faceu.common.storage;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

public class ChatMsgHelper {
    public static long getLocalIdBySession(String session) {
        return AppContainer.getInstance().getAccountStorage().getChatMsgStorage().getLastLocalId(session);
    }

    /**
     * Static synchronization serializes callers, so two threads can't both read the same last id
     * and then update the same session.
     */
    public static synchronized boolean syncSessionLocalId(String session) {
        boolean updated = false;
        long lastLocalId = getLocalIdBySession(session);
        // -1 means the session has no message yet, so nothing is written; the update also runs
        // only when the session doesn't already hold this id.
        if (!(-1 == lastLocalId || AppContainer.getInstance().getAccountStorage().getSessionStorage().hasLocalId(session, lastLocalId))) {
            Logger.d("ChatMsgHelper", "session for %s update its localid to %d", session, Long.valueOf(lastLocalId));
            updateSessionLocalId(session, lastLocalId);
            updated = true;
        }
        return updated;
    }

    /**
     * Returns false when no message has this local id, leaving the session unchanged.
     */
    public static boolean updateSessionLocalId(String session, long localId) {
        ChatMsg msg = AppContainer.getInstance().getAccountStorage().getChatMsgStorage().getMsgByLocalId(localId);
        if (msg != null) {
            return AppContainer.getInstance().getAccountStorage().getSessionStorage().updateLocalId(session, localId, msg.getCreateTime());
        }
        return false;
    }
}
