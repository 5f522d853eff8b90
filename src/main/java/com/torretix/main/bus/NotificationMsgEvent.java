/*
 * Event object pairing a notification id with an operation flag. Both ints are set by the public
 * constructor, since the no-argument one is private, and toString prints them for logging.
 */
package com.torretix.main.bus;

public class NotificationMsgEvent extends BaseEvent {
	private int notificationid;
	private int optFlag;
	
	private NotificationMsgEvent(){}
	
	public NotificationMsgEvent(int notificationid,int optFlag) {
		this.notificationid = notificationid;
		this.optFlag = optFlag;
	}
	public int getNotificationid() {
		return notificationid;
	}
	public void setNotificationid(int notificationid) {
		this.notificationid = notificationid;
	}
	public int getOptFlag() {
		return optFlag;
	}
	public void setOptFlag(int optFlag) {
		this.optFlag = optFlag;
	}
	
	@Override
	public String toString() {
		return "NotificationMsgEvent [notificationid=" + notificationid + ", optFlag=" + optFlag + "]";
	}
	
}
