/*
 * Wraps a result code with a list of notification switch setting items. The list getter returns a
 * new empty list when none was set, so callers can iterate over it without a null check.
 */
package com.torretix.main.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Title: X2NotifySetResultVo
 * </p>
 * <p>
 * Description:消息开关配置列表
 * </p>
 *
 */
public class X2NotifySetResultVo {
	private int resultCode;
	private List<X2NotifiySetItemVo> notificationsetting;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Items added to that substitute empty list are not kept; setNotificationsetting must be
	 * called to store a list.
	 */
	public List<X2NotifiySetItemVo> getNotificationsetting() {
		return notificationsetting == null ? new ArrayList<X2NotifiySetItemVo>()
				: notificationsetting;
	}

	public void setNotificationsetting(
			List<X2NotifiySetItemVo> notificationsetting) {
		this.notificationsetting = notificationsetting;
	}

	@Override
	public String toString() {
		return "X2NotifySetResultVo [resultCode=" + resultCode
				+ ", notificationsetting=" + notificationsetting + "]";
	}
	
}
