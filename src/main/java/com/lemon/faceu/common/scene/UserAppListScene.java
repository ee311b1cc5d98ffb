/*
 * Sends a list of app name strings for the logged-in user to the app-list endpoint through
 * SecureHttpScene, and only logs the outcome. start() builds a JSON body with uid, token and an
 * "apps" array copied from the constructor's list. It then attaches appListCallback and runs the
 * scene. The callback tells apart a server error code, a failed request and a certificate error,
 * and nothing is returned to the caller.
 */
package com.lemon.faceu.common.scene;

import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lemon.faceu.common.config.ServerUrls;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.http.SecureHttpScene;
import com.lemon.faceu.sdk.utils.Logger;

public class UserAppListScene {

	public UserAppListScene(ArrayList<String> appArray) {
		appNames = appArray;
	}

	SecureHttpScene.Callback appListCallback = new SecureHttpScene.Callback() {
		@Override
		public void onSuccess2(SecureHttpScene scene, JSONObject json) {
			// A missing ret defaults to -1, so only an explicit ret of 0 is logged as success.
			int ret = json.optInt("ret", -1);
			if (0 != ret) {
				Logger.e("HttpSceneUserAppList", "resp error " + ret);
			} else {
				Logger.i("HttpSceneUserAppList", "req succ");
			}
		}

		@Override
		public void onFailed(SecureHttpScene scene, JSONObject json) {
			Logger.e("HttpSceneUserAppList", "resp error");
		}

		@Override
		public void onCertError(SecureHttpScene scene) {
			Logger.e("HttpSceneUserAppList", "cert invalid");
		}
	};

	ArrayList<String> appNames;

	public void start() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", AppContainer.getInstance().getLoginInfo().getUid());
			json.put("token", AppContainer.getInstance().getLoginInfo().getToken());

			JSONArray appArray = new JSONArray();
			// appNames must not be null; the loop would throw a NullPointerException, which the
			// JSONException handler does not catch.
			for (String s : appNames) {
				appArray.put(s);
			}

			json.put("apps", appArray);
		} catch (JSONException e) {
			Logger.e("HttpSceneUserAppList", "parser error " + e.getMessage());
		}

		SecureHttpScene scene = new SecureHttpScene(
										ServerUrls.userAppListUrl,
										json,
										Looper.myLooper(),
										true);
		scene.setListener(appListCallback);
		scene.run();
	}

}
