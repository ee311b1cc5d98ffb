/*
 * Reads share options from a deeplink Uri's query parameters and turns them into share events
 * posted on the EventBus. The constructor fills ShareParams. share then checks the network and the
 * target app, picks a numeric channel from the platform string and, for picture shares, derives a
 * local file path. Both the channel and the path are stored in static fields that dispatchShare
 * and createThumbnail read. Installed-app state is also static and probed once per process, and
 * the follow action ends early without sharing.
 */
package com.draletro.beauty.deeplink;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lemon.faceu.common.cache.BitmapUtils;
import com.lemon.app.util.NetworkUtil;
import com.lemon.faceu.common.cache.PackageUtils;
import com.lemon.faceu.common.event.PayAttentionToWeiboEvent;
import com.lemon.faceu.common.event.ShareLinkToWeiboEvent;
import com.lemon.faceu.common.event.SharePicToQQEvent;
import com.lemon.faceu.common.event.SharePicToWeiboEvent;
import com.lemon.faceu.common.event.SharePicToWeixinEvent;
import com.lemon.faceu.common.event.ShareToCircleEvent;
import com.lemon.faceu.common.event.ShareToQQEvent;
import com.lemon.faceu.common.event.ShareToWeiXinEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.draletro.beauty.activity.WebViewActivity;
import com.moru.cdfe.R;

public class ShareHelper {
    /**
     * Set by checkInstalledApps and shared by every instance, so apps installed or removed later
     * are not seen while the process lives.
     */
    private static boolean qqInstalled;
    private static boolean weiboInstalled;
    private static boolean wechatInstalled;
    private static boolean checkedInstalled = false;
    ShareParams params;

    public ShareHelper(Uri uri) {
        parseParams(uri);
    }

    private void parseParams(Uri uri) {
        // A fresh ShareParams is always assigned, so share never meets a null params. For a null
        // Uri every string stays null and shareType stays 0.
        params = new ShareParams();
        if (null == uri) {
            return;
        }
        params.platform = uri.getQueryParameter("platform");
        params.shareUrl = uri.getQueryParameter("share_url");
        params.shareContent = uri.getQueryParameter("share_content");
        try {
            // Integer.parseInt also throws NumberFormatException for a null argument, so a missing
            // share_type keeps shareType at 0, which is the picture share path.
            params.shareType = Integer.parseInt(uri.getQueryParameter("share_type"));
        } catch (NumberFormatException e) {
            // missing or non-numeric share_type: keep the default value
        }
        params.shareTitle = uri.getQueryParameter("share_title");
        params.shareSubtitle = uri.getQueryParameter("share_subtitle");
    }

