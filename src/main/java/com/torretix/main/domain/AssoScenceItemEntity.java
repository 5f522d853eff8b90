/*
 * Stores one row of fourteen ORMLite columns keyed by mainKeyId. The columns are two device uuids
 * and their orgin counterparts; operation, type, command, send-byte and delay strings; two account
 * names; a channel; and a status. The class has no @DatabaseTable annotation, yet DatabaseHelper
 * creates and drops its table from these @DatabaseField fields. equals and hashCode cover all
 * fourteen columns, so two objects match only when every column does, while toString prints twelve
 * of them.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * No constructor is declared, so Java supplies the public no-argument one that ORMLite uses when
 * it reads rows.
 */
public class AssoScenceItemEntity implements Serializable {

    public String getMainKeyId() {
        return mainKeyId;
    }

    public String getElectricaluuId() {
        // Only this getter maps null to an empty string; the other string getters return null as
        // stored.
        return electricaluuId == null ? "" : electricaluuId;
    }

    public String getRepeateruuId() {
        return repeateruuId;
    }

    public String getElecOpeator() {
        return elecOpeator;
    }

    public String getElecBusiness() {
        return elecBusiness;
    }

    public String getZwavecommand() {
        return zwavecommand;
    }

    public String getElecSendByte() {
        return elecSendByte;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public int getChannelid() {
        return channelid;
    }

    public int getStatus() {
        return status;
    }

    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }

    public void setElectricaluuId(String electricaluuId) {
        this.electricaluuId = electricaluuId;
    }

    public void setRepeateruuId(String repeateruuId) {
        this.repeateruuId = repeateruuId;
    }

    public void setElecOpeator(String elecOpeator) {
        this.elecOpeator = elecOpeator;
    }

    public void setElecBusiness(String elecBusiness) {
        this.elecBusiness = elecBusiness;
    }

    public void setZwavecommand(String zwavecommand) {
        this.zwavecommand = zwavecommand;
    }

