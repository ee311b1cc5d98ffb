/*
 * Drives a share panel for an image named by the page. execute fills the panel's share data, opens
 * it on WebJSActivity and prepares a local JPEG copy in a temporary directory. The copy is made
 * from an existing file, by a Glide download for http sources, or on a background AsyncTask for
 * other paths. On success the path is pushed to the panel. sharing marks a preparation in
 * progress, and shareError holds a message the panel reads through getShareError. cancel clears
 * the panel, sets finished and detaches the background task.
 */
package com.draletro.beauty.webjs.task;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lemon.faceu.common.cache.ImageUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.config.PathConfig;
import com.draletro.beauty.deeplink.ShareHelper;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.draletro.beauty.uimodule.widget.ShareItemsLayout;
import com.draletro.beauty.webjs.WebJSActivity;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.moru.cdfe.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享图片任务类
 *
 */
public class ShareTask extends WebJsTask {

    /**
     * 保存图线程
     */
    private static class ShareImageTask extends AsyncTask {
        /**
         * Cleared by finish(); saveImage and onSaved check it so that a cancelled task is not
         * updated.
         */
        ShareTask owner;

        ShareImageTask(ShareTask owner) {
            this.owner = owner;
        }

        @Override
        protected void onPreExecute() {
            // Set before the background copy starts, so that onShareClick does not start a second
            // preparation while this one runs.
            owner.sharing = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaved((Boolean) result);
        }

        protected Boolean saveImage(String... params)   {
            String srcPath = params[0];
            String savePath = params[1];

            Bitmap bm = ImageUtils.loadBitmap(srcPath);
            boolean success = ImageUtils.saveBitmap(bm, new File(savePath), Bitmap.CompressFormat.JPEG);
            // filePath is written on the background thread only after a successful save; onSaved
            // and onShareClick read it later.
            if (success && owner != null) {
                owner.params.filePath = savePath;
            }

            return success;
        }

        protected void onSaved(Boolean success) {
            // After cancel, or once the activity is closing, nothing here runs, so sharing stays
            // true in those cases.
            if (owner != null && owner.activity != null && !owner.activity.isFinishing()) {
                owner.sharing = false;
                if (success) {
                    // A successful copy reaches the panel only if the task was not cancelled. A
                    // failure stores a message and passes null to the panel.
                    if (!owner.finished) owner.shareLayout.setImagePath(owner.params.filePath);
                } else {
                    owner.shareError = owner.activity.getString(R.string.str_share_pic_failed);
                    owner.shareLayout.setImagePath(null);
                }
            }
        }

        public void finish() {
            owner = null;
        }
    }

    static class ShareParams {
        String fileName;
        String pageUrl;
        String topic;
        String filePath;
    }
    /**
     * Null after a failed parse; execute then reports failure.
     */
    private ShareParams params;
    private ShareItemsLayout shareLayout;
    private ShareImageTask imageTask;

    private String shareError;
    private boolean sharing = false;
    private boolean finished = false;

