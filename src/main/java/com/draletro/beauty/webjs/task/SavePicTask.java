/*
 * Saves an image named by the page as a JPEG in the app's save directory, with a file name made
 * from a hash of the source, then reports the result. execute picks one of three paths. A file
 * already present for that hash counts as success at once. An http source is downloaded with Glide
 * and written in its callback. Any other source is treated as a local path and copied on a
 * background AsyncTask. Each path ends in end(), which reports to the callback, logs analytics on
 * success and posts a toast unless cancel set finished.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.cache.ImageUtils;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.core.AppContainer;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.moru.cdfe.R;

import java.io.File;

import org.json.JSONObject;

/**
 * 保存图片任务类
 *
 */
public class SavePicTask extends WebJsTask {

    /**
     * 存图线程
     */
    private static class SaveImageTask extends AsyncTask {
        /**
         * Cleared by finish(); onSaved checks it so that a cancelled copy never calls end on its
         * task.
         */
        private SavePicTask owner;

        SaveImageTask(SavePicTask owner) {
            this.owner = owner;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] is the source path and params[1] the destination, in the order execute
            // passes them.
            return saveImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask runs this on the main thread with the Boolean that saveImage returned.
            onSaved((Boolean) result);
        }

        protected Boolean saveImage(String... params) {
            String srcPath = params[0];
            String savePath = params[1];

            Bitmap bm = ImageUtils.loadBitmap(srcPath);
            // The media scan is notified only after a successful write.
            boolean success = ImageUtils.saveBitmap(bm, new File(savePath), Bitmap.CompressFormat.JPEG);
            if (success) {
                FileUtils.notifyMediaScan(AppContainer.getInstance().getContext(), savePath);
            }

            return success;
        }

        protected void onSaved(Boolean success) {
            if (owner != null) {
                owner.end(success);
            }
        }

        public void finish() {
            owner = null;
        }
    }

    static class SaveParams {
        String fileName;
    }
    /**
     * Stays null when parseParams2 failed or was never called; execute treats both as failure.
     */
    private SaveParams params;
    private SaveImageTask saveImageTask;

    /**
     * 任务取消后不再提示结果
     */
    private boolean finished = false;

    public SavePicTask(Activity activity, TaskCallback callback) {
        super(activity, callback);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isSameAs(WebJsTask task) {
        if (!(task instanceof SavePicTask)) {
            return false;
        }

        // Two tasks match only when both parsed and their fileName strings are equal; a task whose
        // parse failed matches nothing.
        return params != null && ((SavePicTask) task).params != null && params.fileName.equals(((SavePicTask) task).params.fileName);
    }

    @Override
    public void cancel() {
        // Only the toast and the background owner link are affected: a Glide download already
        // under way still calls end, and the callback is still notified.
        finished = true;
        if (saveImageTask != null) {
            saveImageTask.finish();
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

        // The same fileName always hashes to the same name, so saving it again takes the exists
        // branch and reports success with no work.
        final String fileHash = ScreenUtils.hashName(params.fileName);
        String savePath = buildFilePath(fileHash);

        File file = new File(savePath);
        if (file.exists()) {
            end(true);
        } else if (params.fileName.startsWith("http")) {
            final String filePath = savePath;
            Glide.with(activity)
                    .asBitmap()
                    .load(params.fileName)
                    .into(new SimpleTarget<Bitmap>(){

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            boolean success = ImageUtils.saveBitmap(resource, new File(filePath), Bitmap.CompressFormat.JPEG);
                            if (success) {
                                FileUtils.notifyMediaScan(AppContainer.getInstance().getContext(), filePath);
                            }
                            SavePicTask.this.end(success);
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            SavePicTask.this.end(false);
                        }
                    });

        } else {
            saveImageTask = new SaveImageTask(this);
            // buildFilePath is called again with the same hash, so it yields the same path as
            // savePath and creates the directory again.
            saveImageTask.execute(new String[]{params.fileName, buildFilePath(fileHash)});
        }
    }

    @Override
    public void parseParams2(String params) {
        this.params = new SaveParams();
        try {
            JSONObject jsonObj = new JSONObject(params);
            this.params.fileName = jsonObj.getString("fileName");
        } catch (Exception e) {
            Logger.e("SavePicTask", "parse SaveParams exception", e);
            this.params = null;
        }
    }

    /**
     * 完成保存
     *
     * @param success true=成功，false=失败
     */
    private void end(final boolean success) {
        // The callback and analytics run even after cancel; only the toast depends on finished.
        if (callback != null) {
            callback.onFinished(success, this);
        }
        if (success) {
            Analytics.report("save_h5_picture", EventListener.TOUTIAO);
        }
        if (!finished) {
            // end can be reached from Glide or AsyncTask callbacks, so the toast is posted to the
            // main looper. The activity is checked again when it runs, because it may have closed
            // by then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    String toast = success ? activity.getString(R.string.str_save_file_success) :
                            activity.getString(R.string.str_save_file_failed);
                    Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private String buildFilePath(String fileHash) {
        String saveDir = FileUtils.getSaveDir(false);
        // The directory is created before the path is returned, so the JPEG write has an existing
        // folder.
        CommonUtil.createDir(saveDir);

        return saveDir + "/" + fileHash + ".jpg";
    }
}
