/*
 * Describes one appliance placed in a room. Gson fills or writes the fields directly, and the
 * setters let code build an item by hand. Every value is a plain copy with no checks, so any field
 * may be null or 0 when the JSON omits it.
 */
package com.torretix.main.pojo;

/**
 * Appliance placed in a room (X2RoomVo.appliancelist); Gson field names are the JSON keys.
 */
public class X2RoomItemVo {

    private String applianceid;
    private String deviceid;
    private String devicetype;
    private String majortype;
    private String name;
    /**
     * Primitive int, so an absent key reads as 0, not null.
     */
    private int nuid;

    public String getApplianceid() {
        return applianceid;
    }

    public void setApplianceid(String applianceid) {
        this.applianceid = applianceid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getMajortype() {
        return majortype;
    }

    public void setMajortype(String majortype) {
        this.majortype = majortype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNuid() {
        return nuid;
    }

    public void setNuid(int nuid) {
        this.nuid = nuid;
    }
}
