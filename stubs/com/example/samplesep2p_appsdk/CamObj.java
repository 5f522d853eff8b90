// Stand-in for the camera P2P SDK's CamObj: cameras kept in memory by their DID; connecting checks user and password, settings change the kept camera and answer through the listeners.
package com.example.samplesep2p_appsdk;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers come through IAVListener.updateMsg as the SDK's do: 256 when the status changed
 * (getStatus: 11 connected, 5 no such camera, 8 wrong user or password), 323 for the user
 * setting and 339 for the time setting, whose first byte is 0 when the camera took it.
 */
public class CamObj {

    private static final String TAG = "CamObj";

    /** A camera the stand-in holds: its admin user and password and its time settings. */
    public static final class Camera {
        public String user;
        public String pwd;
        public int now;
        public int timezone;
        public int ntpEnable;
        public String ntpServer;
        public int timezoneIndex;
    }

    private static final Map<String, Camera> CAMERAS = new HashMap<String, Camera>();

    private final List<IAVListener> listeners = new CopyOnWriteArrayList<IAVListener>();

    private String did;

    private String user;

    private String pwd;

    private String name;

    private int status;

    /** Puts a camera with this DID, admin user and password on the network (a test's or a start's set-up). */
    public static synchronized Camera addCamera(String did, String user, String pwd) {
        Camera camera = new Camera();
        camera.user = user;
        camera.pwd = pwd;
        CAMERAS.put(did, camera);
        return camera;
    }

    /** The camera with this DID, or null. */
    public static synchronized Camera camera(String did) {
        return CAMERAS.get(did);
    }

    public static void initAPI() {
    }

    public static void deinitAPI() {
    }

    public static void startSearchInLAN() {
        Log.d(TAG, "LAN search: no broadcast answers here");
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

    /** Connects to the camera of the DID with the user and password set; the status comes as message 256. */
    public int connectDev() {
        Camera camera = camera(did);
        status = camera == null ? 5 : camera.user.equals(user) && camera.pwd.equals(pwd) ? 11 : 8;
        answer(256, status);
        return 0;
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

    /** Sets the camera's user and password (connected only); answered as message 323. */
    public int setUserPwd(String newUser, String newPwd) {
        Camera camera = status == 11 ? camera(did) : null;
        if (camera != null) {
            camera.user = newUser;
            camera.pwd = newPwd;
        }
        answer(323, camera == null ? 1 : 0);
        return 0;
    }

    /** Sets the camera's time, zone offset (seconds east of GMT) and NTP use (connected only); answered as message 339. */
    public int setDatetime(int now, int timezone, int ntpEnable, String ntpServer, int timezoneIndex) {
        Camera camera = status == 11 ? camera(did) : null;
        if (camera != null) {
            camera.now = now;
            camera.timezone = timezone;
            camera.ntpEnable = ntpEnable;
            camera.ntpServer = ntpServer;
            camera.timezoneIndex = timezoneIndex;
        }
        answer(339, camera == null ? 1 : 0);
        return 0;
    }

    private void answer(int type, int value) {
        for (IAVListener listener : listeners) {
            listener.updateMsg(this, type, new byte[] {(byte) value}, 1, 0);
        }
    }
}
