/*
 * Holds the logged-in user's profile fields together with the per-user database and the stores
 * built on it. login() first tears down any previous session through releaseStores(), then opens a
 * database for the uid and builds eight stores over it at once. Other stores are built lazily by
 * their getters, from whichever database is open at that moment. releaseStores() closes the stores
 * and then the database, leaving the object empty until the next login. The preference getters all
 * return the single app-wide key-value store, not a per-user one.
 */
package com.lemon.faceu.common.storage;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

public class AccountStorage {
    String uid;
    String alias;
    String phone;

    int sex;

    String token;

    String nickname;
    String intro;

    String introPicUrl;
    String introVideoUrl;

    boolean blockFriends;
    int introStatus;
    int introVersion;

    int retryCount;
    int sendCount;

    /**
     * -1 means not yet loaded; getMaxMsgId then reads the largest server id from the message
     * storage.
     */
    long maxMsgId = -1;

    public void login(String uid, String alias, String phone, int sex, String token, String nickname, String intro, String introPicUrl, String introVideoUrl, boolean blockFriends, int introStatus, int introVersion) {
        Logger.d("AccountStorage", "sex: %d, introPicUrl: %s, introVideoUrl: %s, blockFriends: %b, introStatus: %d", sex, introPicUrl, introVideoUrl, blockFriends, introStatus);
        // Closing first means a second login without a logout does not leave the previous user's
        // stores and database open.
        releaseStores();

        this.uid = uid;
        this.alias = alias;
        this.phone = phone;
        this.sex = sex;
        this.token = token;
        this.nickname = nickname;
        this.intro = intro;
        this.introPicUrl = introPicUrl;
        this.introVideoUrl = introVideoUrl;
        this.blockFriends = blockFriends;
        this.introStatus = introStatus;
        this.introVersion = introVersion;
        // Every store built here shares this one helper instance.
        database = new DbHelper(AppContainer.getInstance().getContext(), uid);
        userConfigStorage = new UserConfigStorage(database);
        userInfoStore = new UserInfoStore(database);
        contactStore = new ContactStore(database);
        messageStore = new MessageStore(database);
        sessionStore = new SessionStore(database);
        payloadPool = new PayloadPool(database);
        chatStore = new ChatStore(database);
        notifyStore = new NotifyStore(database);

        // maxMsgId always logs -1 here, because releaseStores has just reset it.
        Logger.i("AccountStorage", "login success, uid: %s, maxMsgId: %d", uid, maxMsgId);
    }

    UserConfigStorage userConfigStorage;
    UserInfoStore userInfoStore;
    ContactStore contactStore;
    MessageStore messageStore;
    SessionStore sessionStore;
    PayloadPool payloadPool;
    ChatStore chatStore;
    NotifyStore notifyStore;
    SessionRecordCache sysStore;
    StoriesStorage storiesStorage;

    /**
     * Also run by login(). Stores are closed and nulled before the shared database, which is
     * closed last. Each step checks for null first, so a repeated call skips whatever is already
     * released.
     */
    public void releaseStores() {
        uid = null;
        alias = null;
        phone = null;
        sex = 0;
        token = null;
        nickname = null;
        intro = null;
        maxMsgId = -1;

        if (null != messageStore) {
            messageStore.close();
            messageStore = null;
        }

        if (null != sessionStore) {
            sessionStore.close();
            sessionStore = null;
        }

        if (null != contactStore) {
            contactStore.close();
            contactStore = null;
        }

        if (null != userConfigStorage) {
            userConfigStorage.close();
            userConfigStorage = null;
        }

        if (null != userInfoStore) {
            userInfoStore.close();
            userInfoStore = null;
        }

        if (null != cacheStore) {
            cacheStore.close();
            cacheStore = null;
        }

        if (null != msgInfoStorage) {
            msgInfoStorage.close();
            msgInfoStorage = null;
        }

        if (null != sessionStorage) {
            sessionStorage.close();
            sessionStorage = null;
        }

        if (null != blockStore) {
            blockStore.close();
            blockStore = null;
        }

        if (null != contactInfoStorage) {
            contactInfoStorage.close();
            contactInfoStorage = null;
        }

        if (null != payloadPool) {
            payloadPool.close();
            payloadPool = null;
        }

        if (null != chatStore) {
            chatStore.close();
            chatStore = null;
        }

        if (notifyStore != null) {
            notifyStore.close();
            notifyStore = null;
        }

        if (sysStore != null) {
            sysStore.close();
            sysStore = null;
        }

        if (null != storiesStorage) {
            storiesStorage.close();
            storiesStorage = null;
        }

        // The scene store is only dropped, not closed; the next getSceneStorage call rebuilds it.
        sceneStorage = null;

        if (null != database) {
            database.close();
            database = null;
        }
    }

