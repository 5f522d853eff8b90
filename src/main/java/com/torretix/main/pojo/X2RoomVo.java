/*
 * Describes one room: its id, name, phone number, and the list of appliance items assigned to it.
 */
package com.torretix.main.pojo;

import com.torretix.main.util.RemoteUtils;

import java.util.ArrayList;
import java.util.List;

public class X2RoomVo {

    private String roomid;//	房间编号
    private String name;//	房间名称
    private String phonenumber;//	手机号

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private List<X2RoomItemVo> appliancelist = null;

    public List<X2RoomItemVo> getAppliancelist() {
        // The list is created on first read and stored. Callers can add appliances to the returned
        // list before any setter call, and the additions are kept.
        if(appliancelist==null)
        {
            appliancelist = new ArrayList<X2RoomItemVo>();
        }
        return appliancelist;
    }

    public void setAppliancelist(List<X2RoomItemVo> appliancelist) {
        this.appliancelist = appliancelist;
    }

    public String getRoomid() {
        // The stored id is passed through RemoteUtils.getConvertNull2Emtpy before it is returned.
        // Name and phone number are returned unchanged.
        return RemoteUtils.getConvertNull2Emtpy(roomid);
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    @Override
    public String toString() {
        // Shows the raw roomid rather than the converted one. It also shows appliancelist as null
        // if the list was never read or set.
        return "X2RoomVo{" +
                "phonenumber='" + phonenumber + '\'' +
                ", name='" + name + '\'' +
                ", roomid='" + roomid + '\'' +
                ", appliancelist=" + appliancelist +
                '}';
    }
}
