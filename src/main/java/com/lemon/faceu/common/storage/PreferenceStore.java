package com.lemon.faceu.common.storage;

import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * The app-wide settings in common.db: int keys in table sysconfig through the write-behind cache
 * of ConfigStorageBase, string keys in table sys_kv_config, written at once.
 */
public class PreferenceStore extends ConfigStorageBase implements Prefs {
    /**
     * The String-key methods below go straight to sys_kv_config. The int-key Prefs methods come
     * from ConfigStorageBase and use the sysconfig cache.
     */
    SysConfigStorage kvStorage;

    public PreferenceStore(StorageManager storageManager) {
        super(storageManager, "sysconfig");
        kvStorage = new SysConfigStorage(storageManager);
    }

    /**
     * Returns the default for a missing or empty value.
     */
    public String getString(String key, String defValue) {
        String value = kvStorage.getString(key);
        // An empty stored string counts as unset, so a key set to an empty value reads back as
        // defValue.
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        }
        return value;
    }

    public void setString(String key, String value) {
        kvStorage.setString(key, value);
    }

    /**
     * The key type picks the table: a String key goes to sys_kv_config, an int key to sysconfig.
     */
    public int getInt(String key, int defValue) {
        return kvStorage.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        kvStorage.setInt(key, value);
    }

    public long getLong(String key, long defValue) {
        return kvStorage.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        kvStorage.setLong(key, value);
    }
}
