/*
 * Keeps a Wi-Fi scan result's SSID and one security class, worked out from its capabilities text
 * at construction.
 */
package com.torretix.main.pojo;

import android.content.Context;
import android.net.wifi.ScanResult;

/**
 * One Wi-Fi network from a scan, as listed in ChoiceWifiListActivity.
 */
public class AccessPointI {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private String ssid;
    private int security;

    public AccessPointI(Context context, ScanResult result) {
        this.ssid = result.SSID;
        this.security = getSecurity(result);
    }

    private static int getSecurity(ScanResult result) {
        // A null capabilities string counts as an open network (SECURITY_NONE).
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        // The checks run in the order WEP, PSK, EAP and the first match wins.
        // "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, and a string containing both PSK and EAP also
        // gives PSK.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * One of the SECURITY_* values.
     */
    public int getSecurity() {
        return security;
    }
}
