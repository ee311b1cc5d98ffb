/*
 * Gathers network, device, login and app details into a JSON object with a nested "header" object,
 * and sends it to the page through callback.callJs under the name "getInfo". The task takes no
 * input, so parseParams2 ignores what it is given. The callbackId passed to the constructor goes
 * unchanged into the third callJs argument. A JSONException while building the object stops the
 * send, and the page gets no reply.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.config.PathConfig;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.security.SignUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoTask extends WebJsTask {

    private String callbackId;

    public DeviceInfoTask(Activity activity, TaskCallback callback, String callbackId) {
        super(activity, callback);
        this.callbackId = callbackId;
    }

    @Override
    public void parseParams2(String params) {}

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isSameAs(WebJsTask task) {
        return false;
    }

    @Override
    public void execute() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("ac",CompatUtil.getNetworkType());
            deviceInfo.put("device_type",CompatUtil.getManufacturer() + " " + CompatUtil.getModel());
            deviceInfo.put("uuid",CompatUtil.getUuid());
            deviceInfo.put("openudid",CompatUtil.getOpenUdid(activity));
            deviceInfo.put("rom",CompatUtil.getRomName() + "  " + CompatUtil.getRomVersion());
            deviceInfo.put("update_version_code",CompatUtil.getUpdateVersionCode());
            // When there is no login info, uid and token fall back to empty strings instead of
            // dereferencing null; the header uid below does the same.
            deviceInfo.put("uid",AppContainer.getInstance().getLoginInfo() == null ? "" : AppContainer.getInstance().getLoginInfo().getUid());
            deviceInfo.put("token",AppContainer.getInstance().getLoginInfo() == null ? "" : AppContainer.getInstance().getLoginInfo().getToken());

            JSONObject header = new JSONObject();
            header.put("lan",CompatUtil.getLanguage());
            header.put("loc",AppContainer.getInstance().getLocation());
            header.put("pf", String.valueOf(AppContainer.getInstance().getPlatformFlag()));
            header.put("vr", String.valueOf(PathConfig.versionCode));
            header.put("sysvr", AppContainer.getInstance().getSystemVersion());
            header.put("ch", PathConfig.CHANNEL);
            header.put("ssid", AppContainer.getInstance().getDeepLinkTag());
            header.put("appvr", "1.5.0");
            header.put("HDR-TDID",AppContainer.getInstance().getDeviceId());
            header.put("HDR-TIID", AppContainer.getInstance().getInstallId());
            // One time reading feeds both HDR-Device-Time and SignUtil.sign, so the signature is
            // computed over exactly the time value that is sent.
            String serverTime = String.valueOf(ScreenUtils.getServerTime());
            header.put("HDR-Device-Time", serverTime);
            header.put("HDR-Sign", SignUtil.sign(serverTime));
            header.put("HDR-Sign-Ver", SignUtil.getSignVersion());
            header.put("uid", AppContainer.getInstance().getLoginInfo() == null ? "" : AppContainer.getInstance().getLoginInfo().getUid());
            header.put("COMPRESSED", "1");
            header.put("did", CompatUtil.getUuid());
            // Only model, manufacturer and GPU renderer go through StringUtils.encode; the other
            // header fields are stored as returned.
            header.put("model", StringUtils.encode(CompatUtil.getModel()));
            header.put("manu", StringUtils.encode(CompatUtil.getManufacturer()));
            header.put("GPURender", StringUtils.encode(
                    CompatUtil.getGpuInfo(AppContainer.getInstance().getContext()).renderer));

            deviceInfo.put("header",header);

            // The page receives everything wrapped under a single "deviceInfo" key.
            JSONObject data = new JSONObject().put("deviceInfo",deviceInfo);

            callback.callJs("getInfo",data,callbackId);

        } catch (JSONException e) {
            // Any failed put lands here, after which callJs is skipped entirely.
            e.printStackTrace();
        }

    }

    @Override
    public void cancel() {

    }
}
