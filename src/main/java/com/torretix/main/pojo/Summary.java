/*
 * Turns a NetworkInfo.DetailedState into display text taken from the app's string-array resources,
 * using one array when no SSID is given and another when one is.
 */
package com.torretix.main.pojo;

import android.content.res.Resources;
import android.net.NetworkInfo;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;

public class Summary {

    /**
     * Passing a null ssid selects the array without an SSID.
     */
    static String get(NetworkInfo.DetailedState state) {
        return get(null, state);
    }

    /**
     * Indexes the chosen array by state.ordinal() and returns null if the ordinal is past the end
     * or the entry is empty; for example, an ordinal of 5 with a 4-entry array gives null.
     * Otherwise the entry is used as a String.format pattern with ssid as its argument.
     */
    static String get(String ssid, NetworkInfo.DetailedState state) {
        Resources r = BaseApplication.getInstance().getApplicationContext().getResources();
        String[] networkStateNames = r .getStringArray(ssid == null ? R.array.wifi_status : R.array.wifi_status_with_ssid);
        int index = state.ordinal();
        if (index >= networkStateNames.length || networkStateNames[index].length() == 0) {
            return null;
        }
        return String.format(networkStateNames[index], ssid);
    }

}
