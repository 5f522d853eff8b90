package com.torretix.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torretix.main.BaseApplication;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.util.LogUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Background service started by BaseApplication. It answers LoginTimeOutEvent (posted untagged
 * when the cloud replies 10012) by logging in again.
 */
public class IremoteMainService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("IremoteMainService onCreate");
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onLoginTimeOut(LoginTimeOutEvent event) {
        LogUtil.e("LoginTimeOutEvent -> relogin");
        BaseApplication.getInstance().relogin(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        LogUtil.e("IremoteMainService onDestroy");
        super.onDestroy();
    }
}
