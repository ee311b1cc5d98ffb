package com.lemon.faceu.common.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.album.PhotoAlbumManager;
import com.lemon.faceu.common.cache.BigObjectCache;
import com.lemon.faceu.common.cache.DeviceInfo;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.compatibility.CompatibilityHelper;
import com.lemon.faceu.common.db.AudioResDb;
import com.lemon.faceu.common.db.AudioResStore;
import com.lemon.faceu.common.db.DownloadStore;
import com.lemon.faceu.common.db.FilterResDb;
import com.lemon.faceu.common.db.FilterResStore;
import com.lemon.faceu.common.db.PhotoAlbumDb;
import com.lemon.faceu.common.db.PhotoAlbumStore;
import com.lemon.faceu.common.db.ResDb;
import com.lemon.faceu.common.db.ResDbManager;
import com.lemon.faceu.common.db.ResGroupDb;
import com.lemon.faceu.common.db.UpgradeDb;
import com.lemon.faceu.common.effect.EffectCacheDb;
import com.lemon.faceu.common.effect.EffectCacheStore;
import com.lemon.faceu.common.effect.EffectDbAdapter;
import com.lemon.faceu.common.effect.EffectDownloadDb;
import com.lemon.faceu.common.effect.EffectResDb;
import com.lemon.faceu.common.effect.EffectResStore;
import com.lemon.faceu.common.effect.EffectSetDb;
import com.lemon.faceu.common.effect.EffectStatusDb;
import com.lemon.faceu.common.image.BitmapCache;
import com.lemon.faceu.common.image.ImageSpecs;
import com.lemon.faceu.common.scene.SceneDispatcher;
import com.lemon.faceu.common.scene.SceneResender;
import com.lemon.faceu.common.storage.AccountStorage;
import com.lemon.faceu.common.storage.ConfigStorageBase;
import com.lemon.faceu.common.storage.PreferenceStore;
import com.lemon.faceu.common.storage.PrivacyUtil;
import com.lemon.faceu.common.storage.StorageManager;
import com.lemon.faceu.common.storage.SysConfigStorage;
import com.lemon.faceu.common.storage.UserAccount;
import com.lemon.faceu.common.storage.account.AccountDb;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.source.FileSource;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

/**
 * CoreContainer
 */
public final class AppContainer {

    /**
     * The single process-wide instance. getInstance fails its assertion until initialize has run.
     */
    static AppContainer instance = null;

    private String deviceId;//tt_tdid
    private String installId;//tt_iid

    HandlerThread workerThread;
    Handler workHandler;
    private EffectCacheStore effectCacheStore;

    /**
     * 用户是否已登录
     */
    private boolean loggedInFlag = false;

    ResDb resDb;
    ResDbManager resDbManager;
    ResGroupDb resGroupDb;
    UpgradeDb upgradeDb;
    private EffectResDb effectResDb;

    private EffectResStore effectResStore;

    private EffectCacheDb effectCacheDb;
    private EffectStatusDb effectStatusDb;
    private EffectSetDb effectSetDb;

    private EffectDownloadDb effectDownloadDb;

    AudioResDb audioResDb;
    AudioResStore audioResStore;

    PhotoAlbumManager photoAlbumManager;
    PhotoAlbumDb photoAlbumDb;//图集数据库表
    PhotoAlbumStore photoAlbumStore;
    /**
     * 设备信息
     */
    DeviceInfo deviceInfo;

    InnerNotifyHelper innerNotifyHelper;

    FilterResDb filterResDb;
    FilterResStore filterResStore;

    //缓存操作
    SharedPreferences prefs;

    Context mContext;
    SceneDispatcher sceneDispatcher;
    /**
     * 登录信息
     */
    AccountStorage loginInfo;
    AccountDb accountDb;
    BigObjectCache bigObjectCache;
    private boolean highEndPhone;
    /**
     * bitmap cache
     */
    BitmapCache<Bitmap> bitmapCache;

    StorageManager storageManager;
    SysConfigStorage sysConfigStorage;
    PreferenceStore preferenceStore;

    boolean appUpgraded;

    EventBus eventBus;

    SceneResender sceneResender;

    Map<String, CoreModule> modules = new HashMap<>();

    private boolean firstInstall = false;

    private String deepLinkTag = "";

    /**
     * The instance is assigned before init, because init itself calls getInstance. Calling this
     * again replaces the instance and starts another worker thread.
     */
    public static void initialize(Context ctx) {
        instance = new AppContainer();
        instance.init(ctx);
    }

    public static boolean isInitialized() {
        return instance == null ? false : true;
    }

