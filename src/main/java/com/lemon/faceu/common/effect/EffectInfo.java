package com.lemon.faceu.common.effect;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One effect (filter, sticker, looks...) as an effect store keeps it: a row of the store's table
 * joined with the effect's params (effect_params, written by EffectWriter). Each setter sets a bit
 * in modifyFlags, and toContentValues writes only the columns whose bits are set.
 */
public class EffectInfo {
    /**
     * Public fields such as id and type can be assigned directly without setting a bit, and such
     * changes are not written by toContentValues.
     */
    public Long id;
    String name;
    String displayName;
    public int type;
    int downloadStatus;
    String unzipPath;
    public String iconUrl;
    public String selectedIconUrl;
    public Long resourceId;
    // JSON of the effect's extra attributes, e.g. "detail_type"
    String extra;
    int effectFlag;
    public int lowPhoneTipFlag;
    // From effect_params: volumeControl and touchable
    int volumeControl;
    int touchMode;
    // bit mask of the fields set since the record was read or created
    int modifyFlags;
    // Not in the effect tables: a face-reshape feature, a built-in item, the row a child item
    // unfolds from (the server's filter list) and the face feature id.
    public boolean isFaceModel;
    public boolean local;
    public long parentId;
    public long faceId;

    /**
     * No bits are set, so toContentValues gives empty values until a setter runs.
     */
    public EffectInfo() {
    }

    /**
     * Copies modifyFlags too, so a copy writes the same columns as the original.
     */
    public EffectInfo(EffectInfo other) {
        this.id = other.id;
        this.name = other.name;
        this.displayName = other.displayName;
        this.type = other.type;
        this.downloadStatus = other.downloadStatus;
        this.unzipPath = other.unzipPath;
        this.iconUrl = other.iconUrl;
        this.selectedIconUrl = other.selectedIconUrl;
        this.resourceId = other.resourceId;
        this.extra = other.extra;
        this.effectFlag = other.effectFlag;
        this.lowPhoneTipFlag = other.lowPhoneTipFlag;
        this.volumeControl = other.volumeControl;
        this.touchMode = other.touchMode;
        this.modifyFlags = other.modifyFlags;
        this.isFaceModel = other.isFaceModel;
        this.local = other.local;
        this.parentId = other.parentId;
        this.faceId = other.faceId;
    }

    /**
     * Reads a row of an effect table joined with effect_params; no flag bit is set.
     */
    public void fillFromCursor(Cursor c) {
        // The cursor must include every column named here, effect_params' volumeControl and
        // touchable among them. Bits set before the read are kept.
        id = c.getLong(c.getColumnIndex("id"));
        name = c.getString(c.getColumnIndex("name"));
        displayName = c.getString(c.getColumnIndex("displayName"));
        type = c.getInt(c.getColumnIndex("type"));
        downloadStatus = c.getInt(c.getColumnIndex("downloadStatus"));
        unzipPath = c.getString(c.getColumnIndex("unzipPath"));
        iconUrl = c.getString(c.getColumnIndex("iconUrl"));
        selectedIconUrl = c.getString(c.getColumnIndex("selectedIconUrl"));
        int resourceIndex = c.getColumnIndex("resourceId");
        // A NULL resourceId is read as null, whereas a NULL in the int columns reads as 0.
        resourceId = c.isNull(resourceIndex) ? null : c.getLong(resourceIndex);
        extra = c.getString(c.getColumnIndex("extra"));
        effectFlag = c.getInt(c.getColumnIndex("effectFlag"));
        lowPhoneTipFlag = c.getInt(c.getColumnIndex("lowPhoneTipFlag"));
        volumeControl = c.getInt(c.getColumnIndex("volumeControl"));
        touchMode = c.getInt(c.getColumnIndex("touchable"));
    }

    /**
     * Writes only the fields whose bit is set, so an update leaves the other columns as stored.
     * type, resourceId, extra, lowPhoneTipFlag and the effect_params values have no bit and are
     * never written here. For example, setName followed by setFlag gives 0x82 and writes name and
     * effectFlag.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if ((modifyFlags & 0x1) > 0) {
            values.put("id", id);
        }
        if ((modifyFlags & 0x2) > 0) {
            values.put("name", name);
        }
        if ((modifyFlags & 0x4) > 0) {
            values.put("displayName", displayName);
        }
        if ((modifyFlags & 0x8) > 0) {
            values.put("iconUrl", iconUrl);
        }
        if ((modifyFlags & 0x10) > 0) {
            values.put("downloadStatus", downloadStatus);
        }
        if ((modifyFlags & 0x20) > 0) {
            values.put("unzipPath", unzipPath);
        }
        if ((modifyFlags & 0x40) > 0) {
            values.put("selectedIconUrl", selectedIconUrl);
        }
        if ((modifyFlags & 0x80) > 0) {
            values.put("effectFlag", effectFlag);
        }
        return values;
    }

    public int getModifyFlags() {
        return modifyFlags;
    }

    public Long getId() {
        return id;
    }

    public Long getEffectId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        modifyFlags |= 0x1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        modifyFlags |= 0x2;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        modifyFlags |= 0x4;
    }

    /**
     * The face feature id of a face-model item, else the effect id.
     */
    public long getFaceId() {
        // A faceId of 0 means there is none; in that case id must be set, because it is unboxed.
        return faceId != 0 ? faceId : id;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        modifyFlags |= 0x8;
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        this.selectedIconUrl = selectedIconUrl;
        modifyFlags |= 0x40;
    }

    public int getType() {
        return type;
    }

    public Long getEffectType() {
        return Long.valueOf(type);
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
        modifyFlags |= 0x10;
    }

    /**
     * Same as setDownloadStatus, including bit 0x10.
     */
    public void setState(int state) {
        setDownloadStatus(state);
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public String getFilePath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
        modifyFlags |= 0x20;
    }

    /**
     * Same as setUnzipPath, including bit 0x20.
     */
    public void setFilePath(String filePath) {
        setUnzipPath(filePath);
    }

    public String getExtraJson() {
        return extra;
    }

    public int getEffectFlag() {
        return effectFlag;
    }

    public void setFlag(int effectFlag) {
        this.effectFlag = effectFlag;
        modifyFlags |= 0x80;
    }

    public int getVolumeControl() {
        return volumeControl;
    }

    public int getTouchMode() {
        return touchMode;
    }

    /**
     * Same value as getTouchMode: the touchable column.
     */
    public int getEnableFlag() {
        return touchMode;
    }
}
