package com.torretix.main.bus;

/**
 * 通知设置更新事件
 * @ClassName: NotificationSetEvent 
 *
 */
public class NotificationSetEvent extends BaseEvent {

}
