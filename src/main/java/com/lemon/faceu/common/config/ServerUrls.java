package com.lemon.faceu.common.config;

import android.text.TextUtils;
import android.util.Log;

import com.lemon.faceu.common.cache.PrefUtils;

/**
 * Every endpoint URL is built once, when the class loads. The host override in preferences is read
 * only at that point, so a changed override takes effect only in a new process.
 */
public class ServerUrls {
    public static String imHost = "im-api2.app.example";
    public static String apiPrefix = "api2.app.example/api/v1/";
    public static String devApiPrefix = "api2.app.example/api/v1/";
    public static String statPrefix = "stat.app.example/app/v3/";
    public static String statTestPrefix = "statest.app.example/app/v3/";
    public static String statPrefixSelected = statPrefix;
    public static String scheme = "https://";

    public static final String uploadChatPicUrl;
    public static final String singleChatPicUrl;
    public static final String fbSingleChatUrl;
    public static final String chatScreenshotUrl;
    public static final String myFriendUrl;
    public static final String setUserInfoUrl;
    public static final String updateFaceIdUrl;
    public static final String androidConfigUrl;
    public static final String checkConfigUrl;
    public static final String globalConfigUrl;
    public static final String selfDefUploadUrl;
    public static final String wordChatSingleUrl;
    public static final String onlineIndexUrl;
    public static final String changeStickerUrl;
    public static final String uploadVideoUrl;
    public static final String videoChatSingleUrl;
    public static final String musicUrl;
    public static final String musicV2Url;
    public static final String watermarkUrl;
    public static final String guestUploadTokenUrl;
    public static final String uploadFigureUrl;
    public static final String beautyFilterUrl;
    public static final String userAppListUrl;//上传app列表URL
    public static final String complaintUrl; // 投诉URL（举报URL）

    static {
        // A null or empty override keeps the built-in prefixes. Any other value is a host, with
        // port and scheme if given (e.g. http://127.0.0.1:8080 for the local server); it also
        // serves as the test stat host.
        String currIps = PrefUtils.getString("beauty_pref_key_ip_list");

        if (null != currIps && currIps.length() != 0) {
            if (currIps.contains("://")) {
                scheme = currIps.substring(0, currIps.indexOf("://") + 3);
                currIps = currIps.substring(scheme.length());
            }
            apiPrefix = String.format("%s/api/v1/", currIps);
            statTestPrefix = String.format("%s/app/v3/", currIps);
            // Only hosts containing "dev" or "newtest" also move the IM host and devApiPrefix. Any
            // other override leaves beautyFilterUrl on the default host.
            if (currIps.contains("dev") || currIps.contains("newtest")) {
                imHost = "im-dev4.app.example";
                if (currIps.contains("newtest")) {
                    devApiPrefix = String.format("%s/api/v1/", currIps);
                } else {
                    devApiPrefix = String.format("%s/api/v1/", currIps);
                }

            }
        }

        Log.i("BasicData", "prefix: " + apiPrefix);

        // Stats go to the production host only when apiPrefix equals the built-in text exactly.
        // Any override, even one naming the same host, selects the test stat host.
        if (TextUtils.equals("api2.app.example/api/v1/", apiPrefix)) {
            statPrefixSelected = statPrefix;
        } else {
            statPrefixSelected = statTestPrefix;
        }

        uploadChatPicUrl = scheme + apiPrefix + "uploadchatpic.php";
        singleChatPicUrl = scheme + apiPrefix + "picchatsinglev2.php";
        fbSingleChatUrl = scheme + apiPrefix + "fbsinglechat.php";
        chatScreenshotUrl = scheme + apiPrefix + "chatscreenshot.php";
        myFriendUrl = scheme + apiPrefix + "myfriend.php";
        setUserInfoUrl = scheme + apiPrefix + "setuserinfov2.php";
        updateFaceIdUrl = scheme + apiPrefix + "updatefaceid.php";
        androidConfigUrl = scheme + apiPrefix + "androidconfig";
        checkConfigUrl = scheme + apiPrefix + "checkconfig.php";
        globalConfigUrl = scheme + apiPrefix + "globalconfig";
        selfDefUploadUrl = scheme + apiPrefix + "selfdefupload.php";
        wordChatSingleUrl = scheme + apiPrefix + "wordchatsingle.php";
        onlineIndexUrl = scheme + apiPrefix + "onlineindex.php";
        changeStickerUrl = scheme + apiPrefix + "getchangesticker.php";
        uploadVideoUrl = scheme + apiPrefix + "uploadvideo.php";
        videoChatSingleUrl = scheme + apiPrefix + "videochatsingle.php";
        musicUrl = scheme + apiPrefix + "music.php";
        musicV2Url = scheme + apiPrefix + "musicv2.php";
        watermarkUrl = scheme + apiPrefix + "watermark.php";
        guestUploadTokenUrl = scheme + apiPrefix + "guest/uploadtoken";
        uploadFigureUrl = scheme + apiPrefix + "uploadfigure.php";
        // This is the only URL built on devApiPrefix.
        beautyFilterUrl = scheme + devApiPrefix + "beautyfilter";

        // This is the only URL built on the stat prefix chosen above.
        userAppListUrl = scheme + statPrefixSelected + "user_app_list"; //用户app列表上传的url
        complaintUrl = scheme + apiPrefix + "complaint/inform";
    }
}
