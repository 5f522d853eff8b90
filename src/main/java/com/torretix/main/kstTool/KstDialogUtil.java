/*
 * Lazily created singleton that shows and dismisses per-activity progress dialogs and one-off
 * alert dialogs. Each public call wraps its work in a Runnable handed to runOnMain, so the dialog
 * map and the registration flag are read and written on the main thread. A lifecycle callback,
 * registered the first time a dialog is created, drops an activity's entry when that activity is
 * destroyed.
 */
package com.torretix.main.kstTool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torretix.main.R;
import com.torretix.main.util.LogUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * At most one progress dialog per context. Work runs at once on the main thread and is posted
 * there from other threads. Contexts that are not live activities are ignored.
 */
public class KstDialogUtil {

    private static KstDialogUtil instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys are held weakly, but each ProgressDialog keeps a reference to its context, so entries
     * are cleared by removeDialog and onActivityDestroyed.
     */
    private final Map<Context, ProgressDialog> dialogs = new WeakHashMap<Context, ProgressDialog>();
    /**
     * Stops the lifecycle callbacks from being registered twice; it is read and set only inside
     * the main-thread Runnable of showProgressDialog.
     */
    private boolean lifecycleRegistered = false;
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops the destroyed activity's dialog without dismissing it, so a new instance of
            // that activity gets a fresh dialog.
            dialogs.remove(activity);
        }
    };

    private KstDialogUtil() {
    }

    /**
     * synchronized so two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized KstDialogUtil getInstance() {
        if (instance == null) {
            instance = new KstDialogUtil();
        }
        return instance;
    }

    /**
     * @param flag unused (always 0)
     * @param msg  "" shows the default loading text
     */
    public void showProgressDialog(final Context context, int flag, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Skips finishing activities and non-activity contexts, which is also what makes
                // the Activity cast below valid.
                if (!isLive(context)) {
                    return;
                }
                // msg must not be null, because length() is called on it; an empty string selects
                // R.string.v_loading.
                String text = msg.length() == 0 ? context.getString(R.string.v_loading) : msg;
                try {
                    // Reuses the context's existing dialog and only changes its text, so repeated
                    // calls update one dialog instead of stacking several.
                    ProgressDialog dialog = dialogs.get(context);
                    if (dialog == null) {
                        // Registers through this activity's Application, and that single
                        // registration then covers every later activity.
                        if (!lifecycleRegistered) {
                            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lifecycle);
                            lifecycleRegistered = true;
                        }
                        dialog = new ProgressDialog(context);
                        // Back may dismiss it but an outside touch may not. A back-dismissed
                        // dialog stays in the map, and the next call shows it again because
                        // isShowing() is false.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialogs.put(context, dialog);
                    }
                    dialog.setMessage(text);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    LogUtil.e(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Dismisses the context's progress dialog; nothing happens when there is none.
     */
    public void removeDialog(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The entry is removed before dismissing, so it is gone even if dismiss throws.
                ProgressDialog dialog = dialogs.remove(context);
                if (dialog != null) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        // the activity's window is already gone
                        LogUtil.e(Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    public void showAlertDialog(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!isLive(context)) {
                    return;
                }
                try {
                    new AlertDialog.Builder(context).setMessage(msg)
                            .setPositiveButton(android.R.string.ok, null).show();
                } catch (Exception e) {
                    LogUtil.e(Log.getStackTraceString(e));
                }
            }
        });
    }

    private boolean isLive(Context context) {
        // False for Application or Service contexts and for activities that are already finishing.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private void runOnMain(Runnable r) {
        // On the main thread the work runs inline, so a show followed by a remove happens in that
        // order. From other threads it is queued in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
