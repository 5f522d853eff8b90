/*
 * Builds a rounded, semi-transparent dark TextView and shows it as the view of a Toast, then
 * cancels that Toast after the chosen delay. makeText and setGravity only store values in fields.
 * show() reads them later, inside a Runnable posted to the main looper.
 */
package com.torretix.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torretix.main.util.PhoneUtil;

/**
 * Toast whose duration is given in milliseconds (up to Toast.LENGTH_LONG's 3.5 s). It may be
 * built and shown from any thread: the view is made by the caller, the Toast itself on the main
 * thread.
 */
public class CToast {

    private final Context mContext;
    private final TextView mView;
    private int mDuration = 2500;
    private int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int mX;
    private int mY;

    public CToast(Context context) {
        // The Toast is created from the application context, while the TextView below uses the
        // context passed in.
        mContext = context.getApplicationContext();
        mView = new TextView(context);
        int padH = PhoneUtil.dip2px(context, 16);
        int padV = PhoneUtil.dip2px(context, 10);
        mView.setPadding(padH, padV, padH, padV);
        mView.setTextColor(Color.WHITE);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC is about 80% opaque.
        bg.setColor(0xCC333333);
        bg.setCornerRadius(PhoneUtil.dip2px(context, 8));
        mView.setBackgroundDrawable(bg);
    }

    public static CToast makeText(Context context, CharSequence text, int durationMs) {
        CToast cToast = new CToast(context);
        cToast.mView.setText(text);
        // Values above Toast.LENGTH_LONG's time have no further effect, since the cancel only
        // shortens the display.
        cToast.mDuration = durationMs;
        return cToast;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mX = xOffset;
        mY = yOffset;
    }

    public View getView() {
        return mView;
    }

    public void show() {
        // The same main-thread Handler later posts the cancel, so both steps run on the main
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = new Toast(mContext);
                toast.setView(mView);
                toast.setGravity(mGravity, mX, mY);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                // Cut LENGTH_LONG to the requested time.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With the default 2500 ms, the toast goes about 1 s before LENGTH_LONG
                        // would end it.
                        toast.cancel();
                    }
                }, mDuration);
            }
        });
    }
}
