/*
 * Fetches an upload key, token and optional URL for the logged-in user and reports them through a
 * callback. start() enqueues a request carrying uid and token on the shared dispatcher. onSuccess
 * accepts only ret 0 together with a "data" string that itself holds JSON. Every other outcome,
 * including parse errors, goes through onFailed, which reports false with null values.
 */
package com.lemon.faceu.common.scene;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import com.lemon.faceu.common.config.ServerUrls;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuTokenScene implements Scene.SceneListener {

	public static interface QiniuTokenCallback {
		public void onTokenReady(boolean bSucc, String key, String token, String url);
	}

	QiniuTokenCallback callback;

	public QiniuTokenScene(QiniuTokenCallback callback) {
		this.callback = callback;
	}

	public void start() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", AppContainer.getInstance().getLoginInfo().getUid());
		data.put("token", AppContainer.getInstance().getLoginInfo().getToken());

		Scene scene = new Scene(ServerUrls.uploadFigureUrl, data, Looper.getMainLooper());
		AppContainer.getInstance().getSceneDispatcher().enqueue(scene, this);
	}

	@Override
	public void onSuccess(Scene scene, JSONObject data) {
		try {
			// Both ret and errmsg must be present; a missing one throws and ends in the catch
			// below as a failure.
			int ret = data.getInt("ret");
			Logger.i("HttpSceneGetQiniuToken", "ret:" + ret + "|errmsg:" + data.getString("errmsg"));

			if (ret == 0) {
				// "data" is a JSON-encoded string rather than a nested object, so it is parsed a
				// second time below; the value "0" is treated as no token.
				String jsonString = data.getString("data");

				if (jsonString == null || jsonString.equals("0")) {
					onFailed(scene, null);
					return;
				}

				JSONObject obj = new JSONObject(jsonString);
				String key = obj.getString("filename");
				String token = obj.getString("qiniutoken");
				// url is optional and becomes an empty string when absent, while filename and
				// qiniutoken are required and throw if missing.
				String url = obj.optString("url");

				if (null != callback) {
					callback.onTokenReady(true, key, token, url);
				}
			} else {
				onFailed(scene, null);
			}
		} catch (JSONException e) {
			Logger.e("HttpSceneGetQiniuToken", "getInt failed, " + e.getMessage());
			onFailed(scene, null);
		}
	}

	@Override
	public void onFailed(Scene scene, JSONObject data) {
		if (null != callback) {
			callback.onTokenReady(false, null, null, null);
		}
	}

}
