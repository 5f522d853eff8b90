package com.torretix.main.bus;

/**
 * 刷新地理位置事件
 * @ClassName: RefreshLocationEvent
 *
 */
public class RefreshLocationEvent extends BaseEvent {
    
}
