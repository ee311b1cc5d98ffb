/*
 * Stand-in for Tencent Mars xlog's Log (the native logging library, not served): hands each line
 * on to android.util.Log.
 */
package com.tencent.mars.xlog;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
