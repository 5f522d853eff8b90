package com.torretix.main.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.torretix.main.BaseApplication;
import com.torretix.main.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public abstract class UdpBroadcastI {
    /**
     * DatagramSocket.receive cuts any longer datagram to this many bytes.
     */
    private final int BUFFER_SIZE = 1024;
    private final String TAG = "UdpBroadcast";
    /**
     * Current receive loop; a new one replaces it whenever it is null or reports stopped.
     */
    private ReceiveData receiveData = null;
    private int port;
    /**
     * Destination of every send, read when each packet is built, so a change affects only later
     * sends.
     */
    private InetAddress inetAddress;
    /**
     * Shared by the binding thread in open(), the receive loop and every send thread.
     */
    private DatagramSocket socket = null;
    private DatagramPacket packetToSend;
    /**
     * Uses port 48899 and the limited broadcast address without consulting Wi-Fi for the subnet.
     */
    public UdpBroadcastI() {
        port = 48899;
        try {
            inetAddress = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }


    public UdpBroadcastI(int port) {
        this.port = port;
        WifiManager wifi = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // No DHCP info gives 255.255.255.255 from getBroadcastAddress. An IOException also
            // falls back to 255.255.255.255.
            inetAddress = UdpBroadcastI.getBroadcastAddress(wifi);
            Log.e("####", "EEEEEEEEEEEEEEEEEEEE>>>" + inetAddress);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                inetAddress = InetAddress.getByName("255.255.255.255");
                Log.e("####", "FFFFFFFFFFFFFFFFF");

            } catch (UnknownHostException uh) {
                uh.printStackTrace();
            }
        }
    }


    private static InetAddress getBroadcastAddress(WifiManager wifi) throws IOException {
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return InetAddress.getByName("255.255.255.255");
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // The lowest byte becomes the first octet, matching DhcpInfo ints that hold the first
        // octet in their low byte.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }


    /**
     * Setting the stop flag before closing makes the loop exit at its next check even when it is
     * between receives.
     */
    public void close() {
        stopReceive();
        if (null != socket) {
            // closed first: disconnect waits for a receive blocked on another thread, which only
            // the close ends
            socket.close();
            socket.disconnect();
        }
    }

    /**
     * Adopts a socket opened elsewhere instead of binding one; the ReceiveData made here is not
     * started, so packets are read only after startReceiv restarts it.
     */
    public synchronized void open2222(DatagramSocket socket) {
        this.socket = socket;
        if (receiveData == null || receiveData.isStoped()) {
            receiveData = new ReceiveData();
        }
    }

    /**
     * Synchronized, so two callers cannot both bind; a bind failure is only logged, leaving socket
     * null or closed, and the new receive loop then exits on its first check.
     */
    public synchronized void open() {
        LogUtil.e("open()===");
        // The socket is bound on its own thread, and open() waits for it, so the receive thread
        // below starts with the socket ready.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    if (socket == null || socket.isClosed()) {
                        // Created unbound because SO_REUSEADDR has to be set before bind to take
                        // effect.
                        socket = new DatagramSocket(null);
                        socket.setReuseAddress(true);
                        socket.bind(new InetSocketAddress(port));
                        // Without SO_BROADCAST, sending to a broadcast address fails.
                        socket.setBroadcast(true);
                    }
                } catch (SocketException e) {
                    LogUtil.e(Log.getStackTraceString(e));
                }
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; open then goes on without knowing whether the bind
            // finished.
            Thread.currentThread().interrupt();
        }

        if (receiveData == null || receiveData.isStoped()) {  //启动接收线程
            LogUtil.e("receiveData = new ReceiveData() ");
            receiveData = new ReceiveData();
            receiveData.start();
        }
    }


    /**
     * Restarts the existing loop, on a new thread if the old one has ended; does nothing before
     * open or open2222.
     */
    public synchronized void startReceiv() {
        if (null != receiveData) {
            receiveData.restart();
        }
    }

    /**
     * 发送广播
     *
     * @param str 发送的内容
     */
    public void send(final String str) {
        LogUtil.e("发送:::s=" + str + " socket=" + socket + " port=" + port);
        if (null == socket || str == null) return;
        final String trim = str.trim();
        // Encoded with the platform default charset after trimming, so "  hi\n" goes out as the
        // two bytes of "hi".
        final DatagramPacket packet = new DatagramPacket(trim.getBytes(), trim.getBytes().length, inetAddress, port);
        packetToSend = packet;
        try {

            // socket cannot be null here, so this only reopens a socket that close() has closed.
            if (socket == null || socket.isClosed()) {
                open();
            }

            // The send runs on its own thread, so send returns before the datagram leaves and its
            // failures are only logged.
            new Thread() {
                @Override
                public void run() {
                    try {
                        socket.send(packet);
                        Log.e("#", "发送数据包.." + trim);
                    } catch (Exception ee) {
                        LogUtil.e(Log.getStackTraceString(ee));
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", Log.getStackTraceString(e));
        }
    }

    public abstract void onReceived(DatagramPacket packet);

    public abstract void onReceived(List<DatagramPacket> packet);

    /**
     * Takes effect on the next bind or send; an already bound socket keeps its old port and the
     * broadcast address is not recomputed.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Only sets the flag; a receive already blocking keeps waiting until a datagram arrives or the
     * socket is closed.
     */
    public void stopReceive() {
        if (receiveData != null && !receiveData.isStoped()) {
            receiveData.stop();
        }
    }

    //循环接收数据包的线程
    private class ReceiveData implements Runnable {
        /**
         * A Java Thread can be started only once, so a finished thread is replaced before a restart.
         */
        private Thread thread;
        /**
         * Starts false, so a ReceiveData that has never run counts as not stopped.
         */
        private boolean stop;
        private List<DatagramPacket> datagramPackets = null;

        ReceiveData() {
            thread = new Thread(this);
            datagramPackets = new ArrayList<>();
        }

        /**
         * A second start throws IllegalThreadStateException, which is logged, not propagated.
         */
        public void start() {
            try {
                thread.start();
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        boolean isStoped() {
            return stop;
        }

        @Override
        public void run() {
            // Cleared on entry so a thread started after stop() loops again.
            stop = false;
            while (!stop) {
                Log.e("###", ">>> rec run");
                try {
                    //从服务器接收数据
                    DatagramPacket datagramPacket = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
                    // Checked before each receive so that close() or stop() ends the loop.
                    if (socket == null || socket.isClosed() || stop) {
                        stop = true;
                        break;
                    }
                    socket.receive(datagramPacket);
                    String len = datagramPacket.getLength() == 0 ? "0" : "" + datagramPacket.getLength();
                    String datagramPacketStr = new String(datagramPacket.getData(), datagramPacket.getOffset(), datagramPacket.getOffset() + datagramPacket.getLength());
                    Log.e("###", ">>> rec run len:" + len + " datagramPacketStr=" + datagramPacketStr);
                    if (datagramPacket != null) {
                        // Empty datagrams are dropped; the callback runs on this receive thread,
                        // so a slow onReceived delays reading the next packet.
                        if (datagramPacket.getLength() > 0) {
                            onReceived(datagramPacket); //回调函数
                        }
                    }
                } catch (SocketTimeoutException s) {
                    // Reached only if a read timeout was set on the socket, which this class never
                    // does; the loop ends as on any other failure.
                    Log.w(TAG, "Receive packet timeout!");
                    stop = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    stop = true;
                    stop();
                    break;
                }
            }
        }

        /**
         * Does nothing while the thread is alive, so repeated calls cannot start a second reader.
         */
        void restart() {
            Log.e("###", ">>> rec restart");
            try {
                stop = false;
                if (!thread.isAlive()) {
                    // A thread that has already run cannot be started again, so it is replaced.
                    if (thread.getState() == Thread.State.TERMINATED) {
                        thread = new Thread(this);
                    }
                    thread.start();
                }
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        void stop() {
            stop = true;
        }
    }

    /**
     * Same address lookup as the port constructor but on a live object: the socket stays bound to
     * its old port and only later sends use the new port and address.
     */
    public void updatePort(int port) {
        this.port = port;
        WifiManager wifi = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            inetAddress = UdpBroadcastI.getBroadcastAddress(wifi);
            Log.e("####", "CCCCCCCCCCCCCCC>>>" + inetAddress);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                inetAddress = InetAddress.getByName("255.255.255.255");
                Log.e("####", "DDDDDDDDDDDDDDDDDDD");

            } catch (UnknownHostException uh) {
                uh.printStackTrace();
            }
        }
    }
}
