package com.torretix.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.RepeaterListActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.gateway.Gateway;
import standin.gateway.GatewayStandIn;

/** Puts the phone on the gateway stand-in's Wi-Fi and gives tests gateways, bound or waiting to be set up. */
public final class GatewayHost {
    private GatewayHost() {
    }

    public static GatewayStandIn lan() {
        return TestBaseApplication.gateway();
    }

    /**
     * Connects the phone to the stand-in's Wi-Fi (SSID GatewayStandIn.SSID, its own loopback
     * address, the router as DHCP gateway, a /24 netmask) through Robolectric's shadows, with
     * Wi-Fi as the active network.
     */
    public static void onGatewayWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(GatewayStandIn.SSID);
        shadowOf(info).setInetAddress(InetAddress.getByName(lan().phoneIp()));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = androidIp(lan().phoneIp());
        dhcp.gateway = androidIp(lan().routerIp());
        dhcp.netmask = androidIp("255.255.255.0");
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(network);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
    }

    /** A new gateway on the Wi-Fi, waiting to be set up (it answers searches and SmartLink). */
    public static Gateway newGateway() throws Exception {
        return lan().addGateway();
    }

    /**
     * A gateway bound to the account +86 phone, online on the phone's Wi-Fi: the account's next
     * sync lists it. Call it after registering the account, then log in (or sync).
     */
    public static Gateway bindGateway(String phone) throws Exception {
        Gateway g = newGateway();
        int result = TestBaseApplication.cloud().bindGateway("86", phone, g.uuid, g.ip, GatewayStandIn.SSID, g.mac);
        if (result != 0) {
            throw new AssertionError("bindGateway " + phone + ": " + result);
        }
        g.owner = "86:" + phone;
        g.ssid = GatewayStandIn.SSID;
        g.setupMode = false;
        return g;
    }

    /**
     * Puts the phone on the gateway Wi-Fi, logs in to the (registered) account from the login screen and
     * returns the main screen once its first sync is done.
     */
    public static ActivityMain logIn(String phone) throws Exception {
        onGatewayWifi();
        AppHost.skipGuide();
        ActivityMain main = AppHost.logIn(AppHost.loginScreen(), phone, "pwd");
        // LoginActivity selects the home tab again 500 ms later, through the bus's worker thread.
        AppHost.idle(1);
        Thread.sleep(300);
        AppHost.idle(1);
        return main;
    }

    /** Taps the More tab's gateways row and opens the gateway list. */
    public static RepeaterListActivity gatewayList(ActivityMain main) throws Exception {
        main.findViewById(R.id.layout_bottom_more).performClick();
        AppHost.idle(1);
        main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.relativeLayout_iremote).performClick();
        return AppHost.next(RepeaterListActivity.class);
    }

    /**
     * Like AppHost.waitFor, but the app's clock runs five times as fast as the real one (for the
     * set-up screens' waits of several seconds between their steps).
     */
    public static void fastWaitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " " + lan().wpsCommands + " " + lan().gateways.get(lan().gateways.size() - 1).received);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** An address as Android's WifiInfo/DhcpInfo hold it (first octet in the lowest byte). */
    static int androidIp(String ip) throws Exception {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }
}
