/*
 * Reports screen on/off and network type changes to one listener. requestScreenStateUpdate stores
 * the listener and registers a receiver on the application context for three actions. The inner
 * receiver maps each broadcast to a listener method, turning connectivity changes into Wi-Fi, no
 * network or mobile through NetUtil.checkNet.
 */
package com.torretix.main.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.torretix.main.BaseApplication;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;

/**
 * Watches screen on/off and connectivity changes through a receiver registered on the
 * application. The connectivity broadcast is sticky, so the current network state is reported
 * once right after registering.
 */
public class ScreenObserver {

    /**
     * The application context outlives activities, so the registration is not tied to any screen.
     */
    private final Context mContext;
    /**
     * Set only by requestScreenStateUpdate; the receiver uses it without a null check.
     */
    private ScreenStateListener mScreenStateListener;
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();

    public ScreenObserver() {
        mContext = BaseApplication.getInstance();
    }

    /**
     * Call this before any broadcast is expected; the listener passed here receives every
     * callback.
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // onReceive runs on the main thread because no handler is passed.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // -1 none, 1 Wi-Fi, 2/3 mobile
                int type = NetUtil.checkNet();
                // Logged on every connectivity broadcast, including the sticky one delivered at
                // registration.
                LogUtil.e("ScreenObserver network type=" + type);
                // Any value besides 1 and -1, so 2, 3 or any other code, is treated as mobile.
                if (type == 1) {
                    mScreenStateListener.onWifiState();
                } else if (type == -1) {
                    mScreenStateListener.notNetState();
                } else {
                    mScreenStateListener.on3GState();
                }
            }
        }
    }

    /**
     * Implementers receive all five callbacks on the main thread and must not block.
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onWifiState();

        void on3GState();

        void notNetState();
    }
}
