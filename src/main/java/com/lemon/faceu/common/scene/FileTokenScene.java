/*
 * Requests an upload file name and upload token for a given file prefix, then hands them to the
 * caller's callback. start() builds the request from the logged-in user's uid and token plus the
 * prefix, and enqueues it on the shared dispatcher with this object as listener. The dispatcher
 * later calls onSuccess or onFailed. A reply missing the expected fields is routed through
 * onFailed, so the callback sees it as a failure with null key and token.
 */
package com.lemon.faceu.common.scene;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lemon.faceu.common.config.ServerUrls;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.sdk.utils.Logger;

public class FileTokenScene implements Scene.SceneListener {

	public static interface FileTokenCallback {
		public void onFileToken(boolean bSucc, String key, String token);
	}

	String filePrefix;
	FileTokenCallback callback;

	public FileTokenScene(String filePrefix, FileTokenCallback callback) {
		this.filePrefix = filePrefix;
		this.callback = callback;
	}

	public void start() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", AppContainer.getInstance().getLoginInfo().getUid());
		data.put("token", AppContainer.getInstance().getLoginInfo().getToken());
		data.put("filepre", filePrefix);

		Scene scene = new Scene(ServerUrls.selfDefUploadUrl, data, Looper.getMainLooper());
		AppContainer.getInstance().getSceneDispatcher().enqueue(scene, this);
	}

	@Override
	public void onSuccess(Scene scene, JSONObject data) {
		String key = null;
		String token = null;
		try {
			// Both fields must sit inside the "data" object; getString throws if either is absent,
			// which turns the reply into a failure rather than a success carrying null values.
			JSONObject dataObj = data.getJSONObject("data");
			key = dataObj.getString("filename");
			token = dataObj.getString("qiniutoken");
		} catch (JSONException e) {
			Logger.e("HttpSceneReqFileToken", "parse data failed, " + e.getMessage());
			onFailed(scene, data);
			return;
		}

		// The constructor does not check callback, so a null callback silently drops the result.
		if (null != callback) {
			callback.onFileToken(true, key, token);
		}

	}

	@Override
	public void onFailed(Scene scene, JSONObject data) {
		if (null != callback) {
			callback.onFileToken(false, null, null);
		}
	}
}