    public void setElecSendByte(String elecSendByte) {
        this.elecSendByte = elecSendByte;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public void setChannelid(int channelid) {
        this.channelid = channelid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Primary key for DAO lookups by id; it also takes part in equals and hashCode, so two objects
     * with different keys are never equal even when all other columns match.
     */
    @DatabaseField(id = true)
    private String mainKeyId;
    /**
     * The orgin pair is stored and compared in equals and hashCode but left out of toString.
     */
    @DatabaseField
    private String orginElectricaluuId;

    @DatabaseField
    private String orginRepeateruuId;
    @DatabaseField
    private String electricaluuId;//被关联的开关
    @DatabaseField
    private String repeateruuId;//关联的开关
    @DatabaseField
    private String elecOpeator;//设备操作 A 0x12。。。
    @DatabaseField
    private String elecBusiness;//设备对应的类型 A C D。。。
    @DatabaseField
    private String zwavecommand;
    @DatabaseField
    private String elecSendByte;//控制情景发送出去的命令的查询字节 byte
    @DatabaseField
    private String sleepTime;//延时时间 144
    @DatabaseField
    private String userAccount;
    @DatabaseField
    private String ownerAccount;
    @DatabaseField
    private int channelid;
    @DatabaseField
    private int status;

    public String getOrginElectricaluuId() {
        return orginElectricaluuId;
    }

    public void setOrginElectricaluuId(String orginElectricaluuId) {
        this.orginElectricaluuId = orginElectricaluuId;
    }

    public String getOrginRepeateruuId() {
        return orginRepeateruuId;
    }

    public void setOrginRepeateruuId(String orginRepeateruuId) {
        this.orginRepeateruuId = orginRepeateruuId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass is never equal to an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        AssoScenceItemEntity that = (AssoScenceItemEntity) o;

        // Each negated ternary is a null-aware comparison. Two nulls count as equal, and one null
        // against a value does not; otherwise String.equals decides. The two ints are checked
        // first, and && stops at the first mismatch.
        return channelid == that.channelid && status == that.status
                && !(mainKeyId != null ? !mainKeyId.equals(that.mainKeyId) : that.mainKeyId != null)
                && !(orginElectricaluuId != null ? !orginElectricaluuId.equals(that.orginElectricaluuId) : that.orginElectricaluuId != null)
                && !(orginRepeateruuId != null ? !orginRepeateruuId.equals(that.orginRepeateruuId) : that.orginRepeateruuId != null)
                && !(electricaluuId != null ? !electricaluuId.equals(that.electricaluuId) : that.electricaluuId != null)
                && !(repeateruuId != null ? !repeateruuId.equals(that.repeateruuId) : that.repeateruuId != null)
                && !(elecOpeator != null ? !elecOpeator.equals(that.elecOpeator) : that.elecOpeator != null)
                && !(elecBusiness != null ? !elecBusiness.equals(that.elecBusiness) : that.elecBusiness != null)
                && !(zwavecommand != null ? !zwavecommand.equals(that.zwavecommand) : that.zwavecommand != null)
                && !(elecSendByte != null ? !elecSendByte.equals(that.elecSendByte) : that.elecSendByte != null)
                && !(sleepTime != null ? !sleepTime.equals(that.sleepTime) : that.sleepTime != null)
                && !(userAccount != null ? !userAccount.equals(that.userAccount) : that.userAccount != null)
                && !(ownerAccount != null ? !ownerAccount.equals(that.ownerAccount) : that.ownerAccount != null);

    }

    @Override
    public int hashCode() {
        // Folds the same fourteen fields as equals, in declaration order, as result = 31 * result
        // + fieldHash, with 0 for a null string, so equal objects get equal hashes; overflow just
        // wraps. With every string null, channelid 2 and status 1, result stays 0 through the
        // strings, then becomes 31*0+2 = 2, then 31*2+1 = 63.
        int result = mainKeyId != null ? mainKeyId.hashCode() : 0;
        result = 31 * result + (orginElectricaluuId != null ? orginElectricaluuId.hashCode() : 0);
        result = 31 * result + (orginRepeateruuId != null ? orginRepeateruuId.hashCode() : 0);
        result = 31 * result + (electricaluuId != null ? electricaluuId.hashCode() : 0);
        result = 31 * result + (repeateruuId != null ? repeateruuId.hashCode() : 0);
        result = 31 * result + (elecOpeator != null ? elecOpeator.hashCode() : 0);
        result = 31 * result + (elecBusiness != null ? elecBusiness.hashCode() : 0);
        result = 31 * result + (zwavecommand != null ? zwavecommand.hashCode() : 0);
        result = 31 * result + (elecSendByte != null ? elecSendByte.hashCode() : 0);
        result = 31 * result + (sleepTime != null ? sleepTime.hashCode() : 0);
        result = 31 * result + (userAccount != null ? userAccount.hashCode() : 0);
        result = 31 * result + (ownerAccount != null ? ownerAccount.hashCode() : 0);
        result = 31 * result + channelid;
        result = 31 * result + status;
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null electricaluuId shows as null even though its getter
        // returns an empty string.
        return "AssoScenceItemEntity{" +
                "mainKeyId='" + mainKeyId + '\'' +
                ", electricaluuId='" + electricaluuId + '\'' +
                ", repeateruuId='" + repeateruuId + '\'' +
                ", elecOpeator='" + elecOpeator + '\'' +
                ", elecBusiness='" + elecBusiness + '\'' +
                ", zwavecommand='" + zwavecommand + '\'' +
                ", elecSendByte='" + elecSendByte + '\'' +
                ", sleepTime='" + sleepTime + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", ownerAccount='" + ownerAccount + '\'' +
                ", channelid=" + channelid +
                ", status=" + status +
                '}';
    }
}
