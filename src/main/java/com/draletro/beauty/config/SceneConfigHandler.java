/*
 * Builds a global-config request for the sections selected by a bit mask, sends it through the
 * app's scene dispatcher with itself as the listener, and applies the reply. requestSceneConfig
 * stores the mask in mType, and onSuccess reads the same mType to decide which sections of
 * config_map to parse, so the two share that field. The appcfg section is copied into app and
 * system config, the shootingrec section updates stored sticker recommendations, and the upgrade
 * section goes either to the optional callback or to UpgradeManager. Failures are reported through
 * onFailed and notifyFailure, and app config is flushed at the end of a full pass.
 */
package com.draletro.beauty.config;

import android.text.TextUtils;

import com.lemon.faceu.common.config.ServerUrls;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.AppConfigEvent;
import com.lemon.faceu.common.scene.Scene;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.draletro.beauty.advertisement.recommend.RecommendConfigManager;
import com.draletro.beauty.advertisement.recommend.RecommendItem;
import com.draletro.beauty.upgrade.UpgradeChecker;
import com.draletro.beauty.webjs.NewUserSurveyManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SceneConfigHandler implements Scene.SceneListener {
    /**
     * Section mask: bit 2 selects appcfg, bit 4 selects shootingrec parsing, and either bit of 768
     * (256 or 512) selects upgrade.
     */
    int mType = 0;
    /**
     * When set, upgrade results and failures are reported here; when null, upgrade info goes to
     * UpgradeManager instead.
     */
    private UpgradeChecker.Callback callback;

    /**
     * Example: iT = 2 | 256 = 258 adds both an appcfg and an upgrade entry to cts.
     */
    public void requestSceneConfig(int iT) {
        // The mask is kept so that onSuccess parses only the sections this request asked for;
        // a second request before the reply arrives overwrites it.
        mType = iT;
        JSONObject jsonObj = new JSONObject();
        JSONObject item;
        try {
            // Each entry names a section by ct and sends version 0 in cv.
            JSONArray cts = new JSONArray();
            if ((mType & 2) != 0) {
                item = new JSONObject();
                item.put("ct", "appcfg");
                item.put("cv", 0);
                cts.put(item);
            }
            if ((mType & 768) != 0) {
                item = new JSONObject();
                item.put("ct", "upgrade");
                item.put("cv", 0);
                cts.put(item);
            }
            jsonObj.put("cts", cts);
            String uId;
            String token;
            // With no login info the request still goes out with empty uid and token; empty values
            // from login info are also sent as empty strings.
            if (AppContainer.getInstance().getLoginInfo() == null) {
                jsonObj.put("uid", "");
                jsonObj.put("token", "");
            }else{
                uId = AppContainer.getInstance().getLoginInfo().getUid();
                token = AppContainer.getInstance().getLoginInfo().getToken();
                jsonObj.put("uid", TextUtils.isEmpty(uId) ? "" : uId);
                jsonObj.put("token", TextUtils.isEmpty(token) ? "" : token);
            }
        } catch (JSONException jsonExp) {
            // On a JSON error the request is still enqueued with whatever fields were put before
            // the exception.
            Logger.e("HttpSceneGlobalconfig", "gen datas error %s", jsonExp.toString());
        }
        // The dispatcher calls back onSuccess or onFailed on this object.
        AppContainer.getInstance().getSceneDispatcher().enqueue(new Scene(ServerUrls.globalConfigUrl, jsonObj, null), this);
    }

    @Override
    public void onSuccess(Scene rtd, JSONObject rspObj) {
        // Any missing required object fails the whole reply: onFailed reports false to the
        // callback, and notifyFailure then reports false a second time.
        JSONObject dataObj = rspObj.optJSONObject("data");
        if (dataObj == null) {
            Logger.e("HttpSceneGlobalconfig", "can't get data obj");
            onFailed(rtd, rspObj);
            notifyFailure();
            return;
        }
        Logger.d("HttpSceneGlobalconfig",dataObj.toString());
        // ret is only logged; it does not decide success.
        String ret = dataObj.optString("ret", "");
        Logger.i("HttpSceneGlobalconfig", "scene ret %s", ret);
        JSONObject configMap = dataObj.optJSONObject("config_map");
        if (configMap == null) {
            Logger.e("HttpSceneGlobalconfig", "can't get config_map");
            onFailed(rtd, rspObj);
            notifyFailure();
            return;
        }
        JSONObject appCfg;
        JSONObject stickerRecommendCfg;
        // Each value below falls back to a default when its key is absent: optString without a
        // default gives an empty string, and optInt gives the stated fallback.
        if((mType & 2) != 0){
            appCfg = configMap.optJSONObject("appcfg");
            if (appCfg == null) {
                Logger.e("HttpSceneGlobalconfig", "can't get appCfg");
                onFailed(rtd, rspObj);
                notifyFailure();
                return;
            }
            JSONObject cdObj = appCfg.optJSONObject("cd");
            if (cdObj == null) {
                Logger.e("HttpSceneGlobalconfig", "can't get appCfg cd");
                onFailed(rtd, rspObj);
                notifyFailure();
                return;
            }

            String feedbackUrl = cdObj.optString("feedback_url");
            AppContainer.getInstance().getAppConfig().setString(21011, feedbackUrl);

            int isHqTakePictureClose = cdObj.optInt("hq_takepicture_close_after_132", 0);
            AppContainer.getInstance().getSystemConfig().setInt("sys.hqtakepicture.close", isHqTakePictureClose);

            int isLocalH5Close = cdObj.optInt("local_h5_close", 0);
            AppContainer.getInstance().getSystemConfig().setInt("sys.local.h5.close", isLocalH5Close);

            int userAppList = cdObj.optInt("userAppList", 0);
            AppContainer.getInstance().getAppConfig().setInt(20160, userAppList);

            int isWallpaperClose = cdObj.optInt("wallpaper_flag_after_3_0_0", 1);
            AppContainer.getInstance().getAppConfig().setInt(10006, isWallpaperClose);


            String supportURL = cdObj.optString("share_url");
            AppContainer.getInstance().getAppConfig().setString(20203, supportURL);

            String duogeLink = cdObj.optString("duoge_link", "");
            AppContainer.getInstance().getAppConfig().setString(10001, duogeLink);


            String newyearLink = cdObj.optString("newyear_link", "");
            AppContainer.getInstance().getAppConfig().setString(10002, newyearLink);


            String hidenOneMoreShare = cdObj.optString("share_url", "");
            AppContainer.getInstance().getAppConfig().setString(10014, hidenOneMoreShare);


            int showUseX5WebView = cdObj.optInt("x5webview_close_after_3_0_5", 0);
            AppContainer.getInstance().getAppConfig().setInt(10011, showUseX5WebView);

            String surveyImageUrl = cdObj.optString("new_user_survey_image_url", "");
            String surveyWebUrl = cdObj.optString("new_user_survey_link_url", "");

            NewUserSurveyManager.getInstance().setSurveyUrls(surveyImageUrl, surveyWebUrl);
            NewUserSurveyManager.getInstance().checkSurvey();

            // The hot_* strings default to null, so a missing key stores null rather than an empty
            // string.
            int isHostFlag = cdObj.optInt("hot_flag", 0);
            String hotUrl = cdObj.optString("hot_pic", null);
            String downUrl =cdObj.optString("hot_html", null);
            String md5 = cdObj.optString("hot_md5", null);
            String user_Code = cdObj.optString("hot_url", null);
            AppContainer.getInstance().getAppConfig().setInt(191, isHostFlag);
            AppContainer.getInstance().getAppConfig().setString(20192,hotUrl);
            AppContainer.getInstance().getAppConfig().setString(20193,downUrl);
            AppContainer.getInstance().getAppConfig().setString(20194,md5);
            AppContainer.getInstance().getAppConfig().setString(20195,user_Code);

            int hideNavigation = cdObj.optInt("hide_navigation", 0);
            
            String androidBeautyFlag = cdObj.optString("android_beauty_flag", "false");

            // Only the exact string "true" gives 1; "TRUE", "1" or a missing key all give 0.
            Boolean isFlag = androidBeautyFlag.equals("true");
            AppContainer.getInstance().getSystemConfig().setInt("sys_is_high_model", isFlag ? 1 : 0);
            // userAppList is also copied into the logged-in user's config under the same key
            // 20160, when such a user exists.
            if(AppContainer.getInstance().getLoginInfo() != null && AppContainer.getInstance().getLoginInfo().getUserConfig() != null){
                AppContainer.getInstance().getLoginInfo().getUserConfig().setInt(20160, userAppList);
            }

            // 渲染优化开关
            int closeCoffee = cdObj.optInt("closeCoffee", 0);
            int useFilterOpt = cdObj.optInt("useFilterOpt", 1);
            int setRecordSizeStrategy = cdObj.optInt("setRecordSizeStrategy", 0);
            int rgbaScaleType = cdObj.optInt("rgbaScaleType", 0);
            int callFinishForReadPixels = cdObj.optInt("callFinishForReadPixels", 0);

            // Render flags and hideNavigation are stored together, then AppConfigEvent is posted
            // so listeners can reread app config.
            if(AppContainer.getInstance().getAppConfig() != null){
                AppContainer.getInstance().getAppConfig().setInt(47, closeCoffee);
                AppContainer.getInstance().getAppConfig().setInt(49, useFilterOpt);
                AppContainer.getInstance().getAppConfig().setInt(51, setRecordSizeStrategy);
                AppContainer.getInstance().getAppConfig().setInt(66, hideNavigation);
                AppContainer.getInstance().getAppConfig().setInt(10004, rgbaScaleType);
                AppContainer.getInstance().getAppConfig().setInt(10005, callFinishForReadPixels);
                EventBus.getInstance().post(new AppConfigEvent());
            }

        }

        // Runs only when mType has bit 4; a missing shootingrec object fails the reply like the
        // checks above.
        if ((mType & 4) != 0) {
            stickerRecommendCfg = configMap.optJSONObject("shootingrec");
            if (stickerRecommendCfg == null) {
                Logger.e("HttpSceneGlobalconfig", "onSceneSuccess: can not get sticker recommend page config");
                onFailed(rtd, rspObj);
                notifyFailure();
                return;
            }
            boolean isUpdate = false;
            int newConfigVersion = stickerRecommendCfg.optInt("cv", 0);
            int localConfigVersion = RecommendConfigManager.getConfigVersion();
            List<RecommendItem> localConfig = RecommendConfigManager.getLocalItems();
            // Stored items are replaced when none exist yet or the server cv is newer; an equal or
            // older cv keeps them. Example: with local version 3, a server cv of 5 saves, while a
            // cv of 3 does not.
            if (localConfig.isEmpty() || newConfigVersion > localConfigVersion) {
                RecommendConfigManager.saveConfig(newConfigVersion, stickerRecommendCfg.toString());
                List<RecommendItem> stickerRecommendDatas = RecommendConfigManager.parseItems(stickerRecommendCfg);
                // Shown records are kept when any new item shares a non-empty id with an old item
                // that was already shown; otherwise they are cleared. Example: old {a shown, b}
                // and new {a, c} keep them; new {c, d} clears them. The break leaves only the
                // inner loop, but isUpdate stays true.
                for (RecommendItem newData : stickerRecommendDatas) {
                    for (RecommendItem oldData : localConfig) {
                        if (!CommonUtil.isEmpty(oldData.getId()) && oldData.getId().equals( newData.getId()) && RecommendConfigManager.isShown(oldData)) {
                            isUpdate = true;
                            break;
                        }
                    }
                }
                if (!isUpdate) {
                    RecommendConfigManager.clearShownRecords();
                }
            }
            // refresh runs whether or not the stored config changed.
            RecommendConfigManager.refresh();
        }
        if ((mType & 768) != 0) {
            JSONObject upgradeCfg = configMap.optJSONObject("upgrade");
            // Unlike the earlier checks, upgrade failures do not return, so the flush below still
            // runs.
            if (upgradeCfg == null) {
                Logger.e("HttpSceneGlobalconfig", "can't get upgrade");
                onFailed(rtd, rspObj);
                notifyFailure();
            } else {
                Logger.d("HttpSceneGlobalconfig", "upgrade:" + upgradeCfg.toString());
                JSONObject cdObj = upgradeCfg.optJSONObject("cd");
                // A cd object whose content string is empty or absent counts as a failure.
                if (cdObj == null || TextUtils.isEmpty(cdObj.optString("content"))) {
                    Logger.e("HttpSceneGlobalconfig", "can't get appCfg cd");
                    onFailed(rtd, rspObj);
                    notifyFailure();
                } else if(callback == null){
                    UpgradeManager.handleUpgradeInfo(cdObj);
                }else{
                    callback.onResult(true, cdObj);
                }
            }
        }

        // Persists the app config values set above; the early returns before this point skip it.
        AppContainer.getInstance().getAppConfig().flush();
    }

    /**
     * Sends a plain false result to the callback, if one is set.
     */
    private void notifyFailure() {
        if (callback != null) {
            callback.onResult(false, null);
        }
    }

    /**
     * Also called directly from onSuccess on a bad reply. The survey check runs here too,
     * because in those cases the appcfg branch, which normally calls it, never reaches it.
     */
    @Override
    public void onFailed(Scene rtd, JSONObject rspObj) {
        Logger.e("HttpSceneGlobalconfig", "onSceneFailed");
        if (callback != null) {
            callback.onResult(false, null);
        }
        NewUserSurveyManager.getInstance().checkSurvey();
    }

    /**
     * The callback stays set for later requests until it is replaced; passing null routes upgrade
     * info back to UpgradeManager.
     */
    public void setCallback(UpgradeChecker.Callback callback) {
        this.callback = callback;
    }
}
