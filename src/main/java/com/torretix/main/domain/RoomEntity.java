/*
 * Stores one room row keyed by mainKeyId with a roomId, name, phone number and user account. Every
 * getter except getMainKeyId passes its value through RemoteUtils.getConvertNull2Emtpy before
 * returning it, while toString prints the raw fields.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torretix.main.util.RemoteUtils;

import java.io.Serializable;

@DatabaseTable
public class RoomEntity implements Serializable {
    /**
     * roomId has no unique flag, so only mainKeyId is kept distinct by the table, and several rows
     * may carry the same roomId.
     */
    @DatabaseField(id = true)
    private String mainKeyId;
    @DatabaseField
    private String roomId;
    @DatabaseField
    private String phonenumber;
    @DatabaseField
    private String name;
    @DatabaseField
    private String userAccount;

    /**
     * Returned raw, so it is null until set.
     */
    public String getMainKeyId() {
        return mainKeyId;
    }

    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }

    public String getPhonenumber() {
        return RemoteUtils.getConvertNull2Emtpy(phonenumber);
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getName() {
        return RemoteUtils.getConvertNull2Emtpy(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomId() {
        return RemoteUtils.getConvertNull2Emtpy(roomId);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserAccount() {
        return RemoteUtils.getConvertNull2Emtpy(userAccount);
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    @Override
    public String toString() {
        return "RoomEntity{" +
                "mainKeyId='" + mainKeyId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", name='" + name + '\'' +
                ", userAccount='" + userAccount + '\'' +
                '}';
    }
}
