package com.lemon.faceu.common.scene;

import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.http.SecureHttpScene;
import com.lemon.faceu.common.storage.SceneRecord;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.msgpack.MessagePack;

/**
 * One JSON request run by the SceneDispatcher: it is sent as a SecureHttpScene on the client's
 * dispatcher threads, and the listener hears the answer on the given looper, or on that thread when
 * the looper is null. A request that got no answer (network or HTTP failure) is stored with status 2
 * for the SceneResender, unless it is itself a resend.
 */
public class Scene {

    public interface SceneListener {

        void onSuccess(Scene scene, JSONObject data);

        void onFailed(Scene scene, JSONObject data);
    }

    String url;
    JSONObject json;
    Looper looper;
    SceneListener listener;
    volatile boolean canceled;

    public Scene(String url, Map<String, Object> params, Looper looper) {
        this(url, new JSONObject(params), looper);
    }

    public Scene(String url, JSONObject json, Looper looper) {
        this.url = url;
        this.json = json;
        this.looper = looper;
    }

    public void setListener(SceneListener listener) {
        this.listener = listener;
    }

    /** A canceled scene tells its listener nothing more and is not stored. */
    public void cancel() {
        canceled = true;
    }

    public void execute(OkHttpClient client, final SceneDispatcher.SceneStarter starter) {
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                Result result = new Result();
                SecureHttpScene request = new SecureHttpScene(url, json, null, false);
                request.setListener(result);
                request.run();

                if (result.noAnswer && !canceled && !(listener instanceof SceneResender.SceneResendCallback)) {
                    storeForResend();
                }
                notifyListener(result);
                starter.begin(Scene.this, listener);
            }
        });
    }

    void notifyListener(final Result result) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                if (canceled || null == listener) {
                    return;
                }
                if (result.success) {
                    listener.onSuccess(Scene.this, result.data);
                } else {
                    listener.onFailed(Scene.this, result.data);
                }
            }
        };
        if (null != looper) {
            new Handler(looper).post(notify);
        } else {
            notify.run();
        }
    }

    void storeForResend() {
        SceneResender.SerializedScene scene = new SceneResender.SerializedScene();
        scene.sceneName = null == listener ? "" : listener.getClass().getName();
        scene.jsonData = json.toString();
        scene.url = url;
        try {
            SceneRecord record = new SceneRecord();
            record.setStatus(2);
            record.setData(new MessagePack().write(scene));
            AppContainer.getInstance().getLoginInfo().getSceneStorage().insert(record);
        } catch (IOException e) {
            Logger.e("Scene", "serialize failed, " + e.getMessage());
        }
    }

    /** Filled inline, as the request runs without a looper. */
    static class Result implements SecureHttpScene.Callback {
        boolean success;
        boolean noAnswer;
        JSONObject data;

        @Override
        public void onSuccess2(SecureHttpScene scene, JSONObject responseJson) {
            success = true;
            data = responseJson;
        }

        @Override
        public void onFailed(SecureHttpScene scene, JSONObject responseJson) {
            noAnswer = null == responseJson;
            data = responseJson;
        }

        @Override
        public void onCertError(SecureHttpScene scene) {
        }
    }
}
