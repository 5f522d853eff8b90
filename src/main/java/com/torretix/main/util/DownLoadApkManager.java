/*
 * Downloads an APK after the user confirms it in a dialog, then hands it to the package installer.
 * downloadApkFromUrl shows a confirm dialog, and its positive button calls startDownload.
 * startDownload shows a progress dialog, runs download on a thread named "apk-download", and posts
 * the result back through mainHandler to either a toast or install. The single shared instance
 * holds no per-download state beyond mainHandler, and every download writes to the same file name.
 */
package com.torretix.main.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torretix.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks, downloads an APK into the app's files dir and hands it to the package installer.
 */
public class DownLoadApkManager {

    /**
     * Fixed name in the app's files dir; openFileOutput without MODE_APPEND truncates, so each
     * download replaces the previous file.
     */
    private static final String APK_NAME = "download.apk";

    private static DownLoadApkManager instance = null;

    /**
     * Tied to the main looper whichever thread builds the instance, so runnables posted from the
     * worker touch the dialogs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownLoadApkManager() {
    }

    public static synchronized DownLoadApkManager getDownLoadApkManager() {
        if (instance == null) {
            instance = new DownLoadApkManager();
        }
        return instance;
    }

    /**
     * The context is used to show a dialog, so it has to be an Activity. Cancel only closes the
     * dialog, and nothing is downloaded unless the positive button is pressed.
     */
    public void downloadApkFromUrl(final Context context, final String url, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.v_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownload(context, url);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Downloads on a worker with a progress dialog, then starts the installer. Shared with
     * UpdateManager.
     */
    void startDownload(final Context context, final String url) {
        // A maximum of 100 matches the whole-number percent that download posts. The dialog is not
        // cancellable, so it stays up until the worker's result is posted back.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.t_downloading);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The worker, the toast and the installer use the application context rather than the
        // possibly finished caller.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns null on any failure, which the posted runnable turns into the failure
                // toast.
                final File apk = download(appContext, url, progressDialog);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the dialog's window is already gone, dismiss can throw; the exception
                        // is only logged, so the result is still handled.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            LogUtil.e(Log.getStackTraceString(e));
                        }
                        if (apk == null) {
                            ToastUtil.getInstance().showToast(appContext, appContext.getString(R.string.v_loadfail_notnet));
                        } else {
                            install(appContext, apk);
                        }
                    }
                });
            }
        }, "apk-download").start();
    }

    @SuppressWarnings("deprecation")
    private File download(Context context, String url, final ProgressDialog progressDialog) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // getContentLength gives -1 when the server sends no length; then the check below
            // skips every progress update and the bar stays at 0.
            int total = conn.getContentLength();
            in = conn.getInputStream();
            // World-readable, or the package installer (another app) cannot open the file.
            out = context.openFileOutput(APK_NAME, Context.MODE_WORLD_READABLE);
            byte[] buf = new byte[8192];
            int len;
            long done = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (total > 0) {
                    // Worked example: with 500,000 of 2,000,000 bytes done, 500,000 * 100 /
                    // 2,000,000 = 25. done is a long, so done * 100 cannot overflow the way an int
                    // would above about 21 MB.
                    final int percent = (int) (done * 100 / total);
                    // One runnable is posted per chunk read, up to 8 KB each, so a large file
                    // queues many small progress updates.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(percent);
                        }
                    });
                }
            }
            out.flush();
            // getFileStreamPath gives the File for the same name openFileOutput wrote, which
            // install turns into a file URI.
            return context.getFileStreamPath(APK_NAME);
        } catch (Exception e) {
            // Timeouts, I/O errors and error HTTP statuses (where getInputStream throws) all end
            // here. A partly written file can remain, but the caller gets null.
            LogUtil.e("download failed " + url + " " + Log.getStackTraceString(e));
            return null;
        } finally {
            // Close errors are ignored, and the connection is still disconnected after both
            // streams close.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context here is the application context, not
     * an Activity. If no app can handle the intent, startActivity throws, and the exception is
     * only logged.
     */
    private void install(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
}
