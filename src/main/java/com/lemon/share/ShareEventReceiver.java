package com.lemon.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.PayAttentionToWeiboEvent;
import com.lemon.faceu.common.event.ShareLinkToWeiboEvent;
import com.lemon.faceu.common.event.SharePicToQQEvent;
import com.lemon.faceu.common.event.SharePicToWeiboEvent;
import com.lemon.faceu.common.event.SharePicToWeixinEvent;
import com.lemon.faceu.common.event.ShareToCircleEvent;
import com.lemon.faceu.common.event.ShareToQQEvent;
import com.lemon.faceu.common.event.ShareToWeiXinEvent;
import com.lemon.faceu.common.event.ShareVideoToHotSoonEvent;
import com.lemon.faceu.common.event.ShareVideoToMeiPaiEvent;
import com.lemon.faceu.common.event.ShareVideoToQQEvent;
import com.lemon.faceu.common.event.ShareVideoToWeiboEvent;
import com.lemon.faceu.common.event.ShareVideoToWeixinEvent;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.share.qq.QQShare;
import com.lemon.share.qq.QzoneShare;
import com.lemon.share.sina.WeiboShare;
import com.lemon.share.system.SystemShare;
import com.lemon.share.wechat.WechatShare;
import com.lemon.share.wechat.WechatTimelineShare;
import com.moru.cdfe.R;

/**
 * The "externalshare" extension: carries out the share events the app posts (ShareHelper's
 * picture and link shares, ShareActivity's video shares) with the share target for each
 * platform. The result is logged; a missing app is told with its tip.
 */
public class ShareEventReceiver {
    private static final String TAG = "ShareEventReceiver";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String MEIPAI_PACKAGE = "com.meitu.meipaimv";
    public static final String HOTSOON_PACKAGE = "com.ss.android.ugc.live";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /**
     * Read and set only under the class lock; once set, later calls return without adding the
     * listeners again.
     */
    private static boolean registered;

