/*
 * Carries the push extras. Only optFlag, deviceid and nuid have getters, so type, devicetype and
 * majortype leave the object only through toString.
 */
package com.torretix.main.bus;

/**
 * Push extras handed on to the UI.
 * @ClassName: JPushExtrasEvent
 *
 */
public class JPushExtrasEvent extends BaseEvent {
    /**
     * @Fields optFlag : 0 门铃, 1 门锁已开
     */
    private int optFlag;
    private String type;
    private String deviceid;
    private String devicetype;
    private int nuid;
    private String majortype;

    /**
     * Stores each value as given, with no checks.
     */
    public JPushExtrasEvent(int optFlag, String type, String deviceid, String devicetype, int nuid, String majortype) {
        this.optFlag = optFlag;
        this.type = type;
        this.deviceid = deviceid;
        this.devicetype = devicetype;
        this.nuid = nuid;
        this.majortype = majortype;
    }

    public int getOptFlag() {
        return optFlag;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public int getNuid() {
        return nuid;
    }

    /**
     * Lists all six fields, including the three that have no getter.
     */
    @Override
    public String toString() {
        return "JPushExtrasEvent [optFlag=" + optFlag + ", type=" + type + ", deviceid=" + deviceid + ", devicetype="
                + devicetype + ", nuid=" + nuid + ", majortype=" + majortype + "]";
    }
}
