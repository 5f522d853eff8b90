/*
 * Runs in the background to react to bus events. onCreate registers it with the EventBus and
 * onDestroy unregisters it, so events reach it only while the service lives. A login timeout
 * triggers a relogin through the application object. A location request starts a one-shot Baidu
 * location lookup whose first result, if valid, is stored in shared preferences.
 */
package com.torretix.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.torretix.main.BaseApplication;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.bus.ReportLocationEvent;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Background service started by BaseApplication. It answers LoginTimeOutEvent (posted untagged
 * when the cloud replies 10012) by logging in again, and ReportLocationEvent (WpsConfigActivity)
 * by storing the phone's location as SmarkConfigNewActivity does, for the set-owner request.
 */
public class IremoteMainService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("IremoteMainService onCreate");
        // Must pair with the unregister in onDestroy, or the bus keeps a reference to a dead
        // service.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * MAIN delivers on the UI thread whatever thread posted the event.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onLoginTimeOut(LoginTimeOutEvent event) {
        LogUtil.e("LoginTimeOutEvent -> relogin");
        BaseApplication.getInstance().relogin(this);
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onReportLocation(ReportLocationEvent event) {
        // A new client per event, so overlapping requests each run their own lookup.
        final LocationClient client = new LocationClient(this);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Removes the listener and stops the client on the first callback, so each request
                // stores at most one reading.
                client.unRegisterLocationListener(this);
                client.stop();
                // A null result or any coordinate at or below 0 stores nothing, leaving earlier
                // values in place.
                if (location != null && location.getLongitude() > 0 && location.getLatitude() > 0) {
                    // Degrees are scaled by 1,000,000 and truncated to int, e.g. 116.404 becomes
                    // 116404000, which fits below Integer.MAX_VALUE.
                    SharedPreferencesUtils.getInstance().setIntValByKey("longitude", (int) (location.getLongitude() * 1000000));
                    SharedPreferencesUtils.getInstance().setIntValByKey("latitude", (int) (location.getLatitude() * 1000000));
                }
            }
        });
        client.start();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        LogUtil.e("IremoteMainService onDestroy");
        super.onDestroy();
    }
}
