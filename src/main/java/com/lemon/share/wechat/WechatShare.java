package com.lemon.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.share.ShareCallback;
import com.lemon.share.ShareManager;
import com.lemon.share.ShareTarget;
import com.lemon.share.ShareType;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat through WeChat's SDK: a picture, a link, or a video by its link. WeChat
 * answers through the app's WXEntryActivity, which hands the result to ShareManager's callback.
 */
public class WechatShare extends ShareTarget {
    protected final String appId;
    protected final IWXAPI api;

    public WechatShare(String appId, ShareCallback callback, Context context) {
        super(context, callback);
        this.appId = appId;
        api = WXAPIFactory.createWXAPI(context, appId, true);
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_WECHAT;
    }

    /** The WeChat scene the message goes to. */
    protected int getScene() {
        return SendMessageToWX.Req.WXSceneSession;
    }

    @Override
    public void share(String text, Bitmap image, String imagePath, String topic) {
        WXImageObject object = new WXImageObject();
        // A path wins over a bitmap when both are given; with neither, an empty image object is
        // sent.
        if (!CommonUtil.isNullOrEmpty(imagePath)) {
            object.setImagePath(imagePath);
        } else if (image != null) {
            object = new WXImageObject(image);
        }
        WXMediaMessage message = new WXMediaMessage(object);
        message.description = join(text, topic);
        // The same bitmap is also sent as the thumbnail when it is not null.
        send(message, image, "img");
    }

    @Override
    public void shareLink(String title, String content, String url, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = content;
        send(message, thumb, "webpage");
    }

    /** WeChat takes videos by link: videoPath is the video's page. */
    @Override
    public void shareVideo(String videoPath, String title, Bitmap thumb) {
        WXVideoObject object = new WXVideoObject();
        object.videoUrl = videoPath;
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        send(message, thumb, "video");
    }

    private void send(WXMediaMessage message, Bitmap thumb, String kind) {
        // Without WeChat installed no request is made; the callback gets -3 at once.
        if (!api.isWXAppInstalled()) {
            report(callback, -3, null);
            return;
        }
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        // The app is registered again before every request.
        api.registerApp(appId);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with its kind and the time in ms; "video" at 1000 ms gives "video1000".
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        req.scene = getScene();
        // The answer comes back later through ShareManager, so the callback is stored before
        // sendReq. When sendReq refuses, it is taken out again and the failure is reported here
        // instead.
        ShareManager.getInstance().setCallback(callback);
        if (!api.sendReq(req)) {
            ShareManager.getInstance().setCallback(null);
            report(callback, -1, "wechat refused the request");
        }
    }
}
