package com.torretix.main.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Every method swallows its own failures, so logging can never
 * throw into the caller.
 */
public final class LogUtil {

    private static final String TAG = "iremote";

    private LogUtil() {
    }

    public static void e(String msg) {
        try {
            Log.e(TAG, String.valueOf(msg));
        } catch (Throwable t) {
        }
    }

    public static void e(String tag, String msg) {
        try {
            Log.e(tag == null ? TAG : tag, String.valueOf(msg));
        } catch (Throwable t) {
        }
    }

    /**
     * Second error level, kept for the important traces (push receipt, onDestroy).
     */
    public static void ee(String msg) {
        try {
            Log.e(TAG, "[ee] " + msg);
        } catch (Throwable t) {
        }
    }

    public static void i(String msg) {
        try {
            Log.i(TAG, String.valueOf(msg));
        } catch (Throwable t) {
        }
    }

    public static void d(String tag, String msg) {
        try {
            Log.d(tag == null ? TAG : tag, String.valueOf(msg));
        } catch (Throwable t) {
        }
    }

    /**
     * True when the installed package is built debuggable.
     */
    public static boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {
            return false;
        }
    }
}