    public boolean share(Activity activity) {
        // Must run before any ensure or check helper, because those only read the cached flags.
        checkInstalledApps(activity);
        // The network is checked before the platform, so even the follow action stops here with
        // the network tip when offline.
        if (!NetworkUtil.instance.isConnected()) {
            showToast(activity, activity.getString(R.string.str_net_error_tips));
            return false;
        }

        // The follow action returns true in both branches and never reaches dispatchShare. Without
        // the app it opens a web page, and with it a follow event is posted.
        if ("attention.weibo".equals(params.platform)) {
            if(!checkWeiboInstalled(activity, false)) {
                openWeiboPage(activity);
                return true;
            }
            else {
                attentionWeibo(activity);
                return true;
            }
        } else if ("qq".equals(params.platform)) {
            // Each ensure helper shows its own not-found tip and returns false. Channels set
            // below: 0 for "wechat", 1 for "circle", 2 for "qq", 3 for "qzone" and 4 for "weibo",
            // and dispatchShare switches on them.
            if(!ensureQqInstalled(activity)) {
                return false;
            }
            shareChannel = 2;
        } else if ("qzone".equals(params.platform)) {
            if(!ensureQqInstalled(activity)) {
                return false;
            }
            shareChannel = 3;
        } else if ("wechat".equals(params.platform)) {
            if(!ensureWechatInstalled(activity)) {
                return false;
            }
            shareChannel = 0;
        } else if ("circle".equals(params.platform)) {
            if(!ensureWechatInstalled(activity)) {
                return false;
            }
            shareChannel = 1;
        } else if ("weibo".equals(params.platform)) {
            if(!ensureWeiboInstalled(activity)) {
                return false;
            }
            shareChannel = 4;
        }

        if (params.shareType == 0) {
            if (CommonUtil.isNullOrEmpty(params.shareUrl)) {
                Toast.makeText(activity, "数据异常", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!params.shareUrl.startsWith("http://") && params.shareUrl.startsWith("file://")) {
                String uriTemp = params.shareUrl;
                localImagePath = uriTemp.substring("file://".length());
            }
        }

        // Also reached for share types other than 0 and 2; dispatchShare posts nothing for those,
        // yet share still returns true.
        dispatchShare(activity, params);

        return true;
    }

    private void attentionWeibo(Activity activity) {
        PayAttentionToWeiboEvent event = new PayAttentionToWeiboEvent();
        event.activity = activity;
        EventBus.getInstance().post(event);
    }

    private void dispatchShare(Activity activity, ShareParams params) {
        // Picture events all carry localImagePath. Channels 0 and 1 share one event class, told
        // apart by type 0 or 1, and also build a thumbnail from the file. Channels 2 and 3
        // likewise share one class with type 0 or 1.
        if (params.shareType == 0) {
            switch (shareChannel) {
                case 0:
                    SharePicToWeixinEvent event1 = new SharePicToWeixinEvent();
                    event1.activity = activity;
                    event1.picPath = localImagePath;
                    event1.bitmap = createThumbnail();
                    event1.type = 0;
                    EventBus.getInstance().post(event1);
                    break;
                case 1:
                    SharePicToWeixinEvent event2 = new SharePicToWeixinEvent();
                    event2.activity = activity;
                    event2.picPath = localImagePath;
                    event2.bitmap = createThumbnail();
                    event2.type = 1;
                    EventBus.getInstance().post(event2);
                    break;
                case 2:
                    SharePicToQQEvent event4 = new SharePicToQQEvent();
                    event4.picPath = localImagePath;
                    event4.activity = activity;
                    event4.title = "";
                    event4.type = 0;
                    EventBus.getInstance().post(event4);
                    break;
                case 3:
                    SharePicToQQEvent event3 = new SharePicToQQEvent();
                    event3.picPath = localImagePath;
                    event3.activity = activity;
                    event3.title = "";
                    event3.type = 1;
                    EventBus.getInstance().post(event3);
                    break;
                case 4:
                    SharePicToWeiboEvent event5 = new SharePicToWeiboEvent();
                    event5.picPath = localImagePath;
                    event5.activity = activity;
                    EventBus.getInstance().post(event5);
                    break;
            }
        } else if (params.shareType == 2) {
            switch (shareChannel) {
                case 0:
                    ShareToWeiXinEvent shareToWeiXinEvent = new ShareToWeiXinEvent();
                    shareToWeiXinEvent.content = params.shareUrl;
                    shareToWeiXinEvent.url = params.shareSubtitle;
                    shareToWeiXinEvent.title = params.shareTitle;
                    EventBus.getInstance().post(shareToWeiXinEvent);
                    break;
                case 1:
                    ShareToCircleEvent event6 = new ShareToCircleEvent();
                    event6.content = params.shareUrl;
                    event6.url = params.shareSubtitle;
                    event6.title = params.shareTitle;
                    EventBus.getInstance().post(event6);
                    break;
                case 3:
                    ShareToQQEvent toQQEvent = new ShareToQQEvent(0);
                    toQQEvent.content = params.shareUrl;
                    toQQEvent.url = params.shareSubtitle;
                    toQQEvent.title = params.shareTitle;
                    toQQEvent.activity = activity;
                    EventBus.getInstance().post(toQQEvent);
                    break;
                case 4:
                    ShareLinkToWeiboEvent event7 = new ShareLinkToWeiboEvent();
                    event7.activity = activity;
                    if (!CommonUtil.isNullOrEmpty(params.shareTitle)) {
                        event7.link = params.shareTitle + params.shareUrl;
                    } else {
                        event7.link = params.shareUrl;
                    }
                    EventBus.getInstance().post(event7);
                    break;
            }
        }
    }

    private void checkInstalledApps(Activity activity) {
        if (!checkedInstalled) {
            // The flag is set before the lookups and never cleared, so the three package checks
            // happen at most once per process.
            checkedInstalled = true;

            qqInstalled = PackageUtils.isAppInstalled(activity, "com.tencent.mobileqq");
            wechatInstalled = PackageUtils.isAppInstalled(activity, "com.tencent.mm");
            weiboInstalled = PackageUtils.isAppInstalled(activity, "com.sina.weibo");
        }
    }

    private boolean ensureQqInstalled(Activity activity) {
        if (qqInstalled)
            return true;

        showToast(activity, activity.getString(R.string.str_qq_not_found_tips));
        return false;
    }

    private boolean ensureWechatInstalled(Activity activity) {
        if (wechatInstalled)
            return true;

        showToast(activity, activity.getString(R.string.str_wx_not_found_tips));
        return false;
    }

    private boolean ensureWeiboInstalled(Activity activity) {
        return checkWeiboInstalled(activity, true);
    }

    /**
     * Passing showTip false lets the follow action test for the app silently and fall back to the
     * web page.
     */
    private boolean checkWeiboInstalled(Activity activity, boolean showTip) {
        if (weiboInstalled)
             return true;
        if (showTip) {
            showToast(activity, activity.getString(R.string.str_wb_not_found_tips));
        }
        return false;
    }



    /**
     * Decodes the file at localImagePath and scales it to 200 pixels high, keeping the aspect
     * ratio. For example, 1000x800 gives a ratio of 4.0 and a width of 250. The result is then
     * compressed to JPEG through BitmapUtils with 30 * 1024 and 0, and the bytes are decoded back
     * into a Bitmap. It reads the static path, so share must have set it first.
     */
    static Bitmap createThumbnail() {
        //将图片缩放到高200像素并压缩，作为缩略图
        Bitmap bmpTemp = BitmapFactory.decodeFile(localImagePath);

        Bitmap bmp = bmpTemp.copy(Bitmap.Config.ARGB_8888, true);
        float picRatioTemp = bmpTemp.getHeight() / 200.0f;
        Bitmap newBit = BitmapUtils.scaleBitmap(bmp, (int) (bmpTemp.getWidth() / picRatioTemp), 200.0);

        byte[] bytes = BitmapUtils.compressBitmap(newBit, Bitmap.CompressFormat.JPEG, 30 * 1024, 0);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void openWeiboPage(Activity activity) {
        WebViewActivity.start(activity, "Lumina", "https://weibo.com/u/1000000000", false);
    }

    private void showToast(final Activity activity, final String tip) {
        // Posting to the main looper lets this be called from any thread, but the toast appears on
        // a later main-thread pass, not immediately.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Static, so values written by share and read by dispatchShare and createThumbnail carry over
     * between ShareHelper instances.
     */
    private static int shareChannel;
    private static String localImagePath;

    /**
     * Fields match the query parameters platform, share_url, share_content, share_type,
     * share_title and share_subtitle. shareType is 0 unless share_type parses as an int.
     */
    public static class ShareParams {
        public String platform;
        public String shareUrl;
        public String shareContent;
        public String shareTitle;
        public String shareSubtitle;
        public int shareType;
    }
}
