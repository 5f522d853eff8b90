package com.torretix.main.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ReceiBytesVo;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.XEncryptByteUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TCP client for the gateway (port 8006), the twin of WpsTcpClient: it connects on its own
 * thread, and message 1 on the supplied Handler is the reply timeout after a send. Received bytes
 * are buffered and cut into 0x7E frames; each frame is stripped of its flags, unescaped and passed
 * to the listener as short values (cmd first, check byte last).
 */
public class MyTcpClient {
    private Socket socket;
    private AtomicInteger sendmodule = new AtomicInteger(0);
    private String ip;
    private int port;

    private BufferedOutputStream outputStream = null;

    private ISocketResponse respListener;
    private final int STATE_OPEN = 1;
    private final int STATE_CLOSE = 2;
    private final int STATE_CONNECT_SUCCESS = 3;
    private ConnectStatus connectStatus = new ConnectStatus(STATE_CLOSE);
    private Handler mHandler;

    /**
     * Bytes received but not yet cut into frames. Each Short holds one byte value.
     */
    private CopyOnWriteArrayList<Short> receiveBuffer = new CopyOnWriteArrayList<Short>();

    /**
     * State changes go through this handler so the listener hears them on the handler's thread.
     * STATE_OPEN is reported as STATE_CONNECT_SUCCESS.
     */
    private Handler mMyHandler = new WeakHandlerO<MyTcpClient>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (this.getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
            }
            switch (msg.what) {
            case STATE_OPEN:
                connectStatus.setConnectState(STATE_CONNECT_SUCCESS);
                respListener.onSocketStateChange(connectStatus);
                break;
            case STATE_CLOSE:
                connectStatus.setConnectState(STATE_CLOSE);
                respListener.onSocketStateChange(connectStatus);
                break;
            }
        }
    };
    /**
     * Tells several clients apart in thread names and log lines.
     */
    private String tcpClientId;

    public MyTcpClient(ISocketResponse respListener, Handler mHandler) {
        this.respListener = respListener;
        this.mHandler = mHandler;
        tcpClientId = "TCP" + System.currentTimeMillis();
    }

    /**
     * Connects on a new thread (2500 ms connect timeout) and always returns true; a failed
     * connect shows up later as STATE_CLOSE.
     */
    public boolean open(String ip, int port) {
        this.ip = ip;
        this.port = port;
        final Socket s = new Socket();
        socket = s;
        try {
            s.setKeepAlive(true);
        } catch (SocketException e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(MyTcpClient.this.ip, MyTcpClient.this.port), 2500);

                    // send() treats a null outputStream as not connected yet.
                    BufferedInputStream in = new BufferedInputStream(s.getInputStream());
                    outputStream = new BufferedOutputStream(s.getOutputStream());

                    mMyHandler.sendEmptyMessage(STATE_OPEN);
                    LogUtil.e("ip==" + MyTcpClient.this.ip + " 连接成功........" + tcpClientId);

                    byte[] value = new byte[1024];
                    while (socket == s) {
                        int currentSize = in.read(value, 0, value.length);
                        if (currentSize == -1) {
                            LogUtil.e("================read=" + currentSize + " " + tcpClientId);
                            mMyHandler.sendEmptyMessage(STATE_CLOSE);
                            break;
                        } else if (currentSize > 0) {
                            onReceive(value, currentSize);
                        }
                    }
                } catch (Exception e) {
                    // Also reached when close() from another thread makes the blocked read throw.
                    LogUtil.e("异常22:" + Log.getStackTraceString(e));
                    if (socket == s) {
                        close();
                    }
                    mMyHandler.sendEmptyMessage(STATE_CLOSE);
                }
                LogUtil.e(Thread.currentThread().getName() + " 结束");
            }
        }, ip + tcpClientId).start();
        return true;
    }

    /**
     * Appends a chunk to the buffer and delivers every complete frame in it.
     */
    private void onReceive(byte[] buf, int len) {
        try {
            LogUtil.e("收到包:" + TLVParseUtils.getInstance().toHexString(buf, len) + " tcpClientId=" + tcpClientId + " ip=" + ip);
            for (int i = 0; i < len; i++) {
                // sign-extended like Packet.setdata(byte[])
                receiveBuffer.add((short) buf[i]);
            }
            while (true) {
                ReceiBytesVo receiBytesVo = XEncryptByteUtil.getInstance().getOutBusinessByte(receiveBuffer);
                if (!receiBytesVo.isSucess()) {
                    break;
                }
                receiveBuffer = receiBytesVo.getListBytes();
                Short[] frame = XEncryptByteUtil.removeHeadAndFoot2Byte(receiBytesVo.getPosByte());
                Short[] sdu = XEncryptByteUtil.getInstance().resumeCharacterByte(frame);
                if (sdu.length == 0) {
                    continue;
                }
                short[] data = XEncryptByteUtil.getInstance().toPrimitives(sdu);
                respListener.onSocketResponse(connectStatus, data, data.length, sendmodule.get());
            }
        } catch (Exception e) {
            // Listener exceptions are only logged so the reader loop keeps running.
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * 关闭服务. Closing the socket ends the reader thread's blocked read.
     */
    public void close() {
        LogUtil.e("关闭 " + tcpClientId);
        mMyHandler.removeCallbacksAndMessages(null);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        outputStream = null;
        socket = null;
        receiveBuffer = new CopyOnWriteArrayList<Short>();
    }

    public void stopSelf() {
        close();
        LogUtil.e("删除,清空");
    }

    /**
     * Writes the packet and arms message 1 on the unit handler after timeout (none when timeout
     * is 0 or less). Not connected yet: retries after 800, 1000 and 1000 ms, then sends message 1
     * at once.
     */
    public synchronized void send(final Packet in, final long timeout, int mo) {
        sendmodule.set(mo);
        // Cancels the previous request's timeout before a new one is armed.
        mHandler.removeMessages(1);
        if (outputStream == null) {
            retrySend(in, timeout, new long[] { 800, 1000, 1000 }, 0);
        } else {
            write(in, timeout);
        }
    }

    private void retrySend(final Packet in, final long timeout, final long[] delays, final int step) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (outputStream != null) {
                    write(in, timeout);
                } else if (step + 1 < delays.length) {
                    LogUtil.e("未连接,重试发送 " + (step + 1));
                    retrySend(in, timeout, delays, step + 1);
                } else {
                    LogUtil.e("返回超时 " + timeout);
                    mHandler.sendEmptyMessage(1);
                }
            }
        }, delays[step]);
    }

    private void write(Packet in, long timeout) {
        BufferedOutputStream out = outputStream;
        try {
            byte[] bytes = in.getPacket();
            LogUtil.e("发送包:" + TLVParseUtils.getInstance().toHexString(bytes, bytes.length) + " tcpClientId=" + tcpClientId);
            out.write(bytes, 0, bytes.length);
            out.flush();
        } catch (Exception e) {
            LogUtil.e("e==" + Log.getStackTraceString(e));
        }
        if (timeout > 0) {
            mHandler.sendEmptyMessageDelayed(1, timeout);
        }
    }

    public String getTcpClientId() {
        return tcpClientId;
    }

    public String getIp() {
        return ip;
    }
}
