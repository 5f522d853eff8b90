// Stand-in for the camera P2P SDK's CamObj: there is no camera, so searches find nothing and connecting fails.
package com.example.samplesep2p_appsdk;

import android.util.Log;

public class CamObj {

    private static final String TAG = "CamObj";

    private String did;

    private String user;

    private String name;

    public static void initAPI() {
    }

    public static void deinitAPI() {
    }

    public static void startSearchInLAN() {
        Log.d(TAG, "LAN search: no camera here");
    }

    public static void stopSearchInLAN() {
    }

    /** No frames or messages ever come, so the listener is not kept. */
    public void regAVListener(IAVListener listener) {
    }

    public void unregAVListener(IAVListener listener) {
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
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Returns a negative status: no camera answers. */
    public int connectDev() {
        Log.d(TAG, "connectDev " + did + ": no camera here");
        return -1;
    }

    public void disconnectDev() {
    }

    /** Never connected. */
    public int getStatus() {
        return 0;
    }

    public String getProductSeriesStr() {
        return "";
    }
}
