/*
 * Mutable event object describing a change on one device: an operation flag, the device uuid, its
 * MAC address and its name. It declares no constructor, so posters build it with the default one
 * and fill fields through the setters. Any field left unset stays 0 or null.
 */
package com.torretix.main.bus;

/**
 * 设备监听
 * @ClassName: EqumentChangeEvent 
 *
 */
public class EqumentChangeEvent extends BaseEvent {
	/**
	 * 操作标识
	 */
	private int operatorFlag;
	/**
	 * @Fields equmentuuId : 设备uuid
	 */
	private String equmentuuId;
	/**
	 * 设备mac
	 */
	private String mac; 
	/**
	 * @Fields equmentName : 设备名称
	 */
	private String equmentName;
    
	public String getEqumentuuId() {
		return equmentuuId;
	}
	public void setEqumentuuId(String equmentuuId) {
		this.equmentuuId = equmentuuId;
	}
	public int getOperatorFlag() {
		return operatorFlag;
	}
	public void setOperatorFlag(int operatorFlag) {
		this.operatorFlag = operatorFlag;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getEqumentName() {
		return equmentName;
	}
	public void setEqumentName(String equmentName) {
		this.equmentName = equmentName;
	}
	
	
	
    
}
