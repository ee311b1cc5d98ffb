/*
 * Holds one upgrade payload from the server, filled from JSON text or an already parsed object.
 * UpgradeManager reads version, warnType, downloadUrl and md5Apk from it to decide whether to
 * download, force an upgrade or install.
 */
package com.lemon.faceu.common.upgrade;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo
{

    public String content;
    public String downloadUrl;
    public String name;
    public String title;
    public String version;
    public int warnType;
    public String md5Apk;

    /**
     * Empty or null text leaves every field unchanged. Malformed JSON only prints a stack trace
     * and also leaves the fields as they were.
     */
    public void parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                fromJson(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * optString and optInt never throw here: a missing key gives "" or 0. Keys are lowercase, for
     * example "downloadurl" fills downloadUrl.
     */
    public void fromJson(JSONObject obj) {
        content = obj.optString("content");
        downloadUrl = obj.optString("downloadurl");
        name = obj.optString("name");
        title = obj.optString("title");
        version = obj.optString("version");
        warnType = obj.optInt("warntype");
        md5Apk = obj.optString("md5apk");
    }

}
