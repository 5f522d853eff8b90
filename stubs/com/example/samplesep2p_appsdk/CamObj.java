// Stand-in for the camera P2P SDK's CamObj: there is no camera, so searches find nothing and connecting fails.
package com.example.samplesep2p_appsdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CamObj {

    private static final String TAG = "CamObj";

    /** The camera was not found (what getStatus reports after a connect attempt). */
    private static final int STATUS_NOT_FOUND = 5;

    private final List<IAVListener> listeners = new CopyOnWriteArrayList<IAVListener>();

    private String did;

    private String user;

    private String pwd;

    private String name;

    private int status;

    public static void initAPI() {
    }

    public static void deinitAPI() {
    }

    public static void startSearchInLAN() {
        Log.d(TAG, "LAN search: no camera here");
    }

    public static void stopSearchInLAN() {
    }

    public void regAVListener(IAVListener listener) {
        listeners.add(listener);
    }

    public void unregAVListener(IAVListener listener) {
        listeners.remove(listener);
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Returns a negative status: no camera answers. */
    public int connectDev() {
        status = STATUS_NOT_FOUND;
        Log.d(TAG, "connectDev " + did + ": no camera here");
        return -1;
    }

    public void disconnectDev() {
        status = 0;
    }

    public int getStatus() {
        return status;
    }

    public String getProductSeriesStr() {
        return "";
    }
}
