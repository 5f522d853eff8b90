// Stand-in for the camera sound-wave Wi-Fi set-up SDK's SEAT_API: plays nothing; every call returns 0.
package com.smarteye;

public class SEAT_API {

    public int SEAT_Init(int a, int b) {
        return 0;
    }

    /** handle[0] receives the handle. */
    public int SEAT_Create(int[] handle, int a, int b) {
        handle[0] = 0;
        return 0;
    }

    public int SEAT_SetCallback(int handle, int a) {
        return 0;
    }

    public int SEAT_Start(int handle) {
        return 0;
    }

    public int SEAT_WriteSSIDWiFi(int handle, int a, byte[] ssid, int ssidLen, byte[] pwd, int pwdLen,
            int cipherMode, Object extra) {
        return 0;
    }

    public int SEAT_Stop(int handle) {
        return 0;
    }

    public int SEAT_Destroy(int[] handle) {
        return 0;
    }

    public int SEAT_DeInit() {
        return 0;
    }
}
