package com.lemon.faceu.common.net.upload;

import com.lemon.faceu.common.cache.PrefUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file to the Qiniu object store with the key and token the app's server handed out
 * (Qiniu's form upload). A 401 answer means the token expired. When the server setting
 * beauty_pref_key_ip_list is set, uploads go to that server's /qiniu/upload instead.
 */
public class UploadManager {

    private static final String TAG = "UploadManager";

    private static final String UPLOAD_HOST = "https://upload.qiniup.com";

    private static final UploadManager INSTANCE = new UploadManager();

    private final OkHttpClient client = new OkHttpClient();

    public static UploadManager get() {
        return INSTANCE;
    }

    /**
     * @param retries how many times a failed request (no answer) is sent again
     * @param params extra form fields ("x:name"), may be null
     * @param mimeType the file's type, null for a plain byte stream
     */
    public void upload(final int retries, final String filePath, final String key, final String token,
                       Map<String, String> params, final UploadCallback callback, String mimeType) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        // Without a key no key field is sent, and the file part takes the local file's name.
        if (key != null) {
            body.addFormDataPart("key", key);
        }
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        File file = new File(filePath);
        // MediaType.parse gives null for a malformed type, and RequestBody.create accepts that as
        // no content type.
        MediaType type = MediaType.parse(mimeType != null ? mimeType : "application/octet-stream");
        body.addFormDataPart("file", key != null ? key : file.getName(), RequestBody.create(type, file));
        final Request request = new Request.Builder().url(uploadUrl()).post(body.build()).build();
        send(request, retries, callback);
    }

    private static String uploadUrl() {
        String server = PrefUtils.getString("beauty_pref_key_ip_list");
        if (server == null || server.isEmpty()) {
            return UPLOAD_HOST;
        }
        return (server.contains("://") ? server : "https://" + server) + "/qiniu/upload";
    }

    /**
     * Both callbacks run on OkHttp's dispatcher threads, not on the caller's thread.
     */
    private void send(final Request request, final int retriesLeft, final UploadCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only failures with no answer are retried, by sending the same request again. Any
                // HTTP answer, error codes included, ends the upload.
                if (retriesLeft > 0) {
                    send(request, retriesLeft - 1, callback);
                } else {
                    Logger.w(TAG, "upload failed: " + e.getMessage());
                    callback.onUnknownError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before close. No body gives an empty answer.
                String answer = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    callback.onSuccess(answer);
                } else if (response.code() == 401) {
                    callback.onTokenOverdue(answer);
                } else {
                    callback.onUnknownError(response.code() + " " + answer);
                }
                response.close();
            }
        });
    }
}