    public static AppContainer getInstance() {
        Assert.assertNotNull("FuCore not initialize!", instance);
        return instance;
    }

    public void registerModule(String name, CoreModule module) {
        // A duplicate name fails the assertion. A module that arrives after login info is loaded
        // gets onCoreInit(null) at once, but only while privacy is not accepted.
        Assert.assertFalse(modules.containsKey(name));
        modules.put(name, module);
        if (null != loginInfo) {
            if (!PrivacyUtil.isPrivacyAccepted()) {
                module.onCoreInit(null);
            }
        }
    }

    int platformFlag = -1;
    String language = "CN";
    String location = "CN";

    long launchTime = -1;

    String appVersion = null;
    String systemVersion = null;

    String account = null;

    int userState = -1;

    boolean foreground = false;


    boolean hasToken = false;

    String loginToken = null;

    boolean guest = false;

    int faceIndex = -1;

    long lastUpdateTime = 0;


    public void init(Context ctx) {
        // Stays true only when no version was stored, which is a first install.
        boolean oldUserUpgradeFlag = true;
        mContext = ctx;
        prefs = mContext.getSharedPreferences("data",
                Context.MODE_MULTI_PROCESS);
        launchTime = System.currentTimeMillis();
        language = "zh";
        location = "CN";
        platformFlag = 0;
        SharedPreferences.Editor editor = prefs.edit();
        // appVersion is still null at this point, so this reads the previous launch's "vr". It
        // must run before appVersion is reassigned below.
        if (getAppVersion() == null
                || getAppVersion().equals(ScreenUtils.getVersion( ctx))) {
            appUpgraded = false;
        } else {
            appUpgraded = true;
        }
        // Sets is_old to "0" on a first install, "2" for the same version, and "1" after a version
        // change.
        if (getAppVersion() == null) {
            editor.putString("is_old", "0");
            editor.putLong("first_install_time", ScreenUtils.getFirstInstallTime());
            editor.putBoolean("should_display_h5", true);
            firstInstall = true;
        } else {
            if (getAppVersion() != null
                    && getAppVersion().equals(
                    ScreenUtils.getVersion(ctx))) {
                editor.putString("is_old", "2");
                oldUserUpgradeFlag = false;
            } else {
                if (getAppVersion() != null
                        && !getAppVersion().equals(
                        ScreenUtils.getVersion(ctx))) {
                    editor.putString("is_old", "1");
                    editor.putBoolean("clear_upgrade_tag", true);
                    // The editor has not been applied yet, so this still reads the version code
                    // stored by the previous launch.
                    editor.putInt("old_version_code", getOldVersionCode());
                }
                oldUserUpgradeFlag = false;
            }
        }
        // This is written after the read above so the next launch can see this launch's version
        // code.
        editor.putInt("current_version_code", ScreenUtils.getVersionCode(ctx));


        appVersion = ScreenUtils.getVersion( ctx);
        systemVersion = Build.VERSION.SDK;
        editor.putString("lan", language);
        editor.putInt("pf", platformFlag);
        editor.putString("vr", appVersion);
        editor.putString("loc", location);
        editor.putString("sysvr", systemVersion);
        // apply writes to disk asynchronously. The in-memory values are visible immediately.
        editor.apply();

        workerThread = new HandlerThread("worker_thread");
        workerThread.start();
        workHandler = new Handler(workerThread.getLooper());

        // The store must exist before getDefaultPrefs is used below.
        storageManager = new StorageManager(ctx, "common.db");
        sysConfigStorage = new SysConfigStorage(storageManager);
        accountDb = new AccountDb(storageManager);
        preferenceStore = new PreferenceStore(storageManager);

        // Only on a first install, and only if key 37 is still empty.
        if (oldUserUpgradeFlag && CommonUtil.isEmpty(getDefaultPrefs().getString(37))) {
            getDefaultPrefs().setString(37, ScreenUtils.getVersion(ctx));
        }

        innerNotifyHelper = new InnerNotifyHelper();
        bigObjectCache = new BigObjectCache();
        eventBus = new EventBus();
        sceneResender = new SceneResender();

        // Works only because initialize assigned the instance before calling init.
        resDb = new ResDb(AppContainer.getInstance().getContext(), "db_res");
        resDbManager = new ResDbManager(resDb);
        resGroupDb = new ResGroupDb(resDb);
        upgradeDb = new UpgradeDb(resDb);

        effectResDb = new EffectResDb(AppContainer.getInstance().getContext(), "effect_res_db");
        // The effect stores all share one database, each through its own adapter.
        effectResStore = new EffectResStore(new EffectDbAdapter(effectResDb));
        effectCacheDb = new EffectCacheDb(new EffectDbAdapter(effectResDb));
        effectDownloadDb = new EffectDownloadDb(new EffectDbAdapter(effectResDb));
        effectCacheStore = new EffectCacheStore(new EffectDbAdapter(effectResDb));
        effectSetDb = new EffectSetDb(new EffectDbAdapter(effectResDb));
        effectStatusDb = new EffectStatusDb(new EffectDbAdapter(effectResDb));

        audioResDb = new AudioResDb(AppContainer.getInstance().getContext(), "audio_db_res");
        audioResStore = new AudioResStore(audioResDb);

        filterResDb = new FilterResDb(AppContainer.getInstance().getContext(), "filter_db_res");
        filterResStore = new FilterResStore(filterResDb);

        deviceInfo = new DeviceInfo();

        CompatibilityHelper.init();

        // This cast requires the application context to be an Application.
        registerLifecycle();

        // Runs only after a version change.
        if (appUpgraded) {
            getDefaultPrefs().setLong(3, 0L);
        }
    }

