package com.lm.camerabase.base;

import android.content.Context;

import com.lm.camerabase.app.AppContextHolder;
import com.lm.camerabase.utils.CameraLogger;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lm.camerabase.utils.Logger;

/**
 * Entry point of the camera library: gives it the app context and where its logs and caught
 * exceptions go.
 */
public class CameraBase {

    /**
     * Call before anything reads AppContextHolder or CameraEnv.getContext, which give null until
     * then.
     */
    public static void init(Context context) {
        AppContextHolder.setContext(context);
    }

    public static void setLogger(CameraLogger logger) {
        Logger.setLogger(logger);
    }

    /**
     * Logger and reporter are passed on together to Logger.
     */
    public static void setReportLogger(CameraLogger logger, ExceptionReporter reporter) {
        Logger.setReportLogger(logger, reporter);
    }
}
