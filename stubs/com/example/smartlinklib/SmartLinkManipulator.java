// Stand-in for the Wi-Fi module set-up library's SmartLinkManipulator: asks for the module on loopback UDP 48899.
package com.example.smartlinklib;

import android.content.Context;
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
 * Nothing is sent over the air. Startconnection sends the probe "JWZH-iRemote" to 127.0.0.1:48899
 * once a second for up to 40 s; the first reply "ip,mac,uuid" is reported through onConnect and
 * onConnectOk, otherwise onConnectTimeOut. Callbacks run on the main looper.
 */
public class SmartLinkManipulator {

    public interface ConnectCallBack {
        void onConnectTimeOut();

        void onConnect(ModuleInfo mi);

        void onConnectOk();
    }

    private static final String TAG = "SmartLink";

    private static final String PROBE = "JWZH-iRemote";

    private static final int PORT = 48899;

    private static final int TRIES = 40;

    private static SmartLinkManipulator instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile Search current;

    public static synchronized SmartLinkManipulator getInstence() {
        if (instance == null) {
            instance = new SmartLinkManipulator();
        }
        return instance;
    }

    /** The network name and password are only logged: this stand-in does not transmit them. */
    public void setConnection(String ssid, String password, Context context)
            throws SocketException, UnknownHostException {
        Log.d(TAG, "setConnection ssid=" + ssid);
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
                InetAddress loopback = InetAddress.getByName("127.0.0.1");
                byte[] probe = PROBE.getBytes("UTF-8");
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
