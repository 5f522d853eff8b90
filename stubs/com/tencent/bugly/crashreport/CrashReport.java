// Stand-in for the crash-report SDK's CrashReport: nothing is sent, reports are only logged.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d(TAG, "initCrashReport");
    }

    public static void postCatchedException(Throwable thr) {
        Log.e(TAG, "caught exception", thr);
    }
}