    /** Registers the receivers on the event bus, once. */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        EventBus bus = EventBus.getInstance();
        bus.register("SharePicToWeixinEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                SharePicToWeixinEvent e = (SharePicToWeixinEvent) event;
                // The picture path, when it is not empty, wins over the bitmap in
                // ShareTarget.pictureFile.
                wechat(e.activity, e.type, "wechat").share(null, e.bitmap, e.picPath, null);
                return false;
            }
        });
        bus.register("SharePicToQQEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                SharePicToQQEvent e = (SharePicToQQEvent) event;
                qq(e.activity, e.type).share(e.title, null, e.picPath, null);
                return false;
            }
        });
        bus.register("SharePicToWeiboEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                SharePicToWeiboEvent e = (SharePicToWeiboEvent) event;
                weibo(e.activity).share(null, null, e.picPath, null);
                return false;
            }
        });
        bus.register("ShareToWeiXinEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareToWeiXinEvent e = (ShareToWeiXinEvent) event;
                // ShareHelper fills content with the link and url with the subtitle.
                wechat(null, 0, "wechat").shareLink(e.title, e.url, e.content, null);
                return false;
            }
        });
        bus.register("ShareToCircleEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareToCircleEvent e = (ShareToCircleEvent) event;
                // Type 1 picks WechatTimelineShare (Moments).
                wechat(null, 1, "wechat").shareLink(e.title, e.url, e.content, null);
                return false;
            }
        });
        bus.register("ShareToQQEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareToQQEvent e = (ShareToQQEvent) event;
                // The event's activity is passed because QQShare.send reports failure when its
                // context isn't an Activity.
                qq(e.activity, e.shareType).shareLink(e.title, e.url, e.content, null);
                return false;
            }
        });
        bus.register("ShareLinkToWeiboEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareLinkToWeiboEvent e = (ShareLinkToWeiboEvent) event;
                // The link goes in as the content argument; title, url and thumb stay null.
                weibo(e.activity).shareLink(null, e.link, null, null);
                return false;
            }
        });
        bus.register("PayAttentionToWeiboEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                PayAttentionToWeiboEvent e = (PayAttentionToWeiboEvent) event;
                // Falls back to the event class's default URI when the event carries none.
                openWeiboPage(e.activity, e.weiboUri != null ? e.weiboUri : PayAttentionToWeiboEvent.WEIBO_URI);
                return false;
            }
        });
        bus.register("ShareVideoToWeixinEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareVideoToWeixinEvent e = (ShareVideoToWeixinEvent) event;
                // coverPath carries the video's share link.
                wechat(e.activity, e.type, "wechat").shareVideo(e.coverPath, null, e.bitmap);
                return false;
            }
        });
        bus.register("ShareVideoToQQEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareVideoToQQEvent e = (ShareVideoToQQEvent) event;
                // QQ gets the share link (in coverPath); QZone, without one, gets the file.
                if (!CommonUtil.isNullOrEmpty(e.coverPath)) {
                    // The link goes in as the url argument; title and summary stay null.
                    qq(e.activity, e.type).shareLink(null, null, e.coverPath, null);
                } else {
                    qq(e.activity, e.type).shareVideo(e.videoPath, null, null);
                }
                return false;
            }
        });
        bus.register("ShareVideoToWeiboEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareVideoToWeiboEvent e = (ShareVideoToWeiboEvent) event;
                // videoUrl carries the local video file.
                weibo(e.activity).shareVideo(e.videoUrl, null, null);
                return false;
            }
        });
        bus.register("ShareVideoToMeiPaiEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareVideoToMeiPaiEvent e = (ShareVideoToMeiPaiEvent) event;
                // ResultLogger has no tip for "meipai", so a missing app only gets a log line.
                new SystemShare(context(e.activity), new ResultLogger(e.activity, "meipai"), MEIPAI_PACKAGE)
                        .shareVideo(e.videoPath, null, null);
                return false;
            }
        });
        bus.register("ShareVideoToHotSoonEvent", new EventListener() {
            @Override
            public boolean onEvent(BaseEvent event) {
                ShareVideoToHotSoonEvent e = (ShareVideoToHotSoonEvent) event;
                // ResultLogger has no tip for "hotsoon", so a missing app only gets a log line.
                new SystemShare(context(e.activity), new ResultLogger(e.activity, "hotsoon"), HOTSOON_PACKAGE)
                        .shareVideo(e.filePath, null, e.bitmap);
                return false;
            }
        });
    }

    static Context context(Activity activity) {
        // A null activity falls back to the app context; starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, which openWeiboPage and sendIntent add.
        return activity != null ? activity : AppContainer.getInstance().getContext();
    }

    /** type 1 is Moments, else a chat. */
    static WechatShare wechat(Activity activity, int type, String name) {
        // ResultLogger picks its not-found tip by name, so name must start with "wechat" for the
        // WeChat tip.
        ResultLogger logger = new ResultLogger(activity, name);
        return type == 1 ? new WechatTimelineShare(WECHAT_APP_ID, logger, context(activity))
                : new WechatShare(WECHAT_APP_ID, logger, context(activity));
    }

    /** type 1 is QZone, else QQ. */
    static QQShare qq(Activity activity, int type) {
        // "qzone" and "qq" both start with 'q', so both get the QQ not-found tip.
        return type == 1 ? new QzoneShare(new ResultLogger(activity, "qzone"), QQ_APP_ID, context(activity))
                : new QQShare(new ResultLogger(activity, "qq"), QQ_APP_ID, context(activity));
    }

    static WeiboShare weibo(Activity activity) {
        return new WeiboShare(new ResultLogger(activity, "weibo"), WEIBO_APP_KEY, context(activity));
    }

    static void openWeiboPage(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Limited to the Weibo app; without it installed, startActivity throws and the catch shows
        // the tip.
        intent.setPackage(WEIBO_PACKAGE);
        Context context = context(activity);
        if (activity == null) {
            // An activity can't be started from a non-activity context without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.str_wb_not_found_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /** Logs how a share ended; a missing app gets its not-found tip. */
    static class ResultLogger implements ShareCallback {
        private final Activity activity;
        private final String name;

        ResultLogger(Activity activity, String name) {
            this.activity = activity;
            this.name = name;
        }

        @Override
        public void onSuccess() {
            Logger.i(TAG, name + " share handed over");
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Logger.w(TAG, name + " share failed: " + errCode + " " + errMsg);
        }

        @Override
        public void onCancel() {
            Logger.i(TAG, name + " share cancelled");
        }

        @Override
        public void onAppNotFound() {
            Logger.w(TAG, name + " app not found");
            // Names come from wechat(), qq() and weibo(); 0 means no tip and no toast.
            int tip = name.startsWith("wechat") ? R.string.str_wx_not_found_tips
                    : name.startsWith("q") ? R.string.str_qq_not_found_tips
                    : name.equals("weibo") ? R.string.str_wb_not_found_tips : 0;
            if (tip != 0) {
                Toast.makeText(context(activity), tip, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
