/*
 * Holds a Short array to send, with a retry count starting at 0 and a success flag; the shown code
 * only stores and reports them.
 */
package com.torretix.main.pojo;

import java.util.Arrays;

public class ConfigBytesVo {

	/**
	 * Field initializers run before this body, so the argument always replaces the empty default
	 * array, even when it is null.
	 */
	public ConfigBytesVo(Short[] sendByte) {
		this.sendByte=sendByte;
	}
	
	
	/**
	 * 发送的byte数组
	 */
	private Short[] sendByte=new Short[0];
	
	/**
	 * 重试次数
	 */
	private int repeatCount=0;
	
	
	
	/**
	 * 是否发送成功
	 */
	private boolean isSucess;


	public Short[] getSendByte() {
		return sendByte;
	}


	public void setSendByte(Short[] sendByte) {
		this.sendByte = sendByte;
	}


	public int getRepeatCount() {
		return repeatCount;
	}


	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}


	public boolean isSucess() {
		return isSucess;
	}


	public void setSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}


	@Override
	public String toString() {
		return "ConfigBytesVo [sendByte=" + Arrays.toString(sendByte) + ", repeatCount=" + repeatCount + ", isSucess=" + isSucess + "]";
	}



}
