package com.lemon.faceu.sdk.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logger. Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error. A message is kept when its
 * level is at least the current level; it goes to logcat when logToLogcat is set and to the file
 * writer when one is set. The message is passed through String.format only when args are given.
 */
public class Logger {

    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;

    /**
     * Both tables are indexed by level, so they must stay in level order 0 to 4.
     */
    private static final String LEVEL_CHARS = "VDIWE";
    private static final int[] PRIORITIES = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};

    /**
     * Verbose is dropped until setLogLevel(0); a level above 4 drops everything, including errors.
     */
    private static volatile int logLevel = LEVEL_DEBUG;
    private static volatile FileLogWriter writer;
    private static volatile boolean logToLogcat = true;
    private static volatile boolean forceFlush = false;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setWriter(FileLogWriter logWriter) {
        writer = logWriter;
    }

    public static void setLogToLogcat(boolean enable) {
        logToLogcat = enable;
    }

    public static void setForceFlush(boolean force) {
        forceFlush = force;
    }

    public static void flushLogs() {
        // Copied to a local so a concurrent setWriter(null) cannot null it between the check and
        // the call.
        FileLogWriter w = writer;
        if (w != null) {
            w.flush();
        }
    }

    public static void v(String tag, String msg, Object... args) {
        // msg is formatted before log checks the level, so a dropped message still pays for
        // String.format.
        log(LEVEL_VERBOSE, tag, format(msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        log(LEVEL_DEBUG, tag, format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        log(LEVEL_INFO, tag, format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        log(LEVEL_WARN, tag, format(msg, args));
    }

    /**
     * Chosen over the varargs form when the third argument is a Throwable; msg is not formatted
     * here.
     */
    public static void w(String tag, String msg, Throwable tr) {
        log(LEVEL_WARN, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg, Object... args) {
        log(LEVEL_ERROR, tag, format(msg, args));
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(LEVEL_ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void debug(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        i(tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        e(tag, msg, args);
    }

    /** Logs the throwable's stack trace at error level. */
    public static void logThrowable(String tag, Throwable tr) {
        log(LEVEL_ERROR, tag, Log.getStackTraceString(tr));
    }

    /**
     * Without args, msg is kept as is, so a '%' in it needs no escaping. With args, a pattern that
     * doesn't match them makes String.format throw.
     */
    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        return String.format(msg, args);
    }

    private static void log(int level, String tag, String msg) {
        if (level < logLevel) {
            return;
        }
        if (logToLogcat) {
            // A null message is logged as "null".
            Log.println(PRIORITIES[level], tag, String.valueOf(msg));
        }
        FileLogWriter w = writer;
        if (w != null) {
            // SimpleDateFormat isn't thread-safe, so one is made for each call instead of being
            // shared.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            w.write(time + " " + LEVEL_CHARS.charAt(level) + "/" + tag + ": " + msg);
            // Without forceFlush, lines reach the file only when the writer flushes or flushLogs
            // is called.
            if (forceFlush) {
                w.flush();
            }
        }
    }
}
