/*
 * Wraps an int socket connection state and maps it to a display string. The state codes 1 to 6 are
 * instance constants compared against the single stored value.
 */
package com.torretix.main.net;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;

/**
 * socket连接状态封装类
 */
public class ConnectStatus {
    // 连接打开状态值
    public final int STATE_OPEN = 1;
    // 连接关闭状态值
    public final int STATE_CLOSE = 2;
    // 连接成功状态值
    public final int STATE_CONNECT_SUCCESS = 3;
    // 连接失败状态值
    public final int STATE_CONNECT_FAILED = 4;
    // 连接等待状态：准备socket连接
    public final int STATE_CONNECT_WAIT = 5;
    // 连接超时状态值
    public final int STATE_CONNECT_TIMEOUT = 6;

    /**
     * Stays 0 when the no-arg constructor is used, and no constant matches 0.
     */
    private int connectState;

    public ConnectStatus() {

    }

    public ConnectStatus(int connectState) {
        this.connectState = connectState;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public int getValue() {
        return connectState;
    }

    /**
     * <p>Title: getConnectStatusStr</p>
     * <p>Description: 获取socket当前状态字符串</p>
     *
     * @return 状态字符串
     */
    public String getConnectStatusStr() {
        // Stays an empty string for 0 or any code outside 1 to 6.
        String statusStr = "";
        if (connectState == STATE_OPEN) {
            statusStr = "SocketOpen";
        } else if (connectState == STATE_CLOSE) {
            statusStr = "SocketClose";
        } else if (connectState == STATE_CONNECT_SUCCESS) {
            statusStr = "Success";
        } else if (connectState == STATE_CONNECT_FAILED) {
            statusStr = "Failed";
        } else if (connectState == STATE_CONNECT_WAIT) {
            statusStr = "Wait";
        } else if (connectState == STATE_CONNECT_TIMEOUT) {
            // Only the timeout case reads a localized string resource through the application
            // instance, so BaseApplication must already be set up. For example, state 6 yields the
            // v_connect_timeout text.
            statusStr = BaseApplication.getInstance().getString(R.string.v_connect_timeout);
        }
        return statusStr;
    }
}
