/*
 * Gathers the details for running one scene step: electrical and repeater ids, repeater state,
 * SSID, IP and MAC, connection mode, the command text to send and the delay between sends, then
 * the result code, message and run flags. Every String getter returns "" in place of null.
 * getSleepTime never returns less than 1, so callers that read through getters need no null or
 * zero checks. The int and boolean fields are returned as stored and start at 0 and false.
 */
package com.torretix.main.pojo;

/***
 * 场景操作时组装信息用
 */
public class X2ExecScenceVo {
	// 适用于场景操作
	private int index;
	private String electricaluuId;
	private boolean isexistElectrical;
	private String repeaterByUUid;
	// 网关在线状态
	private int repeaterState;
	private String ssid;
	//socket 还是应用模式
	private boolean isSocketMode;
	//电器类型
	private String electricalType;
	//发送的命令
	private String sendCommands;
	//设备发送与发送的时间间隔
	private int sleepTime;
	private String repeaterIp;
	private String repeaterMac;
	
	/****
	 * 操作结果代码
	 */
	private int resultCode;
	/***
	 * 结果提示信息
	 */
	private String resultMessage;
	private boolean isZware;
	/**
	 * Set by setRunned and read by isRunned; toString does not include it.
	 */
	private boolean isRunned;
	public String getElectricaluuId() {
		return electricaluuId == null ? "" : electricaluuId;
	}
	public void setElectricaluuId(String electricaluuId) {
		this.electricaluuId = electricaluuId;
	}
	public boolean isIsexistElectrical() {
		return isexistElectrical;
	}
	public void setIsexistElectrical(boolean isexistElectrical) {
		this.isexistElectrical = isexistElectrical;
	}
	public String getRepeaterByUUid() {
		return repeaterByUUid == null ? "" : repeaterByUUid;
	}
	public void setRepeaterByUUid(String repeaterByUUid) {
		this.repeaterByUUid = repeaterByUUid;
	}
	public int getRepeaterState() {
		return repeaterState;
	}
	public void setRepeaterState(int repeaterState) {
		this.repeaterState = repeaterState;
	}
	public String getSsid() {
		return ssid == null ? "" : ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getElectricalType() {
		return electricalType == null ? "" : electricalType;
	}
	public void setElectricalType(String electricalType) {
		this.electricalType = electricalType;
	}
	/**
	 * Any stored value of zero or below becomes 1: unset (0) or -5 gives 1, while 200 gives 200.
	 */
	public int getSleepTime() {
		return sleepTime <= 0 ? 1 : sleepTime;
	}
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	public String getRepeaterIp() {
		return repeaterIp == null ? "" : repeaterIp;
	}
	public void setRepeaterIp(String repeaterIp) {
		this.repeaterIp = repeaterIp;
	}
	public String getRepeaterMac() {
		return repeaterMac == null ? "" : repeaterMac;
	}
	public void setRepeaterMac(String repeaterMac) {
		this.repeaterMac = repeaterMac;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}


	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultMessage() {
		return resultMessage == null ? "" : resultMessage;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public boolean isSocketMode() {
		return isSocketMode;
	}
	public void setSocketMode(boolean isSocketMode) {
		this.isSocketMode = isSocketMode;
	}
	public boolean isZware() {
		return isZware;
	}
	public void setZware(boolean isZware) {
		this.isZware = isZware;
	}
	public boolean isRunned() {
		return isRunned;
	}
	public void setRunned(boolean runned) {
		this.isRunned = runned;
	}
	public String getSendCommands() {
		return sendCommands == null ? "" : sendCommands;
	}
	public void setSendCommands(String sendCommands) {
		this.sendCommands = sendCommands;
	}
	/**
	 * Prints raw fields, so a null String shows as "null" and sleepTime appears as stored, for
	 * example 0 rather than the 1 that getSleepTime returns.
	 */
	@Override
	public String toString() {
		return "X2ExecScenceVo [index=" + index + ", electricaluuId=" + electricaluuId + ", isexistElectrical="
				+ isexistElectrical + ", repeaterByUUid=" + repeaterByUUid + ", repeaterState=" + repeaterState
				+ ", ssid=" + ssid + ", isSocketMode=" + isSocketMode + ", electricalType=" + electricalType
				+ ", sendCommands=" + sendCommands + ", sleepTime=" + sleepTime + ", repeaterIp=" + repeaterIp
				+ ", repeaterMac=" + repeaterMac + ", resultCode=" + resultCode + ", resultMessage=" + resultMessage
				+ ", isZware=" + isZware + "]";
	}

}
