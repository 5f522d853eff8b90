/*
 * Decides from preferences written elsewhere whether a newer build exists. If so, it shows a
 * dialog whose positive button passes the stored download URL to DownLoadApkManager. The singleton
 * has no fields, so each check rereads the preferences. readApk scans an APK's zip
 * end-of-central-directory record for its comment, and getPackagePath gives the installed APK's
 * path for that.
 */
package com.torretix.main.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.torretix.main.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Compares the version the last sync stored (prefs latestiversion, latestversion, description,
 * downloadurl) with the installed versionCode and offers the download.
 */
public class UpdateManager {

    private static UpdateManager updateManager = null;

    private UpdateManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    /**
     * @param isShowDialog always true from the callers: a newer version is always offered
     * @param isManual     also tell the user when there is nothing to update (About screen)
     */
    public void checkAppUpdate(final Context context, boolean isShowDialog, boolean isManual) {
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance();
        // A missing key gives 0, which the next check treats as no version known.
        int latestCode = sp.getIntValByKey("latestiversion", 0);
        final String downloadUrl = sp.getStringValByKey("downloadurl", "");
        int currentCode = getVersionCode(context);
        LogUtil.e("checkAppUpdate latestiversion=" + latestCode + " versionCode=" + currentCode);
        // Both a positive version code and a download URL are needed. Otherwise only a manual
        // check tells the user the version could not be got.
        if (latestCode <= 0 || RemoteUtils.isEmpty(downloadUrl)) {
            if (isManual) {
                ToastUtil.getInstance().showToast(context, context.getString(R.string.t_cannotgetversionmsg));
            }
            return;
        }
        // Equal codes count as current: latest 12 and installed 12 return here, with a toast only
        // when manual.
        if (latestCode <= currentCode) {
            if (isManual) {
                ToastUtil.getInstance().showToast(context, context.getString(R.string.t_isnewversion));
            }
            return;
        }
        String latestName = sp.getStringValByKey("latestversion", "");
        String description = sp.getStringValByKey("description", "");
        // Showing a dialog needs a window, so the context passed in must be an Activity.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.t_down_newapk) + " " + latestName)
                .setMessage(description)
                .setPositiveButton(R.string.t_updatenow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DownLoadApkManager.getDownLoadApkManager().startDownload(context, downloadUrl);
                    }
                })
                .setNegativeButton(R.string.t_updatelater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Failure gives 0, so any positive stored code then counts as newer.
     */
    private int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return 0;
        }
    }

    public static String getPackagePath(Context context) {
        return context.getPackageCodePath();
    }

    /**
     * Reads the APK's zip comment (the channel); null when the file has none or cannot be read.
     */
    public static String readApk(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();
            // End-of-central-directory record: 22 bytes plus a comment of at most 65535 bytes.
            int tail = (int) Math.min(length, 22 + 65535);
            byte[] buf = new byte[tail];
            // For a file shorter than 22 bytes, tail equals length and the loop below never runs,
            // so null is returned.
            raf.seek(length - tail);
            raf.readFully(buf);
            // Scans backwards from the last offset where a full 22-byte record fits, so the
            // signature nearest the end wins.
            for (int i = tail - 22; i >= 0; i--) {
                if (buf[i] == 0x50 && buf[i + 1] == 0x4b && buf[i + 2] == 0x05 && buf[i + 3] == 0x06) {
                    // The comment length is little-endian 16-bit at offset 20: bytes 0x10 0x00
                    // give 16.
                    int commentLen = (buf[i + 20] & 0xff) | ((buf[i + 21] & 0xff) << 8);
                    // Rejects an empty comment, or one that would run past the bytes read.
                    if (commentLen == 0 || i + 22 + commentLen > tail) {
                        return null;
                    }
                    return new String(buf, i + 22, commentLen, Charset.forName("UTF-8"));
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        } finally {
            if (raf != null) {
                try {
                    // A failure while closing is ignored; the result is already decided.
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
