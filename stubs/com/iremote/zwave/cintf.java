// Stand-in for the Z-Wave inclusion service cintf: there is no Z-Wave radio, so every inclusion finds no device.
package com.iremote.zwave;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.torretix.main.bus.ZwareConfigEvent;

import org.simple.eventbus.EventBus;

/**
 * An intent with action ZWARE_ACTION (extras "optType", "ipaddr", "oldnuid") is answered on the
 * app bus with ZwareConfigEvent: first the progress code DEFALUT_CODE, then result 1 with nuid 0,
 * which the add screens show as "add failed". An intent without action does nothing.
 */
public class cintf extends Service {

    public static final String ZWARE_ACTION = "com.iremote.zwave.cintf.ZWARE_ACTION";

    public static final String ZWARE_OPT_TYPE_ADD = "add";

    public static final String ZWARE_OPT_TYPE_DEL = "del";

    public static final String ZWARE_OPT_TYPE_DEFAULT = "default";

    /** Progress ("adding") notice; the final result is 1. */
    public static final int DEFALUT_CODE = 0;

    private static final String TAG = "cintf";

    /** Time between the progress notice and the result. */
    private static final long RESULT_DELAY_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ZWARE_ACTION.equals(intent.getAction())) {
            final String ipaddr = intent.getStringExtra("ipaddr");
            final String optType = intent.getStringExtra("optType");
            Log.d(TAG, "inclusion " + optType + " at " + ipaddr + ": no Z-Wave radio here");
            EventBus.getDefault().post(new ZwareConfigEvent(ipaddr, optType, 0, 0, DEFALUT_CODE));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ZwareConfigEvent(ipaddr, optType, 0, 0, 1));
                }
            }, RESULT_DELAY_MS);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
