package com.lm.camerabase.utils;

import android.util.Log;

/**
 * The camera library's log. Lines go to the logger set by CameraBase.setLogger (logcat until one
 * is set) and to the report logger when one is set; an error with a Throwable also goes to the
 * exception reporter. msg is passed through String.format only when args are given.
 */
public class Logger {

    /**
     * Volatile so a setter on any thread takes effect for the next line; each method reads a field
     * once into a local, so a concurrent change cannot null it between check and use.
     */
    private static volatile CameraLogger logger;
    private static volatile CameraLogger reportLogger;
    private static volatile ExceptionReporter exceptionReporter;

    public static void setLogger(CameraLogger cameraLogger) {
        logger = cameraLogger;
    }

    /**
     * Passing nulls turns reporting off again.
     */
    public static void setReportLogger(CameraLogger cameraLogger, ExceptionReporter reporter) {
        reportLogger = cameraLogger;
        exceptionReporter = reporter;
    }

    public static void d(String tag, String msg, Object... args) {
        CameraLogger l = logger;
        if (l != null) {
            l.d(tag, msg, args);
        } else {
            // Without a set logger logcat gets the formatted text; a set logger gets msg and args
            // unformatted.
            Log.d(tag, format(msg, args));
        }
        CameraLogger r = reportLogger;
        if (r != null) {
            r.d(tag, msg, args);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        CameraLogger l = logger;
        if (l != null) {
            l.i(tag, msg, args);
        } else {
            Log.i(tag, format(msg, args));
        }
        CameraLogger r = reportLogger;
        if (r != null) {
            r.i(tag, msg, args);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        CameraLogger l = logger;
        if (l != null) {
            l.w(tag, msg, args);
        } else {
            Log.w(tag, format(msg, args));
        }
        CameraLogger r = reportLogger;
        if (r != null) {
            r.w(tag, msg, args);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        CameraLogger l = logger;
        if (l != null) {
            l.e(tag, msg, args);
        } else {
            Log.e(tag, format(msg, args));
        }
        CameraLogger r = reportLogger;
        if (r != null) {
            r.e(tag, msg, args);
        }
    }

    /**
     * This form never formats msg, so a '%' in it is printed as it is.
     */
    public static void e(String tag, String msg, Throwable tr) {
        CameraLogger l = logger;
        if (l != null) {
            l.e(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
        CameraLogger r = reportLogger;
        if (r != null) {
            r.e(tag, msg, tr);
        }
        ExceptionReporter reporter = exceptionReporter;
        // A null tr is still logged but skips the reporter.
        if (reporter != null && tr != null) {
            reporter.report(tr);
        }
    }

    private static String format(String msg, Object... args) {
        // With no args msg goes out unchanged, so text holding a '%' does not throw; with args a
        // bad pattern throws from String.format.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
