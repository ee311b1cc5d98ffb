/*
 * Takes a group id from the page's JSON, turns it into an int and returns it to the host activity
 * as its result, then closes that activity. parseParams2 must run before execute. A failed parse
 * leaves params null, so execute reports failure. On success the callback hears of it before
 * setResult and finish run.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.content.Intent;

import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

public class DeepLinkTask extends WebJsTask {

    /**
     * Holds groupId as the raw JSON string; it is only turned into an int in execute.
     */
    static class DeepLinkParams {
        String groupId;
    }
    private DeepLinkParams params;

    public DeepLinkTask(Activity activity, TaskCallback callback) {
        super(activity, callback);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isSameAs(WebJsTask task) {
        if (!(task instanceof DeepLinkTask)) {
            return false;
        }

        // Even another DeepLinkTask never counts as the same, so every argument yields false.
        return false;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void execute() {
        // Fails at once when parsing failed or there is no live activity, since setResult and
        // finish need one.
        if (params == null || activity == null ||
                activity.isFinishing()) {
            if (callback != null) {
                callback.onFinished(false, this);
            }

            return;
        }

        int groupId;
        try {
            // For example "12" gives 12, while "abc" or a number beyond int range throws and the
            // task fails.
            groupId = Integer.parseInt(params.groupId);
        } catch (NumberFormatException e) {
            Logger.e("DeepLinkTask", "invalid groupId", e);
            if (callback != null) {
                callback.onFinished(false, this);
            }
            return;
        }

        if (callback != null) {
            callback.onFinished(true, this);
        }

        // The caller that started the host activity receives groupId as an int extra, with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    @Override
    public void parseParams2(String params) {
        // Invalid JSON or a missing groupId key throws; params is then reset to null so that
        // execute fails.
        this.params = new DeepLinkParams();
        try {
            JSONObject jsonObject = new JSONObject(params);
            this.params.groupId = jsonObject.getString("groupId");
        } catch (Exception e) {
            Logger.e("DeepLinkTask", "parse DeepLinkParams exception", e);
            this.params = null;
        }
    }
}
