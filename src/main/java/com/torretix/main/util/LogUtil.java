package com.torretix.main.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public final class LogUtil {

    private static final String TAG = "iremote";

    private LogUtil() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Second error level, kept for the important traces (push receipt, onDestroy).
     */
    public static void ee(String msg) {
        Log.e(TAG, "[ee] " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * True when the installed package is built debuggable.
     */
    public static boolean isApkDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
