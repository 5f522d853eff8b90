// Stand-in for the Wi-Fi module set-up library's SmartLinkManipulator: hands the Wi-Fi name and password to the module over UDP 48899 on the phone's (loopback) subnet.
package com.example.smartlinklib;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Nothing is sent over the air. Startconnection sends "SMARTLINK\nssid\npassword" to port 48899 of
 * the phone's Wi-Fi broadcast address (from its DHCP info; 127.0.0.1 without one) once a second
 * for up to 40 s; the first reply "ip,mac,uuid" of a module that joined is reported through
 * onConnect and onConnectOk, otherwise onConnectTimeOut. Callbacks run on the main looper.
 */
public class SmartLinkManipulator {

    public interface ConnectCallBack {
        void onConnectTimeOut();

        void onConnect(ModuleInfo mi);

        void onConnectOk();
    }

    private static final String TAG = "SmartLink";

    private static final String PROBE = "SMARTLINK";

    private static final int PORT = 48899;

    private static final int TRIES = 40;

    private static SmartLinkManipulator instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile Search current;

    private volatile String message = PROBE;

    private volatile InetAddress target;

    public static synchronized SmartLinkManipulator getInstence() {
        if (instance == null) {
            instance = new SmartLinkManipulator();
        }
        return instance;
    }

    /** Keeps the network name and password for the module, and where to find it: the Wi-Fi's broadcast address. */
    public void setConnection(String ssid, String password, Context context)
            throws SocketException, UnknownHostException {
        Log.d(TAG, "setConnection ssid=" + ssid);
        message = PROBE + "\n" + ssid + "\n" + password;
        DhcpInfo dhcp = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        int broadcast = dhcp == null || dhcp.ipAddress == 0 ? 0x0100007F : (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        target = InetAddress.getByAddress(new byte[] {(byte) broadcast, (byte) (broadcast >> 8), (byte) (broadcast >> 16), (byte) (broadcast >> 24)});
    }

    public synchronized void Startconnection(ConnectCallBack callback) {
        StopConnection();
        current = new Search(callback);
        current.start();
    }

    public synchronized void StopConnection() {
        Search s = current;
        current = null;
        if (s != null && s.socket != null) {
            s.socket.close();
        }
    }

    private class Search extends Thread {

        final ConnectCallBack callback;

        final DatagramSocket socket;

        Search(ConnectCallBack callback) {
            this.callback = callback;
            DatagramSocket s = null;
            try {
                s = new DatagramSocket();
                s.setSoTimeout(1000);
            } catch (SocketException e) {
                Log.e(TAG, "no socket", e);
            }
            this.socket = s;
        }

        @Override
        public void run() {
            try {
                InetAddress loopback = target == null ? InetAddress.getByName("127.0.0.1") : target;
                if (!loopback.isLoopbackAddress()) {
                    throw new IOException("not on loopback: " + loopback);
                }
                byte[] probe = message.getBytes("UTF-8");
                byte[] buf = new byte[1024];
                for (int i = 0; i < TRIES && current == this; i++) {
                    socket.send(new DatagramPacket(probe, probe.length, loopback, PORT));
                    long end = System.currentTimeMillis() + 1000;
                    while (current == this && System.currentTimeMillis() < end) {
                        DatagramPacket reply = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        String[] info = new String(reply.getData(), reply.getOffset(), reply.getLength(), "UTF-8")
                                .trim().split(",");
                        if (info.length == 3) {
                            ModuleInfo mi = new ModuleInfo();
                            mi.setModuleIP(info[0]);
                            mi.setMac(info[1]);
                            answer(mi);
                            return;
                        }
                    }
                }
            } catch (IOException e) {
                // Also the way StopConnection ends a blocked receive.
                Log.d(TAG, "search ended: " + e.getMessage());
            } catch (RuntimeException e) {
                Log.e(TAG, "search failed", e);
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
            answer(null);
        }

        /** A null module means timeout. Nothing is reported once the search was stopped. */
        private void answer(final ModuleInfo mi) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (current != Search.this) {
                        return;
                    }
                    current = null;
                    if (mi == null) {
                        callback.onConnectTimeOut();
                    } else {
                        callback.onConnect(mi);
                        callback.onConnectOk();
                    }
                }
            });
        }
    }
}
