// Stand-in for the camera sound-wave Wi-Fi set-up SDK's SEAT_API: what it would play is kept as what a camera nearby hears.
package com.smarteye;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SEAT_API {

    /** What a camera within hearing got: one "ssid\npassword" entry per write made while playing. */
    private static final List<String> HEARD = new CopyOnWriteArrayList<String>();

    private int created = -1;

    private boolean playing;

    public static List<String> heard() {
        return HEARD;
    }

    public int SEAT_Init(int a, int b) {
        return 0;
    }

    /** handle[0] receives the handle. */
    public int SEAT_Create(int[] handle, int a, int b) {
        created = 1;
        handle[0] = created;
        return 0;
    }

    public int SEAT_SetCallback(int handle, int a) {
        return 0;
    }

    public int SEAT_Start(int handle) {
        playing = handle == created;
        return playing ? 0 : -1;
    }

    public int SEAT_WriteSSIDWiFi(int handle, int a, byte[] ssid, int ssidLen, byte[] pwd, int pwdLen,
            int cipherMode, Object extra) {
        if (!playing || handle != created) {
            return -1;
        }
        HEARD.add(new String(ssid, 0, ssidLen) + "\n" + new String(pwd, 0, pwdLen));
        return 0;
    }

    public int SEAT_Stop(int handle) {
        playing = false;
        return 0;
    }

    public int SEAT_Destroy(int[] handle) {
        created = -1;
        return 0;
    }

    public int SEAT_DeInit() {
        return 0;
    }
}
