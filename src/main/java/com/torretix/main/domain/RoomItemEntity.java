/*
 * Stores one item placed in a room, keyed by mainKeyId and tied to its room through roomId. Each
 * row holds device and appliance ids, major and device types, an int nuid, a phone number and a
 * user account. Every String getter except getMainKeyId passes its field through
 * RemoteUtils.getConvertNull2Emtpy. nuid is a primitive int that holds 0 when never set.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torretix.main.util.RemoteUtils;

import java.io.Serializable;

@DatabaseTable
public class RoomItemEntity implements Serializable {
    @DatabaseField(id = true)
    private String mainKeyId;
    /**
     * Matches RoomEntity.roomId by value only. No foreign key is declared, so deleting a room
     * leaves its items in the table unless callers remove them.
     */
    @DatabaseField
    private String roomId;
    @DatabaseField
    private String name;
    /**
     * deviceid and applianceid are independent columns, and the class does not check that either
     * one is set.
     */
    @DatabaseField
    private String deviceid;
    @DatabaseField
    private String applianceid;
    @DatabaseField
    private String majortype;
    @DatabaseField
    private String devicetype;
    /**
     * Same name as Electrical.nuid, but no link between the two is declared here.
     */
    @DatabaseField
    private int nuid;
    @DatabaseField
    private String phonenumber;
    @DatabaseField
    private String userAccount;
    public String getMainKeyId() {
        return mainKeyId;
    }
    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }
    public String getRoomId() {
        return RemoteUtils.getConvertNull2Emtpy(roomId);
    }
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
    public String getName() {
        return RemoteUtils.getConvertNull2Emtpy(name);
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDeviceid() {
        return RemoteUtils.getConvertNull2Emtpy(deviceid);
    }
    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
    public String getApplianceid() {
        return RemoteUtils.getConvertNull2Emtpy(applianceid);
    }
    public void setApplianceid(String applianceid) {
        this.applianceid = applianceid;
    }
    public String getMajortype() {
        return RemoteUtils.getConvertNull2Emtpy(majortype);
    }
    public void setMajortype(String majortype) {
        this.majortype = majortype;
    }
    public String getDevicetype() {
        return RemoteUtils.getConvertNull2Emtpy(devicetype);
    }
    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
    public int getNuid() {
        return nuid;
    }
    public void setNuid(int nuid) {
        this.nuid = nuid;
    }
    public String getPhonenumber() {
        return RemoteUtils.getConvertNull2Emtpy(phonenumber);
    }
    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }
    public String getUserAccount() {
        return RemoteUtils.getConvertNull2Emtpy(userAccount);
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
    /**
     * Prints the raw fields, so unset strings show as null although their getters return the
     * converted value.
     */
    @Override
    public String toString() {
        return "RoomItemEntity{" +
                "mainKeyId='" + mainKeyId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", name='" + name + '\'' +
                ", deviceid='" + deviceid + '\'' +
                ", applianceid='" + applianceid + '\'' +
                ", majortype='" + majortype + '\'' +
                ", devicetype='" + devicetype + '\'' +
                ", nuid=" + nuid +
                ", phonenumber='" + phonenumber + '\'' +
                ", userAccount='" + userAccount + '\'' +
                '}';
    }
}
