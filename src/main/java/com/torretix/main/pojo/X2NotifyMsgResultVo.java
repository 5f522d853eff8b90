/*
 * Wraps a notification list response, made of a result code and the list of notification items,
 * with a getter that returns a new empty list in place of null.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Title: X2NotifyMsgResultVo
 * </p>
 * <p>
 * Description: 消息列表
 * </p>
 *
 */
public class X2NotifyMsgResultVo {
	private int resultCode;

	private List<X2NotifiyMsgItemVo> notifications;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * When the list is null, each call yields a fresh empty list, so items added to it are not
	 * kept.
	 */
	public List<X2NotifiyMsgItemVo> getNotifications() {
		return notifications == null ? new ArrayList<X2NotifiyMsgItemVo>()
				: notifications;
	}

	public void setNotifications(List<X2NotifiyMsgItemVo> notifications) {
		this.notifications = notifications;
	}

	@Override
	public String toString() {
		return "X2NotifyMsgResultVo [resultCode=" + resultCode
				+ ", notifications=" + notifications + "]";
	}
	
	
}
