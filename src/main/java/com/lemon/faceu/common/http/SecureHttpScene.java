/*
 * Sends one JSON POST to a fixed URL when run on a worker thread and reports the outcome through a
 * Callback. run() builds the body from requestJson or the params map, adds client fields to both
 * the body and the headers, signs the device time, and runs the call synchronously on the shared
 * OkHttp client before parsing the reply. A reply whose ret is 0 goes to onSuccess2, an unverified
 * TLS peer goes to onCertError, and every other outcome goes to onFailed. Each callback is posted
 * to the notify looper when one was given, and is otherwise called on the thread running run().
 */
package com.lemon.faceu.common.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.security.SignUtil;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.AbversSetEvent;
import com.lemon.faceu.common.scene.ApiUrls;
import com.lemon.faceu.common.scene.GzipRequestBody;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureHttpScene implements Runnable {
    /**
     * Taken from the app-wide scene dispatcher when the object is built, so every scene uses that
     * one client and its settings.
     */
    OkHttpClient httpClient = AppContainer.getInstance().getSceneDispatcher().getClient();
    String url;

    /**
     * Thread whose queue receives the callbacks; null means callbacks run directly on the thread
     * executing run().
     */
    Looper looper;
    boolean gzipBody;
    /**
     * Copied into the body only when requestJson is null.
     */
    Map<String, Object> params;
    JSONObject requestJson;

    public SecureHttpScene(String url, JSONObject requestJson, Looper notifyLooper, boolean gzip) {
        this.url = url;
        this.looper = notifyLooper;
        this.requestJson = requestJson;
        gzipBody = gzip;
    }

    /**
     * At most one of these methods fires per run(), chosen by the branch that ends it, and none
     * fires while no listener is set.
     */
    public interface Callback {

                void onSuccess2(SecureHttpScene scene, JSONObject responseJson);

        void onFailed(SecureHttpScene scene, JSONObject responseJson);

        void onCertError(SecureHttpScene scene);
    }


    /**
     * Set only when the reply parses and carries a ret field other than 1004. On every other path
     * onFailed sees the earlier value, which is null on a first run.
     */
    JSONObject responseJson;
    Callback listener;

    /**
     * The listener is read only when a callback fires. With a looper, a listener set after run()
     * starts still receives a callback that has not yet been delivered.
     */
    public void setListener(Callback callback) {
        listener = callback;
    }

    @Override
    public void run() {
        boolean success = false;
        Logger.i("SecureHttpScene", "secure run, threadId: " + Thread.currentThread().getId());
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != requestJson) {
                // The caller's object is used as is, so the common fields below are written into
                // it too.
                jsonObject = requestJson;
            } else if (null != params) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

            // The same client fields also go into the headers below; a JSONException here ends the
            // run with onFailed.
            jsonObject.put("lan", AppContainer.getInstance().getLanguage());
            jsonObject.put("pf", AppContainer.getInstance().getPlatformFlag());
            jsonObject.put("vr", String.valueOf(PathConfig.versionCode));
            jsonObject.put("sysvr", AppContainer.getInstance().getSystemVersion());
            jsonObject.put("ch", PathConfig.CHANNEL);
        } catch (JSONException e) {
            Logger.e("SecureHttpScene", "construct json failed", e);
            notifyFailed();
            return;
        }

        Response httpResponse;

        // The plain JSON body is built first. When gzip is requested it is then wrapped, so the
        // Content-Encoding header matches the compressed bytes.
        RequestBody body = RequestBody.create(ApiUrls.JSON_MEDIA_TYPE, jsonObject.toString());

        try {
            Request.Builder builder = new Request.Builder();

            if (gzipBody) {
                builder.addHeader("Content-Encoding", "gzip");
                body = GzipRequestBody.wrap(body);
            }

            // One timestamp feeds both HDR-Device-Time and HDR-Sign, so the signature is made over
            // exactly the time that is sent.
            String timestamp = String.valueOf(ScreenUtils.getCurrentTime());
            Request request = builder.url(url)
                    .addHeader("lan", AppContainer.getInstance().getLanguage())
                    .addHeader("pf", String.valueOf(AppContainer.getInstance().getPlatformFlag()))
                    .addHeader("vr", String.valueOf(PathConfig.versionCode))
                    .addHeader("sysvr", AppContainer.getInstance().getSystemVersion())
                    .addHeader("ch", PathConfig.CHANNEL)
                    .addHeader("did", CompatUtil.getDeviceId())
                    .addHeader("ssid", AppContainer.getInstance().getDeepLinkTag())
                    .addHeader("appvr", "1.5.0")
                    .addHeader("HDR-TDID", AppContainer.getInstance().getDeviceId())
                    .addHeader("HDR-TIID", AppContainer.getInstance().getInstallId())
                    .addHeader("HDR-Device-Time", timestamp)
                    .addHeader("HDR-Sign", SignUtil.sign(timestamp))
                    .addHeader("HDR-Sign-Ver", SignUtil.getSignVersion())
                    .post(body)
                    .build();

            // Blocks until the reply arrives, so run() belongs on a worker thread.
            httpResponse = httpClient.newCall(request).execute();
        } catch (SSLPeerUnverifiedException e) {
            // Certificate failures are kept apart from other errors and reported through
            // onCertError, which carries no JSON.
            notifyUnverifiedPeer();
            return;
        } catch (Exception e) {
            // Any other failure while building or executing the request ends in onFailed.
            Logger.e("SecureHttpScene", "IOException on execute, " + e.getMessage());
            notifyFailed();
            return;
        }


        if (null == httpResponse) {
            Logger.e("SecureHttpScene", "no response");
            notifyFailed();
            return;
        }

        JSONObject responseJson = null;
        try {
            // The body is read and parsed before the status check, so an abvers value in a non-200
            // reply is still posted as an event.
            String responseContent = httpResponse.body().string();
            responseJson = new JSONObject(responseContent);
            // responseJson is assigned before abvers is looked up. A reply without abvers
            // therefore skips only the event and still reaches the ret check.
            String abvers = responseJson.getString("abvers");
            AbversSetEvent abversEvent = new AbversSetEvent(abvers);
            EventBus.getInstance().post(abversEvent);
            Logger.i("SecureHttpScene", "url:" + url + ";abvers:" + abvers);
        } catch (Exception e) {
            Logger.e("SecureHttpScene", "JSONException while get abvers, " + e.getMessage());
        }


        // The deep-link tag is masked in the log, and uid is blank when no login info exists.
        Logger.i("SecureHttpScene", "url:" + url + ";ssid:" + (null == AppContainer.getInstance().getDeepLinkTag() ? "null" : "***") + ";uid:" + (AppContainer.getInstance().getLoginInfo() == null ? "" : AppContainer.getInstance().getLoginInfo().getUid()));

        // A status other than 200 fails even when the body parsed, and the responseJson field is
        // left as it was.
        if (httpResponse.code() != 200) {
            Logger.e("SecureHttpScene", "http status: " + httpResponse.code());
            notifyFailed();
            return;
        }


        if (null != responseJson) {
            try {
                // getInt throws when ret is absent; the catch below then leaves success false, so
                // the run ends in onFailed.
                int respRet = responseJson.getInt("ret");
                String errMsg = responseJson.optString("errmsg");

                Logger.i("SecureHttpScene", "ret: %d, errMsg: %s", respRet, errMsg);

                // Example: ret 0 leads to onSuccess2 with this JSON, ret 7 leads to onFailed with
                // this JSON, and ret 1004 sends the broadcast and then leads to onFailed.
                if (0 == respRet) {
                    success = true;
                    this.responseJson = responseJson;
                } else if (1004 == respRet) {
                    // the server forced this account offline
                    Intent intent = new Intent();
                    intent.putExtra("mainactivity:kickoff", true);
                    intent.putExtra("mainactivity:kickoffreason", 1);
                    intent.putExtra("logout_from", 1);
                    intent.setAction("com.lemon.faceu.action.force_offline");
                    // Ordered broadcast with no receiver permission; the extras are for whichever
                    // receiver handles this action.
                    AppContainer.getInstance().getContext().sendOrderedBroadcast(intent, null);
                } else {
                    this.responseJson = responseJson;
                }
            } catch (JSONException e) {
                Logger.e("SecureHttpScene", "JSONException while get response, " + e.getMessage());
            }
        }

        if (success) {
            onSuccess();
        } else {
            notifyFailed();
        }
    }

    /**
     * With a looper, each notifier creates a Handler on it and posts the call, so the callback
     * runs on that looper's thread after run() has returned. Without a looper the call is made
     * inline.
     */
    void notifyFailed() {
        Logger.i("SecureHttpScene", "onFailed");
        if (null != looper) {
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onFailed(SecureHttpScene.this, responseJson);
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onFailed(this, responseJson);
            }
        }
    }

    void onSuccess() {
        Logger.i("SecureHttpScene", "onSuccess");
        if (null != looper) {
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (null != listener) {
                        listener.onSuccess2(SecureHttpScene.this, responseJson);
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onSuccess2(this, responseJson);
            }
        }
    }

    /**
     * No JSON is passed because no reply was received.
     */
    void notifyUnverifiedPeer() {
        Logger.i("SecureHttpScene", "onFailed");
        if (null != looper) {
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onCertError(SecureHttpScene.this);
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onCertError(this);
            }
        }
    }
}
