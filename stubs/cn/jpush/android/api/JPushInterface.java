// Stand-in for the push SDK's JPushInterface: no push service; setAlias always succeeds.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Nothing is delivered by this stand-in. The action and extra names are what a push broadcast
 * (or a test building one) uses for IRemoteReceiver.
 */
public class JPushInterface {

    private static final String TAG = "JPush";

    private static final String PREFIX = "cn.jpush.android.api.";

    public static final String ACTION_REGISTRATION_ID = PREFIX + "ACTION_REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = PREFIX + "ACTION_MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = PREFIX + "ACTION_NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = PREFIX + "ACTION_NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = PREFIX + "ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = PREFIX + "ACTION_CONNECTION_CHANGE";

    public static final String EXTRA_REGISTRATION_ID = PREFIX + "EXTRA_REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = PREFIX + "EXTRA_MESSAGE";
    public static final String EXTRA_EXTRA = PREFIX + "EXTRA_EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = PREFIX + "EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = PREFIX + "EXTRA_CONNECTION_CHANGE";

    /**
     * Only logs, unlike the real SDK, whose init starts the push service; here no registration,
     * message or notification broadcast ever follows.
     */
    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Returns a fixed value, unlike the real SDK, which gives the ID assigned once registration
     * has succeeded.
     */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /**
     * Answers later, on the main looper, with code 0.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        Log.d(TAG, "setAlias " + alias);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, alias, null);
                }
            }
        });
    }
}
