// Stand-in for the camera P2P SDK's CallbackService: nothing ever calls the LAN-search and event listeners, so they are not kept.
package com.example.samplesep2p_appsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallbackService extends Service {

    public interface ILANSearch {
        void onLANSearch(byte[] pData, int nDataSize);
    }

    public interface IEvent {
        void onEvent(String pDID, int nEventType, int pUserData);
    }

    public static void setLANSearchInterface(ILANSearch listener) {
    }

    public static void setEventInterface(IEvent listener) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
