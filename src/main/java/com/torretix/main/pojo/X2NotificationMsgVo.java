/*
 * Holds the source of one notification: device type, device uuid, appliance id, report time and
 * message text, with getters that replace null strings by empty ones for every field except the
 * uuid.
 */
package com.torretix.main.pojo;

/**
 * 
 * <p>
 * Title: X2NotificationMsgVo
 * </p>
 * <p>
 * Description:设备来源信息
 * </p>
 *
 */
public class X2NotificationMsgVo {
	private String devicetype; // 设备类型
	private String uuid; // 设备ID
	private int nuid; // 家电ID
	private String reporttime; // 消息上报时间
	private String message;

	public String getDevicetype() {
		return devicetype == null ? "" : devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	/**
	 * Unlike the other string getters, this returns null when no uuid was set.
	 */
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getNuid() {
		return nuid;
	}

	public void setNuid(int nuid) {
		this.nuid = nuid;
	}

	public String getReporttime() {
		return reporttime == null ? "" : reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

	public String getMessage() {
		return message == null ? "" : message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Uses the raw fields, so unset strings print as null.
		return "X2NotificationMsgVo [devicetype=" + devicetype + ", uuid="
				+ uuid + ", nuid=" + nuid + ", reporttime=" + reporttime
				+ ", message=" + message + "]";
	}

}
