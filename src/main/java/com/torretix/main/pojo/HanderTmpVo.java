/*
 * Temporary holder used while handling received data. It carries either a system-config TLV or a
 * system-info TLV, the sender's MAC and a request flag, plus IP and uuid strings that setters add
 * later. Each TLV constructor fills one of the two TLV fields and leaves the other null, so a
 * reader can tell which kind of payload arrived by checking which getter returns non-null. Getters
 * return fields as stored, so any String may be null.
 */
package com.torretix.main.pojo;

import com.torretix.main.tlv.SystemConfigTLV;
import com.torretix.main.tlv.SystemInfoTLV;

/**
 * 用于处理收到的数据时,临时保存用
 *
 */
public class HanderTmpVo {

    private SystemConfigTLV systemConfigTLV = null;
    private SystemInfoTLV systemInfoTLV = null;

    private String mac;

    private String ip;

    //电器的UUid
    private String electricalUUid;

    //网关的uuid
    private String repeaterUUId;

    //请求此次请求的uuid
    private String requestUuid;

    //请求标识, 默认0
    private int requestFlag = 0;

    /**
     * Leaves every object field null and requestFlag at 0; all values must then come from setters.
     */
    public HanderTmpVo() {
    }

    /**
     * Sets only the config TLV, MAC and flag; systemInfoTLV, ip and the uuid fields stay null.
     */
    public HanderTmpVo(SystemConfigTLV mSystemConfigTLV, String mMac, int mRequestFlag) {
        this.systemConfigTLV = mSystemConfigTLV;
        this.mac = mMac;
        this.requestFlag = mRequestFlag;
    }

    /**
     * Mirrors the config constructor: it sets the info TLV, MAC and flag, while systemConfigTLV
     * stays null.
     */
    public HanderTmpVo(SystemInfoTLV mSystemInfoTLV, String mMac, int mRequestFlag) {
        this.systemInfoTLV = mSystemInfoTLV;
        this.mac = mMac;
        this.requestFlag = mRequestFlag;
    }

    public SystemConfigTLV getSystemConfigTLV() {
        return systemConfigTLV;
    }

    public void setSystemConfigTLV(SystemConfigTLV systemConfigTLV) {
        this.systemConfigTLV = systemConfigTLV;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getElectricalUUid() {
        return electricalUUid;
    }

    public void setElectricalUUid(String electricalUUid) {
        this.electricalUUid = electricalUUid;
    }

    public String getRepeaterUUId() {
        return repeaterUUId;
    }

    public void setRepeaterUUId(String repeaterUUId) {
        this.repeaterUUId = repeaterUUId;
    }

    public String getRequestUuid() {
        return requestUuid;
    }

    public void setRequestUuid(String requestUuid) {
        this.requestUuid = requestUuid;
    }

    public SystemInfoTLV getSystemInfoTLV() {
        return systemInfoTLV;
    }

    public void setSystemInfoTLV(SystemInfoTLV systemInfoTLV) {
        this.systemInfoTLV = systemInfoTLV;
    }

    public int getRequestFlag() {
        return requestFlag;
    }

    public void setRequestFlag(int requestFlag) {
        this.requestFlag = requestFlag;
    }

    /**
     * Adds each TLV through its own toString, so a null field prints as "null".
     */
    @Override
    public String toString() {
        return "HanderTmpVo [systemConfigTLV=" + systemConfigTLV + ", systemInfoTLV=" + systemInfoTLV + ", mac=" + mac
                + ", ip=" + ip + ", electricalUUid=" + electricalUUid + ", repeaterUUId=" + repeaterUUId
                + ", requestUuid=" + requestUuid + ", requestFlag=" + requestFlag + "]";
    }

}
