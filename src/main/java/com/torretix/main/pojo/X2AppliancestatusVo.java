/*
 * Holds one appliance's state from the sync reply. Nothing in the class assigns the fields, so
 * they keep Java defaults (null, 0, 0.0f) unless a reflective parser such as Gson fills them. Each
 * getter returns its field unchanged, and toString lists every field for logging.
 */
package com.torretix.main.pojo;

/**
 * Appliance state in the sync reply (X2ResultVo.appliancestatus).
 */
public class X2AppliancestatusVo {

    private String deviceid;
    private String devicetype;
    private int nuid;
    private int status;
    /**
     * text such as "[1,0]"
     */
    private String statuses;
    /**
     * Separate from the int status; the two are read independently and neither is derived from the
     * other.
     */
    private float fstatus;
    private int battery;
    private int enablestatus;

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public int getNuid() {
        return nuid;
    }

    public int getStatus() {
        return status;
    }

    public String getStatuses() {
        return statuses;
    }

    public float getFstatus() {
        return fstatus;
    }

    public int getBattery() {
        return battery;
    }

    public int getEnablestatus() {
        return enablestatus;
    }

    @Override
    public String toString() {
        return "X2AppliancestatusVo{" +
                "deviceid='" + deviceid + '\'' +
                ", devicetype='" + devicetype + '\'' +
                ", nuid=" + nuid +
                ", status=" + status +
                ", statuses='" + statuses + '\'' +
                ", fstatus=" + fstatus +
                ", battery=" + battery +
                ", enablestatus=" + enablestatus +
                '}';
    }
}
