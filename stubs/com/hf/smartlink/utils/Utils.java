// Stand-in for the Wi-Fi module set-up library's Utils: SSID helper.
package com.hf.smartlink.utils;

public class Utils {

    /** "\"name\"" becomes "name"; anything else is returned as it is. */
    public static String removeDoubleQuotes(String string) {
        if (string != null && string.length() >= 2 && string.startsWith("\"") && string.endsWith("\"")) {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }
}
