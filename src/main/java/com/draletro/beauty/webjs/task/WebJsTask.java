/*
 * Base for tasks run for a web page. Subclasses receive the host activity and a callback, read
 * their JSON input in parseParams2, do their work in execute and stop with cancel. getType and
 * isSameAs let a caller tell tasks apart.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;

import org.json.JSONObject;

/**
 * H5任务基类
 *
 */

public abstract class WebJsTask {

    /**
     * H5任务回调接口
     */
    public interface TaskCallback {
        /**
         * H5任务完成
         *
         * @param success true=成功，false=失败
         */
        void onFinished(boolean success, WebJsTask task);

        /**
         * 回调JS
         */
        void callJs(String callback, JSONObject resultObj, String errorMsg);
    }

    /**
     * These fields are package-private so that each subclass, and the callbacks inside it, read
     * them directly.
     */
    Activity activity;
    TaskCallback callback;

    WebJsTask(Activity activity, TaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public abstract int getType();

    /**
     * 检查是否跟另一个任务相同
     *
     * @param task 另一个任务
     * @return true=任务相同，false=任务不同
     */
    public abstract boolean isSameAs(WebJsTask task);

    /**
     * 执行任务
     */
    public abstract void execute();

    /**
     * 取消任务
     */
    abstract public void cancel();

    /**
     * 解析参数
     *
     * @param params 参数信息
     */
    abstract public void parseParams2(String params);

}
