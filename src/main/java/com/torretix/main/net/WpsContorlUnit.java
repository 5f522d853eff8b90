/*
 * Keeps one TCP client for a target ip and port, connects on demand, and passes replies and
 * timeouts to the subclass's onSocketResponseS. Every send is deferred through mHandler by 300 ms;
 * with no client it first connects, and if the client is still missing it re-queues the packet as
 * message 22222 or 33333 for one more connect and a 1000 ms wait. A client still missing then
 * posts message 1, which reports STATE_CONNECT_TIMEOUT and closes. close() clears every pending
 * callback and message on mHandler, so any connect or close cancels sends still waiting.
 */
package com.torretix.main.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torretix.main.bus.WpsRequestEvent;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;

import java.util.Arrays;

public abstract class WpsContorlUnit {
    /**
     * "UNIT_" plus the creation time in milliseconds, so two units created in the same millisecond
     * share an id.
     */
    private String unitId;
    private String ip;
    private String tag;
    private int port;
    private WpsTcpClient socketClient = null;
    private WpsRequestEvent event = null;
    private Packet testPacket = new Packet();
    /**
     * Passed as the reply payload on timeout, together with a read count of 0.
     */
    private byte[] timeoutbyte = {0, 0, 0, 0};


    /**
     * Only STATE_CONNECT_TIMEOUT is used in this class.
     */
    public final int STATE_OPEN = 1;
    public final int STATE_CLOSE = 2;
    public final int STATE_CONNECT_SUCCESS = 3;
    public final int STATE_CONNECT_FAILED = 4;
    public final int STATE_CONNECT_WAIT = 5;
    public final int STATE_CONNECT_TIMEOUT = 6;

    public WpsContorlUnit() {
        this.port = 17998;
        this.unitId = "UNIT_" + String.valueOf(System.currentTimeMillis());
    }

    private WpsTcpClient getSocketClientxxx() {
        if (socketClient == null) {
            LogUtil.e("socket不存在....");
        }
        return socketClient;
    }

    public WpsRequestEvent getEvent() {
        return event;
    }

    public void setEvent(WpsRequestEvent event) {
        this.event = event;
    }

