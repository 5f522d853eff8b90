/*
 * Shows short text messages through a custom CToast with one shared look: anchored at the bottom
 * with an offset of 100 and partly transparent. A single lazily created instance keeps the most
 * recent CToast in a field, and each call replaces it.
 */
package com.torretix.main.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.torretix.main.view.CToast;

import java.lang.ref.Reference;

/**
 * @功能描述 : 吐司工具类
 */
public class ToastUtil {
    private Reference<Toast> toast = null;

    private CToast mCToast = null;

    private static volatile ToastUtil toastUtil = null;

    public static ToastUtil getInstance() {
        if (toastUtil == null)
            synchronized (ToastUtil.class) {
                if (toastUtil == null)
                    toastUtil = new ToastUtil();
            }
        return toastUtil;

    }

    public CToast makeText(Context cx, CharSequence text, int duration) {
        try {
            mCToast = CToast.makeText(cx, text, 2500);
            mCToast.setGravity(Gravity.BOTTOM, 0, 100);
            // 150/255 gives about 0.59 opacity.
            mCToast.getView().setAlpha(150.0F / 255.0F);
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }

        // If building failed, the CToast from an earlier call is returned, or a plain new one when
        // there has been no earlier call.
        if (mCToast == null) {
            mCToast = new CToast(cx);
        }
        return mCToast;
    }

    public void showToast(Context cx, int resId) {
        try {
            // An unknown resource id throws here and is only logged, so nothing is shown.
            String e = cx.getResources().getString(resId);
            mCToast = CToast.makeText(cx, e, 2500);
            mCToast.setGravity(Gravity.BOTTOM, 0, 100);
            mCToast.getView().setAlpha(150.0F / 255.0F);
            mCToast.show();
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }

    }

    public void showToast(Context cx, String reString) {
        try {
            mCToast = CToast.makeText(cx, reString, 2500);
            mCToast.setGravity(Gravity.BOTTOM, 0, 100);
            mCToast.getView().setAlpha(150.0F / 255.0F);
            // Errors are logged rather than thrown, so a failed toast never reaches the caller.
            mCToast.show();
        } catch (Exception ex) {
            LogUtil.e(Log.getStackTraceString(ex));
        }
    }



}
