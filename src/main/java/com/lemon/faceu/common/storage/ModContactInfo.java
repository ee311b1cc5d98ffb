/*
 * Carries one contact change, built either as a copy of another instance or from a compact JSON
 * record, with a bit mask marking which fields were set. The JSON constructor understands types 20
 * and 21. Both read uid, name, deleted and face url from the same keys, but they differ in the
 * status key, the message and the reason. Any other type stores only the type and leaves the mask
 * empty. Parse errors are logged and swallowed, so a caller may receive a partly filled object.
 */
package com.lemon.faceu.common.storage;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class ModContactInfo implements Serializable {


    public ModContactInfo() {
    }

    public ModContactInfo(ModContactInfo rawMci) {
        type = rawMci.type;
        uid = rawMci.uid;
        alias = rawMci.alias;
        name = rawMci.name;
        status = rawMci.status;
        message = rawMci.message;
        deleted = rawMci.deleted;
        reason = rawMci.reason;
        tag = rawMci.tag;
        muted = rawMci.muted;
        faceUrl = rawMci.faceUrl;

        changeMask = rawMci.changeMask;
    }

    public ModContactInfo(JSONObject jsonObject) {
        try {
            // Assigned directly, so the type bit is marked only later, by setType inside a known
            // branch.
            type = jsonObject.getInt("t");
            // Example: a complete type 20 record sets bits 1 to 8 and bit 12, giving the mask
            // 0x11FE.
            if (20 == type) {
                setUid(jsonObject.getString("u"));
                setName(jsonObject.getString("n"));
                setStatus(jsonObject.getInt("s"));
                setMessage(jsonObject.getString("m"));
                setDeleted(jsonObject.getInt("d"));
                setReason(0);
                setMuted(0);
                setType(type);
                setFaceUrl(jsonObject.getString("f"));
            } else if (21 == type) {
                setUid(jsonObject.getString("u"));
                setName(jsonObject.getString("n"));
                setStatus(jsonObject.getInt("st"));
                setMessage("");
                setDeleted(jsonObject.getInt("d"));
                setReason(jsonObject.getInt("r"));
                setMuted(0);
                setType(type);
                setFaceUrl(jsonObject.getString("f"));
            }

            Logger.i("ModContactInfo", "true");
        } catch (Exception e) {
            Logger.e("ModContactInfo", "false, " + e.getMessage());
        }
    }

    int type;
    String uid;
    String alias;
    String name;
    int status;
    String message;
    int deleted;
    int reason;
    String tag;
    int muted = 0;
    String faceUrl;

    /**
     * Bits: 1 uid, 2 deleted, 3 type, 4 status, 5 name, 6 reason, 7 message, 8 muted, 12 face url;
     * alias and tag have no bit.
     */
    int changeMask = 0;

    public void setType(int type) {
        changeMask |= 1 << 3;
        this.type = type;
    }

    public void setUid(String uid) {
        changeMask |= 1 << 1;
        this.uid = uid;
    }

    public void setFaceUrl(String faceUrl) {
        changeMask |= 1 << 12;
        this.faceUrl = faceUrl;
    }

    public void setName(String name) {
        changeMask |= 1 << 5;
        this.name = name;
    }

    public void setStatus(int status) {
        changeMask |= 1 << 4;
        this.status = status;
    }

    public void setMessage(String message) {
        changeMask |= 1 << 7;
        this.message = message;
    }

    public void setDeleted(int deleted) {
        changeMask |= 1 << 2;
        this.deleted = deleted;
    }

    public void setReason(int reason) {
        changeMask |= 1 << 6;
        this.reason = reason;
    }

    public void setMuted(int muted) {
        changeMask |= 1 << 8;
        this.muted = muted;
    }
}
