/*
 * Answers network questions for the rest of the app. Static helpers keep a Wi-Fi password in
 * private preferences, classify the active connection through ConnectivityManager, and scan
 * network interfaces for an IPv4 address. Instance methods read SSID, BSSID, IP and gateway from
 * the Wi-Fi manager. Every lookup except getWiFiPassword goes through BaseApplication's
 * application context. The WifiInfo snapshot is taken once, when an instance is built, so instance
 * answers reflect the connection at that moment and a new instance is needed after the network
 * changes.
 */
package com.torretix.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torretix.main.BaseApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * @功能描述 : 手机网络检测的帮助类
 */
public class NetUtil {
    private static final String TAG = "NetUtil";

    private WifiManager mWifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
    private WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

    private static final int BUILD_VERSION_JELLYBEAN = 17;

    public static String getWiFiPassword(Context context) {
        // Reads the same file and key that saveWiFiPassword writes, and returns null when nothing
        // has been saved yet.
        SharedPreferences config = context.getSharedPreferences("iremote_key", Context.MODE_PRIVATE);
        return config.getString("WifiPassword", null);
    }

    public static void saveWiFiPassword(String pwd) {
        LogUtil.d(TAG, "saveWiFiPassword()");
        SharedPreferences.Editor config = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("iremote_key", Context.MODE_PRIVATE).edit();
        config.putString("WifiPassword", pwd);
        // commit writes synchronously, so a getWiFiPassword call made right after this sees the
        // new value.
        config.commit();
    }

    public String getBaseSSID() {
        return mWifiInfo.getBSSID();
    }

    public String getCurrentIpAddressConnected() {
        // WifiInfo packs the address into an int with the first octet in the lowest byte, so the
        // bytes are printed from low to high; for example 0x0101A8C0 becomes 192.168.1.1.
        int ip = mWifiInfo.getIpAddress();

        String ipString = String.format("%d.%d.%d.%d", (ip & 0xff),
                (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));

        return ipString.toString();
    }

    public String getCurrentSSID() {
        if (mWifiInfo == null) {
            return null;
        }

        String ssid = mWifiInfo.getSSID();
        ssid = removeSSIDQuotes(ssid);

        return ssid;
    }

    public String getGatewayIpAddress() {
        // Uses the same low-byte-first decoding as getCurrentIpAddressConnected, applied to the
        // gateway from DHCP info that is fetched fresh on each call.
        int ip1 = mWifiManager.getDhcpInfo().gateway;
        String ip2 = String.format(
                "%d.%d.%d.%d",
                (ip1 & 0xff),
                (ip1 >> 8 & 0xff),
                (ip1 >> 16 & 0xff),
                (ip1 >> 24 & 0xff)).toString();
        return ip2;
    }

    public boolean isWifiConnected() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        ConnectivityManager ConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the Wi-Fi network by type rather than for the active network that the static
        // checks below use.
        NetworkInfo mWiFiNetworkInfo = ConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWiFiNetworkInfo.isConnected();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getNetworkInfo();
        // Having no active network counts as unavailable.
        return info != null ? info.isAvailable() : false;
    }

    /**
     * 连接的是wifi
     */
    public static boolean isWifi() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Shared by isNetworkAvailable, isWifi and isMobile; it returns null when there is no active
     * network, and each of those callers treats that as false.
     */
    private static NetworkInfo getNetworkInfo() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * 获取本机第一个非回环的IPv4地址
     */
    public static String getPsdnIp() {
        String net_ip = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first address that passes ends both loops, so the result depends on the
                    // order in which interfaces are enumerated.
                    if (!inetAddress.isLoopbackAddress()
                            && (inetAddress instanceof Inet4Address)) {
                        net_ip = inetAddress.getHostAddress();
                        return net_ip;
                    }

                }
            }
        } catch (Exception ex) {
            // Any failure while listing interfaces yields the same empty string as finding no
            // address.
            return "";
        }

        return "";
    }

    /**
     * @ 方法描述：检测网络类型
     */
    public static int checkNet() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Result codes are -1 when no network is both available and connected, 1 for Wi-Fi, 2 for
        // a non-Wi-Fi network whose subtype is GPRS or EDGE, and 3 for any other connected
        // non-Wi-Fi network.
        int type = -1;
        if (info != null && info.isAvailable() && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = 1;
            } else {
                int subType = info.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        }
        return type;
    }

    public static String removeSSIDQuotes(String ssid) {
        // Starting from JELLYBEAN, ie SDK version 17,
        // SSID is surrounded by quotes
        if (Build.VERSION.SDK_INT >= BUILD_VERSION_JELLYBEAN) {
            // Quotes are removed only when they appear at both ends, so a name wrapped in quotes
            // comes back bare, while a name with a quote at one end only is returned unchanged.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }

        return ssid;
    }
}
