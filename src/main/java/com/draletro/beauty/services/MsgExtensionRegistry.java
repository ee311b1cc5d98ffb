/*
 * Keeps a process-wide map from message type to MsgExtension. NewMsgListener looks up each
 * non-system chat message here to decide how it is handled and stored.
 */
package com.draletro.beauty.services;

import android.util.SparseArray;

import com.lemon.faceu.common.storage.ChatMsg;

import org.json.JSONObject;

public class MsgExtensionRegistry {

    /**
     * Static and shared by all callers, with at most one extension per message type.
     */
    static SparseArray<MsgExtension> extensions = new SparseArray<>();

    /**
     * Registering a type that already has an extension replaces the old one.
     */
    public static void register(int msgType, MsgExtension extension) {
        if (extensions.get(msgType) != null) {
            extensions.remove(msgType);
        }
        extensions.put(msgType, extension);
    }

    public static MsgExtension get(int msgType) {
        return extensions.get(msgType);
    }

    public static void unregister(int msgType) {
        extensions.remove(msgType);
    }

    /**
     * Filled in by MsgExtension.handle. NewMsgListener reads saveToStorage only when handle
     * returns true, and it does not read state.
     */
    public static class ExtensionResult {
        public static int STATE_HANDLED = 0;
        public static int STATE_PENDING = 0x1;
        public static int STATE_DEFAULT = 0x2;

        public boolean saveToStorage = true;
        public int state = STATE_DEFAULT;
    }

    public static interface MsgExtension {
        /**
         * Returning true stores the message as a normal received chat message. Returning false
         * makes NewMsgListener store it with type -1 and skip unread and session updates.
         */
        boolean handle(ChatMsg msg, JSONObject jsonObject, ExtensionResult result);
        void onMsgSaved(String talkerId, long msgSrvId, long msgId);
    }
}
