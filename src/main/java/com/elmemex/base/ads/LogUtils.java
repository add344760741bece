/*
 * Static wrappers over android.util.Log. The one-argument forms use the shared tag myLog.
 * String.valueOf turns a null message into the text "null" instead of passing null.
 */
package com.elmemex.base.ads;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "myLog";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void showLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
