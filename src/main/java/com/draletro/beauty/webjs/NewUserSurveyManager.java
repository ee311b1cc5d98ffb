package com.draletro.beauty.webjs;

import com.lemon.faceu.sdk.utils.CommonUtil;

/**
 * The new-user survey that the global config announces: its picture and page become the camera
 * page's H5 entrance.
 */
public class NewUserSurveyManager {
    private static final NewUserSurveyManager INSTANCE = new NewUserSurveyManager();

    private String imageUrl;
    private String webUrl;

    public static NewUserSurveyManager getInstance() {
        return INSTANCE;
    }

    public void setSurveyUrls(String imageUrl, String webUrl) {
        this.imageUrl = imageUrl;
        this.webUrl = webUrl;
    }

    /** With both urls known, hands them to the H5 entrance and asks it to show. */
    public void checkSurvey() {
        // The entrance is shown only when both urls are non-empty. Otherwise nothing happens, and
        // a later setSurveyUrls plus checkSurvey can still show it.
        if (!CommonUtil.isEmpty(imageUrl) && !CommonUtil.isEmpty(webUrl)) {
            H5EntranceController.getInstance().setEntranceInfo(imageUrl, webUrl);
            H5EntranceController.getInstance().requestEntranceData();
        }
    }
}