    public void initPhotoAlbum() {
        photoAlbumManager = new PhotoAlbumManager();
        photoAlbumDb = new PhotoAlbumDb(AppContainer.getInstance().getContext(), "db_photo_album");
        photoAlbumStore = new PhotoAlbumStore(photoAlbumDb);
    }

    public HandlerThread getWorkerThread() {
        return workerThread;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    /**
     * An empty stored account falls back to a fixed name. If that account has no record, a fixed
     * guest account is saved and used.
     */
    public void loadLastLoginInfo() {
        account = prefs.getString("account", "");
        if (CommonUtil.isEmpty(account)) {
            account = "faceu_evil";
        }

        UserAccount userInfo = PrivacyUtil.queryAccount(account);
        if (userInfo == null) {
            userInfo = new UserAccount();
            userInfo.setUid("" + 7107106);
            userInfo.setAlias("gust");
            userInfo.setPhone("15555556666");
            userInfo.setSex(0);
            userInfo.setCountryCode("" + 86);
            userInfo.setStatus(0);
            userInfo.setToken("");
            userInfo.setNickname("guest");
            userInfo.setLoginTime(System.currentTimeMillis() / 1000);

            PrivacyUtil.saveAccount(userInfo);
            Logger.v("FuCore", "setAccInfo, uid: %s, account:%s", 7107106, account);
            PrivacyUtil.setPrivacyFlag(true);
        }
        loginInfo = new AccountStorage();
        loginInfo.login(userInfo.getUid(), userInfo.getAlias(), userInfo.getPhone(),
                userInfo.getSex(), userInfo.getToken(), userInfo.getNickname(), userInfo.getAvatarUrl(),
                userInfo.getEmail(), userInfo.getRegion(), userInfo.isVerified(), userInfo.getAccountType(),
                userInfo.getSource());

        Logger.i("FuCore", "loadLastLoginInfo, account:%s, nickname:%s", account, userInfo.getNickname());

        // Modules are notified here only while privacy is not accepted.
        if (!PrivacyUtil.isPrivacyAccepted()) {
            notifyModulesInit(null);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * loginInfo must already be set by loadLastLoginInfo, or reading its prefs fails. A stored 1
     * under 20100 forces the high-end flag.
     */
    void notifyModulesInit(CoreInitArgs args) {
        boolean carrierDefinedHighEnd = false;
        int lowTag = AppContainer.getInstance().getLoginInfo().getPrefs().getInt(20100, 0);
        if (lowTag == 1) {
            carrierDefinedHighEnd = true;
        }

        highEndPhone = ScreenUtils.isHighEnd(AppContainer.getInstance().getContext()) || carrierDefinedHighEnd;
        Logger.i("FuCore", "isHighEndPhone: %b", highEndPhone);

        // The flag is cleared before any module runs its init.
        PrivacyUtil.setPrivacyFlag(false);
        for (CoreModule module : modules.values()) {
            module.onCoreInit(args);
        }
    }

    public void notifyModulesPause() {
        for (CoreModule module : modules.values()) {
            module.onCorePause();
        }
    }

    public String getAccount() {
        if (account == null) {
            account = prefs.getString("account", null);
        }
        return account;
    }


    public String getSystemVersion() {
        if (systemVersion == null) {
            systemVersion = prefs.getString("sysvr", null);
        }
        return systemVersion;
    }


    public String getAppVersion() {
        if (appVersion == null) {
            appVersion = prefs.getString("vr", null);
        }
        return appVersion;
    }


    public String getLanguage() {
        if (language == null) {
            language = prefs.getString("lan", "zh");
        }
        return language;
    }


    public String getLocation() {
        if (location == null) {
            location = prefs.getString("loc", "CN");
        }
        return location;
    }


    public int getPlatformFlag() {
        // -1 means not loaded yet. It is also returned when "pf" is missing.
        if (platformFlag == -1) {
            platformFlag = prefs.getInt("pf", -1);
        }
        return platformFlag;
    }


    /**
     * When the stored state is 0, this returns false but persists 1. From then on it returns true,
     * including later in this same process, because the stored value is reloaded only while the
     * field is -1.
     */
    public boolean isNewUser() {
        if (userState == -1) {
            userState = prefs.getInt("user_state", 0);
        }
        if (userState == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("user_state", 1);
            // commit is synchronous, so the flag is on disk before the method returns.
            editor.commit();
        }
        Logger.d("FuCore", "is new user: " + userState);
        return userState == 1;
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    public boolean isAppUpgraded() {
        return appUpgraded;
    }

    public boolean isFirstLaunch() {
        return firstInstall;
    }

    public boolean isEffectEnabled() {
        return FeatureSwitch.isFeatureEnabled();
    }

    public AccountStorage getLoginInfo() {
        return loginInfo;
    }

    public AccountStorage getUserInfo() {
        return loginInfo;
    }

    public AccountStorage getUserStorage() {
        return loginInfo;
    }

    public AccountStorage getAccountStorage() {
        return loginInfo;
    }

    public AccountStorage getStorage() {
        return loginInfo;
    }

    public boolean hasLoginInfo() {
        return loginInfo != null;
    }

    public boolean hasConfig() {
        return loginInfo != null;
    }

    public AccountStorage getConfigManager() {
        return loginInfo;
    }

    public AccountDb getAccountDb() {
        return accountDb;
    }

    public StorageManager getDbHelper() {
        return storageManager;
    }

    /**
     * 获取本地配置信息
     */
    public ConfigStorageBase getDefaultPrefs() {
        return getKeyValueStore();
    }

    public PreferenceStore getKeyValueStore() {
        return preferenceStore;
    }

    public PreferenceStore getPreferences() {
        return preferenceStore;
    }

    public PreferenceStore getAppConfig() {
        return preferenceStore;
    }

    public PreferenceStore getSettings() {
        return preferenceStore;
    }

    public PreferenceStore getGlobalConfig() {
        return preferenceStore;
    }

    public PreferenceStore getConfigStorage() {
        return preferenceStore;
    }

    public SysConfigStorage getSystemConfig() {
        return sysConfigStorage;
    }

    /**
     * 获取资源db
     */
    public ResDbManager getResDbManager() {
        return resDbManager;
    }

    public ResDbManager getResourceStorage() {
        return resDbManager;
    }

    public DownloadStore getDownloadStorage() {
        return new DownloadStore(resDb);
    }

    /**
     * 获取资源组db
     */
    public ResGroupDb getResGroupDb() {
        return resGroupDb;
    }

    public EffectResStore getEffectResDb() {
        return effectResStore;
    }

    public EffectCacheDb getEffectCacheDb() {
        return effectCacheDb;
    }

    public EffectDownloadDb getEffectDownloadDb() {
        return effectDownloadDb;
    }

    public EffectStatusDb getEffectStatusDb() {
        return effectStatusDb;
    }

    public EffectSetDb getEffectSetDb() {
        return effectSetDb;
    }

    /**
     * The effect store of the camera's effects: the resource store (effect_res).
     */
    public com.lemon.faceu.common.storage.EffectStorage getEffectStorage() {
        return effectResStore;
    }

    /**
     * 获取音乐资源db
     */
    public AudioResStore getAudioResDb() {
        return audioResStore;
    }

    /**
     * 获取图集资源DB
     */
    public PhotoAlbumStore getPhotoAlbumDb() {
        // Created lazily if initPhotoAlbum was never called. This is not synchronized.
        if (photoAlbumStore == null) {
            photoAlbumDb = new PhotoAlbumDb(AppContainer.getInstance().getContext(), "db_photo_album");
            photoAlbumStore = new PhotoAlbumStore(photoAlbumDb);
        }
        return photoAlbumStore;
    }

    public UpgradeDb getUpgradeDb() {
        return upgradeDb;
    }

    public SceneDispatcher getSceneDispatcher() {
        if (sceneDispatcher == null) {
            sceneDispatcher = new SceneDispatcher();
        }
        return sceneDispatcher;
    }

    public boolean isCameraAvailable() {
        return android.hardware.Camera.getNumberOfCameras() > 0;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean needUpgradeCheck() {
        return UpgradeManager.shouldCheckUpgrade();
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public String getLoginToken() {
        // Returns null whenever hasToken is false, whatever loginToken holds.
        return !hasLoginToken() ? null : loginToken;
    }

    public boolean hasLoginToken() {
        return hasToken;
    }

    public boolean isGuest() {
        return guest;
    }

    public PhotoAlbumManager getPhotoAlbumManager() {
        if (photoAlbumManager == null) {
            photoAlbumManager = new PhotoAlbumManager();
        }
        return photoAlbumManager;
    }

    public InnerNotifyHelper getInnerNotifyHelper() {
        return innerNotifyHelper;
    }

    /**
     * Every bitmap cache method locks this container, so all bitmap access is serialized.
     */
    public synchronized BitmapCache<Bitmap> getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache<>();
        }
        return bitmapCache;
    }

    public synchronized Bitmap getBitmap(String imgPath, FileSource fileSource, ImageSpecs.ImageSpec imageSpec) {
        return getCachedBitmap(cacheKey(imgPath, fileSource, imageSpec));
    }

    public synchronized Bitmap getCachedBitmap(String key) {
        return getBitmapCache().get(key);
    }

    public synchronized void putBitmap(String imgPath, FileSource fileSource, ImageSpecs.ImageSpec imageSpec, Bitmap bitmap) {
        putCachedBitmap(cacheKey(imgPath, fileSource, imageSpec), bitmap);
    }

    synchronized void putCachedBitmap(String key, Bitmap bitmap) {
        getBitmapCache().put(key, bitmap);
    }

    /**
     * Null parts add nothing, and there is no separator. For example, "a.jpg" with source key "k"
     * and spec key "s" gives "a.jpgks".
     */
    static String cacheKey(String imgPath, FileSource fileSource, ImageSpecs.ImageSpec imageSpec) {
        return imgPath
                + (fileSource == null ? "" : fileSource.getKey())
                + (imageSpec == null ? "" : imageSpec.getSpecKey());
    }

    public BigObjectCache getBigObjectCache() {
        return bigObjectCache;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setFaceIndex(int index) {
        faceIndex = index;
    }

    public SceneResender getSceneResender() {
        return sceneResender;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getLoginType() {
        return prefs.getInt("detailing_login_type", 0);
    }

    public String getOldFlag() {
        // With no stored flag this reports "1".
        return prefs.getString("is_old", "1");
    }

    public boolean isOldUserZero() {
        // A missing flag counts as "0" here, but it counts as "1" in isOldUserOne. Both return
        // true before anything is stored.
        return "0".equals(prefs.getString("is_old", "0"));
    }

    public boolean isOldUserOne() {
        return "1".equals(prefs.getString("is_old", "1"));
    }

    public boolean shouldDisplayH5() {
        return prefs.getBoolean("should_display_h5", false);
    }

    public boolean setShouldDisplayH5(boolean flag) {
        return prefs.edit().putBoolean("should_display_h5", flag).commit();
    }

    public int getOldVersionCode() {
        // Falls back to the installed version code when nothing is stored.
        return prefs.getInt("current_version_code", ScreenUtils.getVersionCode(mContext));
    }

    public boolean hasClearUpgradeTag() {
        return prefs.getBoolean("clear_upgrade_tag", false);
    }

    public SharedPreferences getSharedPrefs() {
        return prefs;
    }

    /**
     * 注册生命周期
     */
    private void registerLifecycle() {
        ForegroundTracker.getInstance().register((Application) mContext.getApplicationContext());
    }

    public void setDeepLinkTag(String tag) {
        deepLinkTag = tag;
    }

    public String getDeepLinkTag() {
        // Never returns null. An unset tag reads as "".
        return deepLinkTag == null ? "" : deepLinkTag;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        getKeyValueStore().setString("tt_tdid", deviceId);
    }

    /**
     * A null or empty cached id rereads the store. This returns "" when no id was ever set.
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            this.deviceId = getKeyValueStore().getString("tt_tdid", "");
            return deviceId;
        }
    }

    public void setInstallId(String installId) {
        this.installId = installId;

        getKeyValueStore().setString("tt_iid", installId);
    }

    /**
     * A null or empty cached id rereads the store. This returns "" when no id was ever set.
     */
    public String getInstallId() {
        if (!TextUtils.isEmpty(installId)) {
            return installId;
        } else {
            this.installId = getKeyValueStore().getString("tt_iid", "");
            return installId;
        }
    }

    public boolean isLoggedInFlag() {
        return loggedInFlag;
    }

    public EffectResDb getCommonResDb() {
        return effectResDb;
    }

}
