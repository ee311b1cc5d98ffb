package com.lemon.share.wechat;

import android.content.Context;

import com.lemon.share.ShareCallback;
import com.lemon.share.ShareType;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Shares to WeChat Moments; the same content as WechatShare.
 */
public class WechatTimelineShare extends WechatShare {

    public WechatTimelineShare(String appId, ShareCallback callback, Context context) {
        super(appId, callback, context);
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_WECHATTIMELINE;
    }

    /**
     * Only the scene differs, so every message WechatShare builds goes to Moments instead of a
     * chat.
     */
    @Override
    protected int getScene() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }
}
