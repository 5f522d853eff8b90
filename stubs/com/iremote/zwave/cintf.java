// Stand-in for the Z-Wave inclusion service cintf: a node joins at once, with the next free node id and a type from a setting.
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
 * app bus with ZwareConfigEvent: 5 (gateway ready), DEFALUT_CODE (waiting for the device), then
 * result 1 carrying the new node: the lowest node id from 2 (1 is the gateway) that is not in
 * "oldnuid", 0 when all 232 are taken, of the device type in the setting torretix.zwave.type
 * (default 7, a one-way switch; 255 = a type the app does not support). No radio or gateway is
 * contacted. An intent without action does nothing.
 */
public class cintf extends Service {

    public static final String ZWARE_ACTION = "com.iremote.zwave.cintf.ZWARE_ACTION";

    public static final String ZWARE_OPT_TYPE_ADD = "add";

    public static final String ZWARE_OPT_TYPE_DEL = "del";

    public static final String ZWARE_OPT_TYPE_DEFAULT = "default";

    /** Progress ("adding") notice; the final result is 1. */
    public static final int DEFALUT_CODE = 0;

    private static final String TAG = "cintf";

    /** Time between the notices. */
    private static final long STEP_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ZWARE_ACTION.equals(intent.getAction())) {
            String ipaddr = intent.getStringExtra("ipaddr");
            String optType = intent.getStringExtra("optType");
            int type = Integer.parseInt(System.getProperty("torretix.zwave.type", "7"));
            int nuid = freeNodeId(intent.getByteArrayExtra("oldnuid"));
            Log.d(TAG, optType + " at " + ipaddr + ": node " + nuid + " of type " + type);
            post(new ZwareConfigEvent(ipaddr, optType, 0, 0, 5), 0);
            post(new ZwareConfigEvent(ipaddr, optType, 0, 0, DEFALUT_CODE), STEP_MS);
            post(new ZwareConfigEvent(ipaddr, optType, type, nuid, 1), 2 * STEP_MS);
        }
        return START_NOT_STICKY;
    }

    private static int freeNodeId(byte[] used) {
        boolean[] taken = new boolean[256];
        for (int i = 0; used != null && i < used.length; i++) {
            taken[used[i] & 0xFF] = true;
        }
        for (int id = 2; id <= 232; id++) {
            if (!taken[id]) {
                return id;
            }
        }
        return 0;
    }

    private void post(final ZwareConfigEvent event, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        }, delay);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
