/*
 * Holds one group record: ids, type strings, account names, a repeater state flag and a list of
 * icon URIs, all filled through setters and read back through getters. Every String getter sends
 * its field through RemoteUtils.getConvertNull2Emtpy instead of returning it directly. The int
 * getters and the icon list getter return the stored value. Nothing here checks or links the
 * fields; callers decide what each one holds.
 */
package com.torretix.main.pojo;

import com.torretix.main.util.RemoteUtils;

import java.util.LinkedList;

/**
 * 小组
 *
 */

public class ElectricalGroupVo {
    private String id;
    private String name;
    private int optFlag;

    private String majortype;
    //电器类型
    private String electricalType;

    /**
     * Starts at 1, while the other int fields start at 0, so an object whose repeater state is
     * never set reports 1.
     */
    private int repeaterState = 1;

    private String controluuId;
    private String repeateruuId;

    private int nuid;

    private String userAccount;

    private String ownerAccount;

    //图标地址
    private LinkedList<String> iconUriList;

    /**
     * Passes the raw field through RemoteUtils.getConvertNull2Emtpy, as every String getter in
     * this class does; toString reads the fields directly, so it can show values that differ from
     * what the getters return.
     */
    public String getId() {
        return RemoteUtils.getConvertNull2Emtpy(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return RemoteUtils.getConvertNull2Emtpy(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOptFlag() {
        return optFlag;
    }

    public void setOptFlag(int optFlag) {
        this.optFlag = optFlag;
    }

    public String getMajortype() {
        return RemoteUtils.getConvertNull2Emtpy(majortype);
    }

    public void setMajortype(String majortype) {
        this.majortype = majortype;
    }

    public String getElectricalType() {
        return RemoteUtils.getConvertNull2Emtpy(electricalType);
    }

    public void setElectricalType(String electricalType) {
        this.electricalType = electricalType;
    }

    public int getRepeaterState() {
        return repeaterState;
    }

    public void setRepeaterState(int repeaterState) {
        this.repeaterState = repeaterState;
    }

    public String getControluuId() {
        return RemoteUtils.getConvertNull2Emtpy(controluuId);
    }

    public void setControluuId(String controluuId) {
        this.controluuId = controluuId;
    }

    public String getRepeateruuId() {
        return RemoteUtils.getConvertNull2Emtpy(repeateruuId);
    }

    public void setRepeateruuId(String repeateruuId) {
        this.repeateruuId = repeateruuId;
    }

    public int getNuid() {
        return nuid;
    }

    public void setNuid(int nuid) {
        this.nuid = nuid;
    }

    public String getUserAccount() {
        return RemoteUtils.getConvertNull2Emtpy(userAccount);
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getOwnerAccount() {
        return RemoteUtils.getConvertNull2Emtpy(ownerAccount);
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    /**
     * On first call with a null field, creates an empty LinkedList and stores it, so icons a
     * caller adds to the returned list are still there on the next call; after
     * setIconUriList(null), the next call makes a new empty list.
     */
    public LinkedList<String> getIconUriList() {
        if (iconUriList == null) {
            iconUriList = new LinkedList<String>();
        }
        return iconUriList;
    }

    public void setIconUriList(LinkedList<String> iconUriList) {
        this.iconUriList = iconUriList;
    }

    /**
     * Prints the raw fields, not the getter results, and leaves out iconUriList.
     */
    @Override
    public String toString() {
        return "ElectricalGroupVo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", optFlag=" + optFlag +
                ", majortype='" + majortype + '\'' +
                ", electricalType='" + electricalType + '\'' +
                ", repeaterState=" + repeaterState +
                ", controluuId='" + controluuId + '\'' +
                ", repeateruuId='" + repeateruuId + '\'' +
                ", nuid=" + nuid +
                ", userAccount='" + userAccount + '\'' +
                ", ownerAccount='" + ownerAccount + '\'' +
                '}';
    }
}