    public Handler mHandler = new WeakHandlerO(this) {

        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // Cases 22222 and 33333 act the same: MyPacket carries packet, send mode and
                // timeout, and with no client one more connect is made and the send retried once
                // after 1000 ms, else message 1 reports a timeout.
                case 22222:
                    final MyPacket myPack = (MyPacket) msg.obj;
                    if (socketClient == null) {
                        initStart2Connect(true);
                        // Posted after initStart2Connect because its close() removes every pending
                        // callback and message on mHandler, which would drop this retry.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (socketClient == null) {
                                    // Message 1 goes to this same handler and lands in the switch
                                    // below.
                                    sendEmptyMessage(1);
                                } else {
                                    socketClient.send(myPack.getPack(), myPack.getTimeout(), myPack.getSendmodlue());
                                }
                            }
                        }, 1000);
                    } else {
                        socketClient.send(myPack.getPack(), myPack.getTimeout(), myPack.getSendmodlue());
                    }
                    break;

                case 33333:
                    final MyPacket myPackX = (MyPacket) msg.obj;
                    if (socketClient == null) {
                        initStart2Connect(true);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (socketClient == null) {
                                    sendEmptyMessage(1);
                                } else {
                                    socketClient.send(myPackX.getPack(), myPackX.getTimeout(), myPackX.getSendmodlue());
                                }
                            }
                        }, 1000);
                    } else {
                        socketClient.send(myPackX.getPack(), myPackX.getTimeout(), myPackX.getSendmodlue());
                    }
                    break;

                // Reports the timeout with four zero bytes and read 0, then drops the client and
                // every pending send.
                case 1:
                    LogUtil.e("RepeaterContorlUnit:  超时");
                    ConnectStatus connectStatus = new ConnectStatus();
                    connectStatus.setConnectState(STATE_CONNECT_TIMEOUT);
                    onSocketResponseS(connectStatus, timeoutbyte, 0, 0);
                    close();
                    break;
            }
        }
    };

    /**
     * Closes any current client first, which also cancels pending sends; returns true once open
     * returns without throwing, and if open throws the new client stays stored and the result is
     * false.
     */
    public boolean initStart2Connect(final boolean sendtest) {
        boolean result = false;
        try {
            close();
            socketClient = new WpsTcpClient(socketListener, mHandler);
            socketClient.open(ip, port);
            LogUtil.e("初始化连接:" + ip);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (socketClient != null) {
                        LogUtil.e("发送初始化包:");  //初始化后叩门
                        if (sendtest) {
                        }
                    }
                }
            }, 200);
            result = true;
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return result;
    }


    /**
     * Unlike the two-argument overload this one is not synchronized and passes the caller's send
     * mode through.
     */
    public void sendPacket(final Packet packet, final long timeout, final int sendmodule) {
        if (socketClient == null) {
            initStart2Connect(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (socketClient == null) {   //发送占位包
                        MyPacket myPack = new MyPacket(packet, sendmodule, timeout);
                        Message msg = mHandler.obtainMessage(33333, myPack);
                        mHandler.sendMessageDelayed(msg, 400);
                    } else {
                        socketClient.send(packet, timeout, sendmodule);
                    }
                }
            }, 300);
        } else {
            // Even with a client present the send waits 300 ms; a close or a new connect within
            // that window cancels it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    socketClient.send(packet, timeout, sendmodule);
                }
            }, 300);
        }
    }


    /**
     * Sends with mode 0; a client still missing after 300 ms triggers a second connect before the
     * packet is re-queued as 22222.
     */
    public synchronized void sendPacket(final Packet packet, final long timeout) {
        if (socketClient == null) {
            initStart2Connect(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (socketClient == null) {   //发送占位包
                        MyPacket myPack = new MyPacket(packet, 0, timeout);
                        Message msg = mHandler.obtainMessage(22222, myPack);
                        // Connects before queuing the message because the connect's close() would
                        // otherwise remove it.
                        initStart2Connect(true);
                        mHandler.sendMessageDelayed(msg, 400);
                        LogUtil.e("socketClient3");
                    } else {
                        LogUtil.e("socketClient2");
                        socketClient.send(packet, timeout, 0);
                    }
                }
            }, 300);
        } else {
            LogUtil.e("socketClient1");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    socketClient.send(packet, timeout, 0);
                }
            }, 300);
        }
    }

    private IWpsSocketResponse socketListener = new IWpsSocketResponse() {

        @Override
        public void onSocketResponse(ConnectStatus connectStatus, byte[] bytes, int read, int sendmodule) {
            LogUtil.e("socketListener收到信息:" + TLVParseUtils.getInstance().toHexString(bytes, read));
            // A reply removes a still-queued timeout message so it cannot report
            // STATE_CONNECT_TIMEOUT.
            mHandler.removeMessages(1);
            onSocketResponseS(connectStatus, bytes, read, sendmodule);
        }

        @Override
        public void onSocketStateChange(ConnectStatus connectStatus) {
        }
    };

    public abstract void onSocketResponseS(ConnectStatus connectStatus, byte[] bytes, int read, int sendmodule);

    /**
     * Clears queued sends and timeouts before closing, then always nulls socketClient so the next
     * send connects again.
     */
    public synchronized void close() {
        try {
            mHandler.removeCallbacksAndMessages(null);
            if (socketClient != null) {
                socketClient.close();
            }
            socketClient = null;
            LogUtil.e("关闭::" + ip + " port=" + port);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Like close, but calls stopSelf on the client and leaves socketClient alone when it is
     * already null.
     */
    public synchronized void destorySelf() {
        try {
            LogUtil.e("删除服务:" + this.toString());
            mHandler.removeCallbacksAndMessages(null);
            if (socketClient != null) {
                socketClient.stopSelf();
                socketClient = null;
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }

    }


    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Used by the next initStart2Connect; an open client keeps its old port.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public WpsTcpClient getSocketClient() {
        return this.socketClient;
    }

    /**
     * Replaces the client without closing the old one or clearing mHandler's queue.
     */
    public void setSocketClient(WpsTcpClient client) {
        this.socketClient = client;
    }


    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "WpsContorlUnit{" +
                ", unitId='" + unitId + '\'' +
                ", ip='" + ip + '\'' +
                ", tag='" + tag + '\'' +
                ", port=" + port +
                ", socketClient=" + socketClient +
                ", event=" + event +
                ", testPacket=" + testPacket +
                ", timeoutbyte=" + Arrays.toString(timeoutbyte) +
                ", mHandler=" + mHandler +
                ", socketListener=" + socketListener +
                '}';
    }
}