    /**
     * Both listeners are registered on the layout here, so the layout calls back into this task
     * from construction on.
     */
    public ShareTask(WebJSActivity activity, final ShareItemsLayout shareLayout, TaskCallback callback) {
        super(activity, callback);

        this.shareLayout = shareLayout;
        this.shareLayout.setOnShareItemsListener(shareListener);
        this.shareLayout.setOnItemsClickEventListener(itemClickListener);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isSameAs(WebJsTask task) {
        // Matches a type-2 task with an equal fileName. Among these tasks only ShareTask returns
        // 2, which is what the cast depends on.
        return task.getType() == 2 && params.fileName != null && params.fileName.equals(((ShareTask) task).params.fileName);
    }

    @Override
    public void cancel() {
        finished = true;
        shareLayout.clear();
        if (imageTask != null) {
            imageTask.finish();
        }
    }

    @Override
    public void execute() {
        if (params == null || CommonUtil.isEmpty(params.fileName)) {
            if (callback != null) {
                callback.onFinished(false, this);
            }

            return;
        }

        Bundle data = new Bundle();
        data.putInt("key.share.key", 0);
        data.putInt("key.share.bit.all", 31);
        // The page's fileName goes in as the data path, and its page URL and topic as the url and
        // title.
        data.putString("key.share.data.path", params.fileName);
        data.putString("key.share.data.url", params.pageUrl);
        data.putString("key.share.data.title", params.topic);
        shareLayout.setShareData(data);

        // The panel is opened only when the host is a WebJSActivity.
        if (activity instanceof WebJSActivity) {
            ((WebJSActivity) activity).toggleShare(true);
        }

        shareImage();
    }

    private ShareItemsLayout.OnItemsClickEventListener itemClickListener = new ShareItemsLayout.OnItemsClickEventListener() {

        @Override
        public int getItemType(String data) {
            // Items whose data is "weibo" get type 2; every other item gets 0.
            if ("weibo".equals(data)) {
                return 2;
            }
            return 0;
        }
    };

    private void shareImage() {
        String fileHash = ScreenUtils.hashName(params.fileName);
        final String sharePath = buildSharePath(fileHash);
        // A copy left from an earlier run with the same hash is reused at once. This branch does
        // not set params.filePath, so a later onShareClick calls shareImage again and lands here
        // again.
        if (new File(sharePath).exists()) {
            shareLayout.setImagePath(sharePath);
        } else if (params.fileName.startsWith("http")) {
            Glide.with(activity)
                    .asBitmap()
                    .load(params.fileName)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onStart() {
                            // Set when the load starts; both result callbacks clear it unless the
                            // activity has already closed.
                            sharing = true;
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            // A failed write hands the panel null and leaves a message that
                            // getShareError will return.
                            if (ImageUtils.saveBitmap(resource, new File(sharePath), Bitmap.CompressFormat.JPEG)) {
                                params.filePath = sharePath;
                                shareLayout.setImagePath(sharePath);

                            } else {
                                shareLayout.setImagePath(null);
                                shareError = activity.getString(R.string.str_share_pic_failed);
                            }
                            sharing = false;
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }

                            // A download failure sets the no-network message but leaves the
                            // panel's image path untouched.
                            shareError = activity.getString(R.string.str_share_pic_no_net);
                            sharing = false;
                        }
                    });

        } else {
            imageTask = new ShareImageTask(this);
            imageTask.execute(new String[]{params.fileName, sharePath});
        }
    }

    @Override
    public void parseParams2(String params) {
        this.params = new ShareParams();
        try {
            JSONObject jsonObj = new JSONObject(params);
            // optString turns a missing key into an empty string rather than an error, unlike
            // SavePicTask, whose getString throws.
            this.params.fileName = jsonObj.optString("fileName");
            this.params.pageUrl = jsonObj.optString("pageUrl");
            this.params.topic = jsonObj.optString("topic");
        } catch (Exception e) {
            Logger.e("ShareTask", "parseParams() exception", e);
            this.params = null;
        }
    }

    private String buildSharePath(String fileHash) {
        // Copies go to PathConfig.beautyTmpDir, which is separate from the save directory that
        // SavePicTask uses.
        String saveDir = PathConfig.beautyTmpDir;
        CommonUtil.createDir(saveDir);

        return saveDir + "/" + fileHash + ".jpg";
    }

    // 分享回调
    private ShareItemsLayout.OnShareItemsListener shareListener = new ShareItemsLayout.OnShareItemsListener() {
        @Override
        public void onUriShared(Uri imageUri) {
            // Sharing itself is handed to ShareHelper with the shared image URI and the host
            // activity.
            new ShareHelper(imageUri).share(activity);
        }

        @Override
        public void onPlatformSelected(String shareMethod) {

        }

        @Override
        public void onPlatformCancelled(String shareMethod) {

        }

        @Override
        public void onShareError(String error) {
            // Errors reported by the panel are shown as a long toast.
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }

        @Override
        public String getShareError() {
            return shareError;
        }

        @Override
        public void onShareClick() {
            // When a path is ready it is handed straight to the panel. When none is ready and
            // nothing is running, preparation restarts. When one is already running, nothing
            // happens and that run will set the path.
            if (params == null || CommonUtil.isEmpty(params.filePath)) {
                if (!sharing) {
                    shareImage();
                }
            } else {
                shareLayout.setImagePath(params.filePath);
            }
        }

        @Override
        public void onShared(String where) {
            if (!CommonUtil.isEmpty(where)) {
                // For example, where "abc" is reported as value "share_abc" under the key
                // "shared_where".
                reportEvent("share_h5_social_media", "shared_where", "share_" + where);
            }
        }

    };

    /**
     * 事件上报
     *
     * @param eventName 事件名称
     * @param key 事件key值
     * @param value 事件值
     */
    private void reportEvent(String eventName, String key, String value) {
        // The map is only built for a non-empty key; without one the event is reported with no
        // attributes.
        Map<String, String> map = null;
        if (!CommonUtil.isEmpty(key)) {
            map = new HashMap<>(1);
            map.put(key, value);
        }

        if (map != null) {
            Analytics.report(eventName, map, new EventListener[]{EventListener.TOUTIAO});

        } else {
            Analytics.report(eventName, EventListener.TOUTIAO);

        }
    }
}
