package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moru.cdfe.R;

/**
 * The share panel: one item per platform (WeChat, Moments, QQ, QZone, Weibo; bit i of
 * "key.share.bit.all" shows item i). A tapped platform waits for the picture: the listener's
 * onShareClick is asked for it, and once setImagePath hands it over the share goes out as a
 * share command Uri (faceu://share?platform=&share_type=&share_url=&share_title=) to onUriShared.
 * Share type 0 sends the picture as a file url, 2 (a link) sends the page url; the item's type
 * comes from the OnItemsClickEventListener, else from "key.share.key".
 */
public class ShareItemsLayout extends LinearLayout {

    public interface OnShareItemsListener {
        void onUriShared(Uri uri);

        void onPlatformSelected(String platform);

        void onPlatformCancelled(String platform);

        void onShareError(String error);

        String getShareError();

        void onShareClick();

        void onShared(String platform);
    }

    public interface OnItemsClickEventListener {
        int getItemType(String platform);
    }

    /**
     * Index i is both the label in LABELS and bit i of "key.share.bit.all", e.g. bits 0b00101 show
     * WeChat and QQ.
     */
    private static final String[] PLATFORMS = {"wechat", "circle", "qq", "qzone", "weibo"};
    private static final int[] LABELS = {R.string.str_share_wechat, R.string.str_share_circle,
            R.string.str_share_qq, R.string.str_share_qzone, R.string.str_share_weibo};

    private final TextView[] items = new TextView[PLATFORMS.length];
    private OnShareItemsListener shareItemsListener;
    private OnItemsClickEventListener itemsClickEventListener;
    private int defaultShareType;
    private String pageUrl;
    private String title;
    private String imagePath;
    private String pendingPlatform;

    public ShareItemsLayout(Context context) {
        this(context, null);
    }

    public ShareItemsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.web_panel_bg));
        // 80 dp in pixels; width 0 with weight 1 splits the width equally among the items.
        int height = Math.round(80 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PLATFORMS.length; i++) {
            final String platform = PLATFORMS[i];
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(getResources().getColor(R.color.web_panel_text));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlatformClick(platform);
                }
            });
            addView(item, new LayoutParams(0, height, 1));
            items[i] = item;
        }
    }

    public void setOnShareItemsListener(OnShareItemsListener listener) {
        shareItemsListener = listener;
    }

    public void setOnItemsClickEventListener(OnItemsClickEventListener listener) {
        itemsClickEventListener = listener;
    }

    /**
     * Takes what to share: "key.share.key" (default share type), "key.share.bit.all" (the shown
     * platforms), "key.share.data.path", "key.share.data.url" (page url), "key.share.data.title".
     */
    public void setShareData(Bundle data) {
        defaultShareType = data.getInt("key.share.key", 0);
        int platformBits = data.getInt("key.share.bit.all", 0);
        for (int i = 0; i < items.length; i++) {
            // A missing key gives 0, which hides every item.
            items[i].setVisibility((platformBits & (1 << i)) != 0 ? VISIBLE : GONE);
        }
        imagePath = data.getString("key.share.data.path");
        pageUrl = data.getString("key.share.data.url");
        title = data.getString("key.share.data.title");
        // New data drops a platform still waiting for the previous picture, without telling the
        // listener.
        pendingPlatform = null;
    }

    /**
     * The local picture to share, or null when it couldn't be had: a waiting platform then gets
     * the listener's share error.
     */
    public void setImagePath(String path) {
        imagePath = path;
        // When no platform waits, or there is no listener, only the path is kept.
        if (pendingPlatform == null || shareItemsListener == null) {
            return;
        }
        String platform = pendingPlatform;
        // Cleared before sharing, so a second setImagePath can't send the same platform twice.
        pendingPlatform = null;
        if (path == null) {
            String error = shareItemsListener.getShareError();
            // A null error drops the failure without any report.
            if (error != null) {
                shareItemsListener.onShareError(error);
            }
            return;
        }
        share(platform);
    }

    /**
     * Drops what was to be shared; a platform still waiting for its picture is cancelled.
     */
    public void clear() {
        // The cancel goes out here because the listener is dropped below.
        if (pendingPlatform != null && shareItemsListener != null) {
            shareItemsListener.onPlatformCancelled(pendingPlatform);
        }
        pendingPlatform = null;
        imagePath = null;
        pageUrl = null;
        title = null;
        // With the listeners dropped, item taps do nothing until a new share listener is set.
        shareItemsListener = null;
        itemsClickEventListener = null;
    }

    private void onPlatformClick(String platform) {
        if (shareItemsListener == null) {
            return;
        }
        // A later tap replaces the waiting platform without cancelling it, so only the last one is
        // shared.
        pendingPlatform = platform;
        shareItemsListener.onPlatformSelected(platform);
        // pendingPlatform is set first, since onShareClick may call setImagePath straight back.
        shareItemsListener.onShareClick();
    }

    private void share(String platform) {
        int shareType = itemsClickEventListener != null
                ? itemsClickEventListener.getItemType(platform) : defaultShareType;
        String shareUrl = shareType == 2 ? pageUrl : "file://" + imagePath;
        // Uri.Builder encodes each query value, so urls and titles containing & or = stay whole.
        Uri.Builder builder = new Uri.Builder().scheme("faceu").authority("share")
                .appendQueryParameter("platform", platform)
                .appendQueryParameter("share_type", String.valueOf(shareType))
                .appendQueryParameter("share_url", shareUrl);
        if (title != null) {
            builder.appendQueryParameter("share_title", title);
        }
        // onUriShared always comes before onShared for the same platform.
        shareItemsListener.onUriShared(builder.build());
        shareItemsListener.onShared(platform);
    }
}
