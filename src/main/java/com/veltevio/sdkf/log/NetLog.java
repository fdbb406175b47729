/*
 * Static wrappers that send debug, info and error messages to Android's Log under one fixed tag.
 */
package com.veltevio.sdkf.log;

import android.util.Log;

public final class NetLog {

    private static final String TAG = "sdkf";

    private NetLog() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
