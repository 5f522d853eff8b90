/*
 * Holds the last known state of one device as an ORMLite row keyed by mainKeyId, with string, int
 * and float status columns and the owning account. The getters for devicetype, lastMessage and
 * statuses replace a stored null with a fixed default, while toString prints the raw fields. The
 * isEmpty flag lives only in memory and is set through the boolean constructor or setEmpty.
 */
package com.torretix.main.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Appliancestatus implements Serializable {
	private static final long serialVersionUID = -4000415272004941429L;
	private boolean isEmpty;
	@DatabaseField(id = true)
	private String mainKeyId;
	@DatabaseField
	private String deviceid;// 设备ID
	@DatabaseField
	private String devicetype;// 设备型号类型
	@DatabaseField
	private int nuid;// 在线或离线
	@DatabaseField
	private String statuses;// 状态
	@DatabaseField
	private int enablestatus;
	@DatabaseField
	private int status;// 物联网设备：开或者关 ; item：1-5（情景模式）
	@DatabaseField
	private int battery;// 电池电量(物联网)
	@DatabaseField
	private String userAccount;// 设备所属用户
	@DatabaseField
	private String lastMessage;
	@DatabaseField
	private float fstatus;

	public int getEnablestatus() {
		return enablestatus;
	}

	public void setEnablestatus(int enablestatus) {
		this.enablestatus = enablestatus;
	}

	public Appliancestatus() {

	}

	/**
	 * Sets only isEmpty; every other field keeps its Java default of null or 0, so those values do
	 * not come from a row.
	 */
	public Appliancestatus(boolean empty) {
		this.isEmpty = empty;
	}

	public String getMainKeyId() {
		return mainKeyId;
	}

	public void setMainKeyId(String mainKeyId) {
		this.mainKeyId = mainKeyId;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getDevicetype() {
		// Never returns null: a missing device type comes back as an empty string, so callers can
		// compare it without a null check.
		return devicetype == null ? "" : devicetype;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public void setEmpty(boolean empty) {
		this.isEmpty = empty;
	}

	public String getLastMessage() {
		return lastMessage == null ? "" : lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getStatuses() {

		// A null column comes back as "[]", the text of an empty JSON array.
		return statuses == null ? "[]" : statuses;
	}

	public void setStatuses(String statuses) {
		this.statuses = statuses;
	}

	public float getFstatus() {
		return fstatus;
	}

	public void setFstatus(float fstatus) {
		this.fstatus = fstatus;
	}

	@Override
	public String toString() {
		// Reads the fields directly, so nulls print as null rather than as the getter defaults;
		// isEmpty is included although it is not persisted.
		return "Appliancestatus{" +
				"mainKeyId='" + mainKeyId + '\'' +
				", deviceid='" + deviceid + '\'' +
				", devicetype='" + devicetype + '\'' +
				", nuid=" + nuid +
				", statuses='" + statuses + '\'' +
				", enablestatus=" + enablestatus +
				", status=" + status +
				", battery=" + battery +
				", userAccount='" + userAccount + '\'' +
				", lastMessage='" + lastMessage + '\'' +
				", isEmpty=" + isEmpty +
				",fstatus=" + fstatus +
				'}';
	}
}
