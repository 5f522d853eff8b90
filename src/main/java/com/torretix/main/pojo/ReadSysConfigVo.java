/*
 * Result of reading repeater configuration: a length and an array of short data values. The
 * no-argument constructor is private, so outside code must supply both values at once.
 */
package com.torretix.main.pojo;

import java.util.Arrays;

/**
 * 读取网关配置信息的返回结果
 *
 */
public class ReadSysConfigVo {
    private ReadSysConfigVo() {
    }


    /**
     * Stores the array reference as given and does not compare datal with dbytes.length, so the
     * two can differ.
     */
    public ReadSysConfigVo(int datal, short[] dbytes) {
        this.dataLen = datal;
        this.dataBytes = dbytes;
    }

    private int dataLen = 0;

    private short[] dataBytes = null;

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public short[] getDataBytes() {
        return dataBytes;
    }

    public void setDataBytes(short[] dataBytes) {
        this.dataBytes = dataBytes;
    }

    @Override
    public String toString() {
        return "ReadSysConfigVo [dataLen=" + dataLen + ", dataBytes=" + Arrays.toString(dataBytes) + "]";
    }

}
