/*
 * Holds one contact row and tracks which fields were assigned: each setter ORs its own bit into
 * modifyFlags, and toContentValues writes only the columns whose bits are set. fillFromCursor
 * loads all fifteen columns through the setters, so a contact read from the table has every bit
 * set (1 through 16384, 32767 in total). The copy constructor copies the fields and the flags
 * unchanged, so a copy writes the same columns.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.Serializable;

public class ContactsInfo implements Serializable {
    String avatarUrl;
    String bestFriend;
    int chatVersion;
    String faceId;
    int mLevel;
    String mUid;
    // bit mask of the fields set since creation, used to build ContentValues
    int modifyFlags;
    String nickname;
    String regionCity;
    String regionCountry;
    String regionProvince;
    int recvScore;
    String remarkName;
    int sendScore;
    int sex;
    String sign;

    public ContactsInfo() {
    }

    /**
     * Field-by-field copy including modifyFlags; the cache uses it so callers can't change its
     * stored objects.
     */
    public ContactsInfo(ContactsInfo other) {
        this.mUid = other.mUid;
        this.faceId = other.faceId;
        this.nickname = other.nickname;
        this.remarkName = other.remarkName;
        this.avatarUrl = other.avatarUrl;
        this.regionCountry = other.regionCountry;
        this.regionProvince = other.regionProvince;
        this.regionCity = other.regionCity;
        this.sign = other.sign;
        this.sex = other.sex;
        this.mLevel = other.mLevel;
        this.sendScore = other.sendScore;
        this.recvScore = other.recvScore;
        this.bestFriend = other.bestFriend;
        this.modifyFlags = other.modifyFlags;
        this.chatVersion = other.chatVersion;
    }

    /**
     * Any exception, including a missing column whose index is -1, is wrapped in
     * CursorConvertException; fields set before the failure keep their values.
     */
    public void fillFromCursor(Cursor c) throws CursorConvertException {
        try {
            setUid(c.getString(c.getColumnIndex("uid")));
            setFaceId(c.getString(c.getColumnIndex("faceId")));
            setNickname(c.getString(c.getColumnIndex("nickname")));
            setRemarkName(c.getString(c.getColumnIndex("remarkname")));
            setAvatarUrl(c.getString(c.getColumnIndex("avatarUrl")));
            setSex(c.getInt(c.getColumnIndex("sex")));
            setLevel(c.getInt(c.getColumnIndex("level")));
            setSign(c.getString(c.getColumnIndex("sign")));
            setRegionCountry(c.getString(c.getColumnIndex("regionCountry")));
            setRegionProvince(c.getString(c.getColumnIndex("regionProvince")));
            setRegionCity(c.getString(c.getColumnIndex("regionCity")));
            setSendScore(c.getInt(c.getColumnIndex("sendscore")));
            setRecvScore(c.getInt(c.getColumnIndex("recvscore")));
            setBestFriend(c.getString(c.getColumnIndex("bestfriend")));
            setChatVersion(c.getInt(c.getColumnIndex("chatversion")));
        } catch (Exception e) {
            throw new CursorConvertException("ContactsInfo convert failed. ", e);
        }
    }

    /**
     * A new contact given only setUid and setNickname yields two columns, so an update with it
     * leaves all other columns of the row untouched.
     */
    public ContentValues toContentValues() {
        return buildContentValues(this.modifyFlags);
    }

    /**
     * Each bit maps to one column; for example flags 5 (1|4) put only uid and nickname, and flags
     * 0 give empty ContentValues.
     */
    public ContentValues buildContentValues(int flags) {
        ContentValues values = new ContentValues();
        if ((flags & 1) > 0) {
            values.put("uid", getUid());
        }
        if ((flags & 2) > 0) {
            values.put("faceId", getFaceId());
        }
        if ((flags & 4) > 0) {
            values.put("nickname", getNickname());
        }
        if ((flags & 8) > 0) {
            values.put("remarkname", getRemarkName());
        }
        if ((flags & 16) > 0) {
            values.put("avatarUrl", getAvatarUrl());
        }
        if ((flags & 32) > 0) {
            values.put("sex", Integer.valueOf(getSex()));
        }
        if ((flags & 64) > 0) {
            values.put("level", Integer.valueOf(getLevel()));
        }
        if ((flags & 128) > 0) {
            values.put("regionCountry", getRegionCountry());
        }
        if ((flags & 256) > 0) {
            values.put("regionProvince", getRegionProvince());
        }
        if ((flags & 512) > 0) {
            values.put("regionCity", getRegionCity());
        }
        if ((flags & 1024) > 0) {
            values.put("sign", getSign());
        }
        if ((flags & 2048) > 0) {
            values.put("sendscore", Integer.valueOf(getSendScore()));
        }
        if ((flags & 4096) > 0) {
            values.put("recvscore", Integer.valueOf(getRecvScore()));
        }
        if ((flags & 8192) > 0) {
            values.put("bestfriend", getBestFriend());
        }
        if ((flags & 16384) > 0) {
            values.put("chatversion", Integer.valueOf(getChatVersion()));
        }
        return values;
    }

    public String getUid() {
        return this.mUid;
    }

    /**
     * Like every setter, it sets its bit even when the value doesn't change, and no code here ever
     * clears a bit.
     */
    public void setUid(String Uid) {
        this.modifyFlags |= 1;
        this.mUid = Uid;
    }

    public int getChatVersion() {
        return this.chatVersion;
    }

    /**
     * Chat version uses the highest bit, 16384, which is the column updateChatVersion also writes
     * directly.
     */
    public void setChatVersion(int chatVersion) {
        this.modifyFlags |= 16384;
        this.chatVersion = chatVersion;
    }

    public String getFaceId() {
        return this.faceId;
    }

    public void setFaceId(String faceId) {
        this.modifyFlags |= 2;
        this.faceId = faceId;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.modifyFlags |= 4;
        this.nickname = nickname;
    }

    public String getRemarkName() {
        return this.remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.modifyFlags |= 8;
        this.remarkName = remarkName;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.modifyFlags |= 16;
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.modifyFlags |= 32;
        this.sex = sex;
    }

    public int getLevel() {
        return this.mLevel;
    }

    public void setLevel(int mLevel) {
        this.modifyFlags |= 64;
        this.mLevel = mLevel;
    }

    public String getRegionCountry() {
        return this.regionCountry;
    }

    public void setRegionCountry(String regionCountry) {
        this.modifyFlags |= 128;
        this.regionCountry = regionCountry;
    }

    public String getRegionProvince() {
        return this.regionProvince;
    }

    public void setRegionProvince(String regionProvince) {
        this.modifyFlags |= 256;
        this.regionProvince = regionProvince;
    }

    public String getRegionCity() {
        return this.regionCity;
    }

    public void setRegionCity(String regionCity) {
        this.modifyFlags |= 512;
        this.regionCity = regionCity;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.modifyFlags |= 1024;
        this.sign = sign;
    }

    public int getSendScore() {
        return this.sendScore;
    }

    public void setSendScore(int sendscore) {
        this.modifyFlags |= 2048;
        this.sendScore = sendscore;
    }

    public int getRecvScore() {
        return this.recvScore;
    }

    public void setRecvScore(int recvscore) {
        this.modifyFlags |= 4096;
        this.recvScore = recvscore;
    }

    public String getBestFriend() {
        return this.bestFriend;
    }

    public void setBestFriend(String mNewValue) {
        this.modifyFlags |= 8192;
        this.bestFriend = mNewValue;
    }

    /**
     * Precedence is remark name, then nickname, then faceId, each used only when non-empty; for
     * example nickname "A" with an empty remark name gives "A", and all three missing gives "".
     */
    public String getDisplayName() {
        String nickName = this.faceId;
        if (!StringUtils.isNullOrEmpty(this.nickname)) {
            nickName = this.nickname;
        }
        nickName = !StringUtils.isNullOrEmpty(this.remarkName) ? this.remarkName : nickName;
        return StringUtils.nullToEmpty(nickName);
    }

    /**
     * saveContact passes this mask to listeners as the set of changed fields.
     */
    public int getModifyFlags() {
        return this.modifyFlags;
    }
}