    public ContactStore getContactStore() {
        return contactStore;
    }

    ContactInfoStorage contactInfoStorage;

    /**
     * Built on first use over the current database, so a call before login passes a null helper to
     * the new store.
     */
    public ContactInfoStorage getContactsDb() {
        if (null == contactInfoStorage) {
            contactInfoStorage = new ContactInfoStorage(database);
        }

        return contactInfoStorage;
    }

    MsgInfoStorage msgInfoStorage = null;

    public MsgInfoStorage getMsgStorage() {
        if (null == msgInfoStorage) {
            msgInfoStorage = new MsgInfoStorage(database);
        }

        return msgInfoStorage;
    }

    SessionStorage sessionStorage = null;

    public SessionStorage getSessionStorage() {
        if (null == sessionStorage) {
            sessionStorage = new SessionStorage(database);
        }

        return sessionStorage;
    }

    CacheStore cacheStore;

    public BlockStore getBlockStore() {
        if (null == blockStore) {
            blockStore = new BlockStore(database);
        }
        return blockStore;
    }

    BlockStore blockStore = null;


    /**
     * Same app-wide store as the PreferenceStore getters below, not tied to the account.
     */
    public Prefs getPrefs() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    /**
     * Returns the store built at login, which is null before login and after release.
     */
    public Prefs getUserInfoStore() {
        return userInfoStore;
    }

    public NotifyStore getNotifyStore() {
        return notifyStore;
    }

    public StoriesStorage getStoryStorage() {
        if (storiesStorage == null) {
            storiesStorage = new StoriesStorage(database);
        }
        return storiesStorage;
    }


    public String getAlias() {
        return alias;
    }

    public int getSex() {
        return sex;
    }


    public String getIntro() {
        return intro;
    }

    public String getNickname() {
        return nickname;
    }

    DbHelper database;

    public long getMaxMsgId() {
        // Example: while maxMsgId is -1, the first call asks getMaxSrvId once and caches the
        // result. Later calls return the cached value until releaseStores resets it.
        if (maxMsgId == -1) {
            MsgInfoStorage mis = getMsgStorage();
            maxMsgId = mis.getMaxSrvId();
        }
        return maxMsgId;
    }

    public void updateMaxMsgId(long msgId) {
        // Only moves forward: with maxMsgId at 42, an id of 50 raises it and 30 leaves it. While
        // it is still -1, any id of 0 or more replaces the marker, so the storage is then not
        // read.
        if (msgId > maxMsgId) {
            maxMsgId = msgId;
        }
    }

    public void clearToken() {
        token = null;
    }

    public String getUid() {
        // Anonymous mode returns an empty string even when logged in; the alias from getAlias and
        // getUserNo is not hidden.
        if (PrivacyUtil.isAnonymous()) {
            return "";
        }
        return uid;
    }

    public String getPhone() {
        return phone;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The user number shown to others, which is the alias.
     */
    public String getUserNo() {
        return alias;
    }

    /**
     * Plain wall-clock milliseconds, not tied to the account.
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Follows the same forward-only rule as updateMaxMsgId.
     */
    public void updateLastMsgSrvId(long msgSrvId) {
        updateMaxMsgId(msgSrvId);
    }

    /**
     * This and the next seven getters return the same app-wide store, so a key written through one
     * is seen through all of them.
     */
    public PreferenceStore getConfig() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    public PreferenceStore getIntConfig() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    public PreferenceStore getSettings() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    public PreferenceStore getUserConfig() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    public PreferenceStore getStringKeyConfig() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    public PreferenceStore getUserPrefs() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    public PreferenceStore getConfigStore() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    public PreferenceStore getEditor() {
        return AppContainer.getInstance().getKeyValueStore();
    }

    public MsgInfoStorage getChatMsgStorage() {
        return getMsgStorage();
    }

    public ContactInfoStorage getContactsDao() {
        return getContactsDb();
    }

    /**
     * Returns the chat store built at login.
     */
    public ChatStore getImageMsgStorage() {
        return chatStore;
    }

    /**
     * This and getLogUploader return the same pending-upload pool.
     */
    public PayloadPool getUploadStorage() {
        return payloadPool;
    }

    public PayloadPool getLogUploader() {
        return payloadPool;
    }

    SceneStorage sceneStorage;

    /**
     * Built lazily like the other getters, and dropped without a close by releaseStores.
     */
    public SceneStorage getSceneStorage() {
        if (null == sceneStorage) {
            sceneStorage = new SceneStorage(database);
        }
        return sceneStorage;
    }
}
