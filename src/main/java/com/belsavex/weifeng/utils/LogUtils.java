/*
 * Passes each message and its tag unchanged to the android.util.Log call of the same level (error,
 * warning, info or debug), adding nothing.
 */
package com.belsavex.weifeng.utils;

import android.util.Log;

/**
 * Log helpers that go to android.util.Log.
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
