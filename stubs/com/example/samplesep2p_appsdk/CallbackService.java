// Stand-in for the camera P2P SDK's CallbackService: holds the LAN-search and event listeners; nothing calls them.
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

    private static ILANSearch lanSearch;

    private static IEvent event;

    public static void setLANSearchInterface(ILANSearch listener) {
        lanSearch = listener;
    }

    public static void setEventInterface(IEvent listener) {
        event = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
