/*
 * Represents one repeater as an ORMLite row keyed by mainKeyId. It carries its own repeateruuId,
 * network address, login key and password, zone, owner and user accounts and location, plus live
 * state such as online status, signal, power and battery. tempFlag and isEmptyRepeater carry no
 * @DatabaseField, so they are never stored. Some getters map null to an empty string,
 * getTemperature delegates to RemoteUtils.getConvertNull2Emtpy, and the rest return stored values
 * unchanged.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torretix.main.util.RemoteUtils;

import java.io.Serializable;

@DatabaseTable
public class Repeater implements Serializable {

    private static final long serialVersionUID = 7897591674500959086L;
    /**
     * 关联的主键
     */
    @DatabaseField
    private String repeateruuId;
    /**
     * 主键
     */
    @DatabaseField(id = true)
    private String mainKeyId;
    /**
     * 中继器物理地址
     */
    @DatabaseField
    private String repeaterMac;
    /**
     * 中继器IP
     */
    @DatabaseField
    private String repeaterIp;
    /**
     * 中继器名字
     */
    @DatabaseField
    private String repeaterName;
    /**
     * 登录中继器的key
     */
    @DatabaseField
    private String repeaterKey;
    /**
     * 登录中继器的密码
     */
    @DatabaseField
    private String repeaterValue;
    /**
     * 中继器区域id
     */
    @DatabaseField
    private String repeaterZoneId;
    /**
     * 中继器区域名称
     */
    @DatabaseField
    private String repeaterZoneText;
    /**
     * 远程控制密码
     */
    @DatabaseField
    private String remotePwd;
    /**
     * 绑定用户
     */
    @DatabaseField
    private String userAccount;
    /**
     * 绑定拥有人
     */
    @DatabaseField
    private String ownerAccount;
    /**
     * 连接网络的ssid
     */
    @DatabaseField
    private String wifiSsId;
    /**
     * 经度
     */
    @DatabaseField
    private int longitude;
    /**
     * 纬度
     */
    @DatabaseField
    private int dimension;
    /**
     * 在线状态
     */
    @DatabaseField
    private int status;
    /**
     * 实际显示版本号
     */
    @DatabaseField
    private String version;
    /**
     * 用于比较版本号
     */
    @DatabaseField
    private int iversion;
    /**
     * 临时标记，不入库
     */
    private String tempFlag;
    /**
     * Not a column, so a repeater read from the table reports false here until setEmptyRepeater or
     * the boolean constructor sets it.
     */
    private boolean isEmptyRepeater;
    /**
     * network, networkintensity, powertype and battery are primitive int columns. They hold 0 on
     * an object never given a value, and this class gives no meaning to any code.
     */
    @DatabaseField
    private int network;//网络类型
    @DatabaseField
    private int networkintensity;//信号强度
    @DatabaseField
    private int powertype;//供电方式
    @DatabaseField
    private int battery;//电量
    /**
     * Kept as a string. getTemperature routes it through RemoteUtils.getConvertNull2Emtpy instead
     * of the inline null check the other getters use.
     */
    @DatabaseField
    private String temperature;

    /**
     * ORMLite builds rows through this constructor, leaving isEmptyRepeater false.
     */
    public Repeater() {
    }

    /**
     * Sets only the in-memory isEmptyRepeater marker; every stored field keeps its default.
     */
    public Repeater(boolean isEmptyRepeater) {
        this.isEmptyRepeater = isEmptyRepeater;
    }

    /**
     * Returns an empty string for null, as do getRepeaterMac, getUserAccount, getOwnerAccount,
     * getWifiSsId and getVersion. repeateruuId is a plain column, while mainKeyId is the table id.
     */
    public String getRepeateruuId() {
        return repeateruuId == null ? "" : repeateruuId;
    }

    public void setRepeateruuId(String repeateruuId) {
        this.repeateruuId = repeateruuId;
    }

    public String getRepeaterMac() {
        return repeaterMac == null ? "" : repeaterMac;
    }

    public void setRepeaterMac(String repeaterMac) {
        this.repeaterMac = repeaterMac;
    }

    /**
     * Returns the raw value, like the getters for name, key, value, zone id, zone text, remotePwd,
     * tempFlag and mainKeyId, so callers must handle null.
     */
    public String getRepeaterIp() {
        return repeaterIp;
    }

    public void setRepeaterIp(String repeaterIp) {
        this.repeaterIp = repeaterIp;
    }

    public String getRepeaterName() {
        return repeaterName;
    }

    public void setRepeaterName(String repeaterName) {
        this.repeaterName = repeaterName;
    }

    public String getRepeaterKey() {
        return repeaterKey;
    }

    public void setRepeaterKey(String repeaterKey) {
        this.repeaterKey = repeaterKey;
    }

    public String getRepeaterValue() {
        return repeaterValue;
    }

    public void setRepeaterValue(String repeaterValue) {
        this.repeaterValue = repeaterValue;
    }

    /**
     * Unlike Electrical.getTempFlag, this getter does not replace null with an empty string.
     */
    public String getTempFlag() {
        return tempFlag;
    }

    public void setTempFlag(String tempFlag) {
        this.tempFlag = tempFlag;
    }

    public String getRemotePwd() {
        return remotePwd;
    }

    public void setRemotePwd(String remotePwd) {
        this.remotePwd = remotePwd;
    }

    public String getRepeaterZoneId() {
        return repeaterZoneId;
    }

    public void setRepeaterZoneId(String repeaterZoneId) {
        this.repeaterZoneId = repeaterZoneId;
    }

    public String getRepeaterZoneText() {
        return repeaterZoneText;
    }

    public void setRepeaterZoneText(String repeaterZoneText) {
        this.repeaterZoneText = repeaterZoneText;
    }

    public String getUserAccount() {
        return userAccount == null ? "" : userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getOwnerAccount() {
        return ownerAccount == null ? "" : ownerAccount;
    }

    public void setOwnerAccount(String ownerAccount) {
        this.ownerAccount = ownerAccount;
    }

    public String getWifiSsId() {
        return wifiSsId == null ? "" : wifiSsId;
    }

    public void setWifiSsId(String wifiSsId) {
        this.wifiSsId = wifiSsId;
    }

    /**
     * Held as an int, so a fractional coordinate cannot be stored directly in this field, nor in
     * dimension.
     */
    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public String getMainKeyId() {
        return mainKeyId;
    }

    public void setMainKeyId(String mainKeyId) {
        this.mainKeyId = mainKeyId;
    }

    public boolean isEmptyRepeater() {
        return isEmptyRepeater;
    }

    public void setEmptyRepeater(boolean isEmptyRepeater) {
        this.isEmptyRepeater = isEmptyRepeater;
    }

    /**
     * Online state as an int with no named values in this class; a fresh object holds 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * version is the text shown to users and iversion the integer used for comparing. Nothing here
     * keeps the two in step, so a caller that changes one must set the other.
     */
    public String getVersion() {
        return version == null ? "" : version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getIversion() {
        return iversion;
    }

    public void setIversion(int iversion) {
        this.iversion = iversion;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public int getNetworkintensity() {
        return networkintensity;
    }

    public void setNetworkintensity(int networkintensity) {
        this.networkintensity = networkintensity;
    }

    public int getPowertype() {
        return powertype;
    }

    public void setPowertype(int powertype) {
        this.powertype = powertype;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getTemperature() {
        return RemoteUtils.getConvertNull2Emtpy( temperature);
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    /**
     * Lists temperature first and leaves out isEmptyRepeater. Fields appear raw, so unset strings
     * print as null.
     */
    @Override
    public String toString() {
        return "Repeater{" +
                "temperature='" + temperature + '\'' +
                ", mainKeyId='" + mainKeyId + '\'' +
                ", repeateruuId='" + repeateruuId + '\'' +
                ", repeaterMac='" + repeaterMac + '\'' +
                ", repeaterIp='" + repeaterIp + '\'' +
                ", repeaterName='" + repeaterName + '\'' +
                ", repeaterKey='" + repeaterKey + '\'' +
                ", repeaterValue='" + repeaterValue + '\'' +
                ", repeaterZoneId='" + repeaterZoneId + '\'' +
                ", repeaterZoneText='" + repeaterZoneText + '\'' +
                ", remotePwd='" + remotePwd + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", ownerAccount='" + ownerAccount + '\'' +
                ", wifiSsId='" + wifiSsId + '\'' +
                ", longitude=" + longitude +
                ", dimension=" + dimension +
                ", status=" + status +
                ", version='" + version + '\'' +
                ", iversion=" + iversion +
                ", tempFlag='" + tempFlag + '\'' +
                ", network=" + network +
                ", networkintensity=" + networkintensity +
                ", powertype=" + powertype +
                ", battery=" + battery +
                '}';
    }
}
